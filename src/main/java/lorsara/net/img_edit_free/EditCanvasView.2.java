package lorsara.net.img_edit_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

// Surface view that draws the editor screens.
class EditCanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private Thread drawThread;
	final Img_edit_freeActivity activity;

	public Boolean cropLayerRegion(int layer, int left, int top, int right, int bottom, Boolean doCrop) {

		int height=activity.fileSlots[layer].bitmap.getHeight();
		int width=activity.fileSlots[layer].bitmap.getWidth();
		int[] original=new int[width*height];
		activity.fileSlots[layer].bitmap.getPixels(original, 0, width, 0, 0, width, height);
		float[] newLeftTop={-1, -1};
		float[] newRightBottom={-1, -1};

		// search new left, top
		// convert coordinate to pixel in screen to pixel in bitmap
		newLeftTop=activity.fileSlots[layer].toLocal(left, top);
		// The toLocal result is divided by the layer scale to give bitmap pixels. After clamping,
		// both corners lie in [0, width] by [0, height].
		newLeftTop[0]=newLeftTop[0]/activity.fileSlots[layer].scale;
		newLeftTop[1]=newLeftTop[1]/activity.fileSlots[layer].scale;
		newRightBottom=activity.fileSlots[layer].toLocal(right, bottom);
		newRightBottom[0]=newRightBottom[0]/activity.fileSlots[layer].scale;
		newRightBottom[1]=newRightBottom[1]/activity.fileSlots[layer].scale;

		if(newLeftTop[0]<0) 		newLeftTop[0]=0;
		if(newLeftTop[1]<0) 		newLeftTop[1]=0;
		if(newRightBottom[0]<0) 	newRightBottom[0]=0;
		if(newRightBottom[1]<0) 	newRightBottom[1]=0;
		if(newLeftTop[0]>width) 	newLeftTop[0]=width;
		if(newLeftTop[1]>height) 	newLeftTop[1]=height;
		if(newRightBottom[0]>width) newRightBottom[0]=width;
		if(newRightBottom[1]>height) newRightBottom[1]=height;

		// Truncating to int can collapse the region to zero width or height. The crop is then
		// refused.
		if((int)newLeftTop[0]==(int)newRightBottom[0] || (int)newLeftTop[1]==(int)newRightBottom[1])		return false;
		// With doCrop false the call only tests that the region is non-empty. The bitmap is left
		// unchanged.
		if(!doCrop)																						return true;
		// The corners may arrive in either order, so they are sorted so that left < right and top
		// < bottom before the copy.
		if(newLeftTop[0]<newRightBottom[0]){
			left=(int)newLeftTop[0];
			right=(int)newRightBottom[0];
		}
		else{
			right=(int)newLeftTop[0];
			left=(int)newRightBottom[0];
		}
		if(newLeftTop[1]<newRightBottom[1]){
			top=(int)newLeftTop[1];
			bottom=(int)newRightBottom[1];
		}
		else{
			bottom=(int)newLeftTop[1];
			top=(int)newRightBottom[1];
		}

		int w=right-left;
		int h=bottom-top;
		int[] pixel=new int[w*h];

		int p=0;
		for(int y=top; y<bottom; y++){
			// yy is the index of the first pixel of row y in the row-major array.
			int yy=y*width;										// next line
			for(int x=left; x<right; x++){
				pixel[p]=original[yy+x];
				p++;
			}
		}
		Bitmap canvasBitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvasBitmap.setPixels(pixel, 0, w, 0, 0, w, h);
		activity.fileSlots[layer].bitmap=canvasBitmap;
		// shift the layer position by the trimmed margins
		activity.fileSlots[layer].x-=(width-right)/2;
		activity.fileSlots[layer].x+=left/2;
		activity.fileSlots[layer].y-=(height-bottom)/2;
		activity.fileSlots[layer].y+=top/2;

		return true; 	// trimmed
	}




	public Boolean removeItems(String list, Boolean deleteImageFile){
		// An empty list removes nothing and reports false.
		if(list.equals(""))		return false;

		String[] itemArray=list.split(",");
		if(deleteImageFile==true){
			for(int i=0; i<itemArray.length; i++){
				if(itemArray[i]==null || itemArray[i].equals(""))		continue;

				TextButton cancel=new TextButton(activity.screenInfo, activity.screenWidth/3, activity.screenHeight/2, DecorationBitmaps.getMessage(13), 2, null,
						true, activity.screenWidth*6/20, false);
				TextButton delete=new TextButton(activity.screenInfo, activity.screenWidth*2/3, activity.screenHeight/2, DecorationBitmaps.getMessage(14), 2, null,
						true, activity.screenWidth*6/20, false);
				Canvas screen=getHolder().lockCanvas();
				drawScreen(screen, activity.screenMode);
				drawDimmer(screen);

				Paint message=new Paint();
				message.setAntiAlias(true);
				message.setARGB(255, 255, 255, 255);
				message.setTextSize(activity.screenWidth/16);
				drawAlignedText(screen, DecorationBitmaps.getMessage(15), activity.screenWidth/2, activity.screenHeight/4, "center", message);
				drawAlignedText(screen, DecorationBitmaps.getMessage(16), activity.screenWidth/2, activity.screenHeight/3, "center", message);
				cancel.draw(screen, activity.settings);
				delete.draw(screen, activity.settings);
				getHolder().unlockCanvasAndPost(screen);

				// Polls every 50 ms until back is pressed or a touch lands on either button.
				while(true){
					activity.sleep(50);
					if(activity.backPressed || (activity.isPinching && activity.isMoving && 
							(cancel.containsPoint(activity.touchLastX, activity.touchLastY) || delete.containsPoint(activity.touchLastX, activity.touchLastY))))
						break;
				}
				if(!cancel.containsPoint(activity.touchLastX, activity.touchLastY))		return false;

				// The confirmation dialog is shown at most once, for the first non-empty item,
				// however many items are listed.
				break;
			}
		}

		// remove file name from array 
		DraggableImage[] tempArray=new DraggableImage[activity.entries.length];
		int a=0;
		for(int i=0; i<activity.entries.length; i++){
			// Despite its name, this flag becomes true when the entry's name matches an item in
			// the list. Matching entries are dropped.
			Boolean isNotInItemArray=false;
			for(int j=0; j<itemArray.length; j++){
				if(itemArray[j]==null || itemArray[j].equals(""))	continue;
				if(activity.entries[i].name.equals(itemArray[j])==true)
					isNotInItemArray=true;
			}
			if(isNotInItemArray==false){
				tempArray[a]=new DraggableImage(activity.screenInfo);
				tempArray[a].copyFrom(activity.entries[i]);
				a++;
			}
		}
		// copy entries to "activity.entries" from "tempArray"
		int candidateNum=0;
		for(int i=0; i<tempArray.length; i++){
			// tempArray is filled from index 0 with no gaps, so the first null marks the end of
			// the kept entries.
			if(tempArray[i]==null)	break;
			candidateNum++;
		}
		activity.entries=new DraggableImage[candidateNum];
		for(int i=0; i<activity.entries.length; i++){
			activity.entries[i]=new DraggableImage(activity.screenInfo);
			activity.entries[i].copyFrom(tempArray[i]);
		}
		return true;
	}



	public void handleState(){
		// Only modes 0, 11 and 12 react to input here. Other modes are ignored.
		switch(activity.screenMode){
		case 0:	handleTap();	break;
		case 11: handleTouch();	break;
		case 12: handleClick();	break;
		default:				break;
		}
	}

	public void eraseCircle(float x, float y, float size){
		int height=activity.fileSlots[activity.activeSlot].bitmap.getHeight();
		int width=activity.fileSlots[activity.activeSlot].bitmap.getWidth();
		float[] leftTop={-1, -1};	// coordinate pixel of Touch event(x,y)
		int[] pixelArray=new int[width*height];

		activity.fileSlots[activity.activeSlot].bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);
		leftTop=activity.fileSlots[activity.activeSlot].toLocal(x, y);
		leftTop[0]=leftTop[0]/activity.fileSlots[activity.activeSlot].scale;
		leftTop[1]=leftTop[1]/activity.fileSlots[activity.activeSlot].scale;

		// find erasing region (square around circle)
		int[] erasingL={(int)(leftTop[0]-size), (int)(leftTop[1]-size)};
		int[] erasingR={(int)(leftTop[0]+size), (int)(leftTop[1]+size)};
		if(erasingL[0]<0)	  erasingL[0]=0;
		if(erasingL[1]<0)	  erasingL[1]=0;
		// The loop bound is exclusive, so clamping to width keeps the last index at width-1.
		if(erasingR[0]>=width)  erasingR[0]=width;
		if(erasingR[1]>=height) erasingR[1]=height;

		// erase region by make alpha-chanel "0"
		int y2, yy;
		for(y2=erasingL[1]; y2<erasingR[1]; y2++){
			yy=y2*width;
			for(int x2=erasingL[0]; x2<erasingR[0]; x2++){
				int x3=x2+yy;
				// Clearing to value 0 also makes these pixels count as no-data pixels in
				// adjustBrightness. The whole square is cleared, not a circle.
				pixelArray[x3]=Color.argb(0, 0, 0, 0);
			}
		}
		activity.fileSlots[activity.activeSlot].bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
	}


	public void slideScreen(int targetMode, int packMode){
		activity.pageCount=0;
		int distance=activity.screenWidth;
		int x=activity.screenWidth;
		int b=-1;
		if(targetMode<packMode){
			x=0;
			b=1;
		}

		activity.isDragging=false;
		Paint bar=new Paint();
		bar.setStyle(Paint.Style.FILL);
		bar.setColor(DecorationBitmaps.borderColor);
		Canvas screen;
		int i;
		int shift;

		// first, slide the bar over the current screen
		if(targetMode!=0){
			i=0;
			do{
				// Each frame moves the bar 100 px. The do-while draws once more after shift
				// reaches the screen width. For example, a width of 480 gives 6 frames, with shift
				// from 0 to 500.
				shift=100*i*b;
				screen=getHolder().lockCanvas();
				screen.save();
				drawScreen(screen, activity.screenMode);
				bar.setAlpha(64);
				screen.drawRect(x-20*b+shift, 0, x+shift, activity.screenHeight, bar);
				bar.setAlpha(128);
				screen.drawRect(x-40*b+shift, 0, x-20*b+shift, activity.screenHeight, bar);
				bar.setAlpha(255);
				if(targetMode<packMode)
					screen.drawRect(x-activity.screenWidth*b-100*b+shift, 0, x-40*b+shift, activity.screenHeight, bar);
				else
					screen.drawRect(x-40*b+shift, 0, x-activity.screenWidth*b-100*b+shift, activity.screenHeight, bar);
				screen.restore();
				getHolder().unlockCanvasAndPost(screen);
				i++;
			}while(shift*b<distance);
		}
		// The mode changes between the two phases so that the second phase draws the new screen
		// under the bar.
		activity.screenMode=packMode;
		activity.pageOffset[0]=0;
		activity.pageOffset[1]=0;
		activity.loadMenuPage(packMode);

		// second, slide the bar off the next screen
		if(packMode!=0){
			i=0;
			do{
				shift=100*i*b;
				screen=getHolder().lockCanvas();
				screen.save();
				drawScreen(screen, activity.screenMode);
				bar.setAlpha(64);
				screen.drawRect(x-20*b+shift, 0, x-40*b+shift, activity.screenHeight, bar);
				bar.setAlpha(128);
				screen.drawRect(x+shift, 0, x-20*b+shift, activity.screenHeight, bar);
				bar.setAlpha(255);
				if(targetMode<packMode)
					screen.drawRect(x+shift, 0, x+activity.screenWidth*b+shift, activity.screenHeight, bar);
				else
					screen.drawRect(x+activity.screenWidth*b+shift, 0, x+shift, activity.screenHeight, bar);
				screen.restore();
				getHolder().unlockCanvasAndPost(screen);

				i++;
			}while(shift*b<distance);
		}		
		activity.isPinching=false;
		activity.touchLastX=-1;
		activity.touchLastX=-1;
		return;
	}



	public void drawTopImage(Canvas screen){
		Bitmap decoded;
		if(DecorationBitmaps.useJapanese==false)	decoded=BitmapFactory.decodeResource(AppGlobals.resources, R.drawable.img_top_jp);
		else										decoded=BitmapFactory.decodeResource(AppGlobals.resources, R.drawable.img_top_en);
		int width=decoded.getWidth();
		int height=decoded.getHeight();
		int newW=activity.screenWidth;
		int newH=activity.screenHeight;

		float scaleWidth=(float)newW/width;
		float scaleHeight=(float)newH/height;
		// An image that fits the screen keeps its native size. Otherwise the smaller factor is
		// used for both axes. For example, a 960x1200 image on a 480x800 screen gives 0.5 and
		// 0.667, so it is scaled by 0.5 to 480x600 and drawn at y=100.
		if(scaleWidth>=1.0f && scaleHeight>=1.0f){}
		else if(scaleWidth>scaleHeight && scaleHeight<=1.0f)		scaleWidth=scaleHeight;
		else if(scaleWidth>scaleHeight)
			scaleHeight=scaleWidth;
		else if(scaleWidth<scaleHeight && scaleWidth<=1.0f)	scaleHeight=scaleWidth;
		else if(scaleWidth<scaleHeight)
			scaleWidth=scaleHeight;
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resized=Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);		// create resized image.

		int adjustedX=(activity.screenWidth-resized.getWidth())/2;
		int adjustedY=(activity.screenHeight-resized.getHeight())/2;
		// touchPoint receives the drawn image size.
		activity.touchPoint[0]=resized.getWidth();
		activity.touchPoint[1]=resized.getHeight();
		screen.save();
		screen.drawColor(0xFF000000);
		screen.drawBitmap(resized, adjustedX, adjustedY, null);
		screen.restore();
		return;
	}


	public void drawSelectionBox(Canvas output, float radius, float x, float y){
		int margin=activity.screenWidth/10;
		// The radius is in bitmap pixels and is scaled to screen pixels here.
		float size=radius*activity.fileSlots[activity.activeSlot].scale;
		Paint border=new Paint();

		// draw selection outer-outer line
		border.setARGB(128,  255, 255, 255);
		border.setStyle(Paint.Style.STROKE);
		output.drawRect(x-size, y-size, x+size, y+size, border);
		// draw selection outer line
		border.setARGB(128,  0, 0, 0);
		border.setStyle(Paint.Style.STROKE);
		output.drawRect((x-size), y-size, x+size, y+size, border);
	}


	public void drawScreen(Canvas output, int targetMode){
		switch(activity.screenMode){
		case 0:								drawTopImage(output);		break;
		case 1:								drawFooter(output);			break;
		case 2:								drawSelection(output);		break;
		case 3:
		case 4:								drawScene(output);			break;
		case 5:
		case 7:
		case 10:							drawPageCounter(output);	break;
		case 8:								drawControls(output);		break;
		case 9:								drawCalendar(output);		break;
		case 11:							drawItemInfo(output);		break;
		case 12:							drawDetail(output);			break;
		case 13:
			output.drawColor(0xFFFFFFFF);
			AmazonSearch.drawResults(output, 0, (int)activity.pageOffset[0], null);
			break;
		default:															break;
		}
		for(int i=0; i<activity.pageButtons.length; i++)
			if(activity.pageButtons[i]!=null)
				activity.pageButtons[i].draw(output, activity.settings);
	}


	public void drawRoundButton(Canvas output, int kind, float x, float y){
		int ui=activity.screenWidth/10;
		Paint paint=new Paint();
		paint.setColor(kind);
		paint.setStyle(Paint.Style.FILL);
		output.drawRoundRect(new RectF(x-ui, y-ui*3, x+ui, y-ui), 5, 5, paint);
		paint.setARGB(128,  255-Color.red(kind), 255-Color.green(kind), 255-Color.blue(kind));
		paint.setStyle(Paint.Style.STROKE);
		output.drawRoundRect(new RectF(x-ui, y-ui*3, x+ui, y-ui), 5, 5, paint);
	}


	public void drawAlignedText(Canvas output,  String message, float x, float y, String kind, Paint style){
		if(message==null)	return;
		// x and y are relative to a viewWidth by viewHeight area centred on the screen. Any kind
		// other than "center" or "right" is left-aligned.
		float resizedX=(activity.screenWidth-activity.viewWidth)/2+x;

		if(kind.equals("center"))
			resizedX=x-measureTextWidth(message, style)/2+(activity.screenWidth-activity.viewWidth)/2;
		else if(kind.equals("right"))
			resizedX=x-measureTextWidth(message, style)+(activity.screenWidth-activity.viewWidth)/2;
		// using x and y and alignFlag and paint, draw text on screen
		output.drawText(message, resizedX, (activity.screenHeight-activity.viewHeight)/2+y, style);
		return;
	}


	public void loadImageList(String property, int targetScreen, int startPage){
		activity.lastPath=property;
		activity.selectedIndex=startPage;
		int pageNum=DecorationBitmaps.size;

		if(startPage<0)			startPage=0;
		String[] filesArray=property.split(",");
		int endPage=startPage+pageNum;
		if(endPage>filesArray.length)	endPage=filesArray.length;

		// When editing is allowed, the page is capped at 10 items and a notice is faded in and
		// out.
		if(activity.readOnly!=true && endPage>10){		// no more than 10 items here
			endPage=10;
			fadeMessage(DecorationBitmaps.getMessage(24),  true, false);
			activity.sleep(1000);
			fadeMessage(DecorationBitmaps.getMessage(24),  false, false);
		}

		// Missing files are skipped without a slot, so trailing entries of listItems stay null.
		activity.listItems=new TextButton[endPage-startPage];
		slideScreen(activity.screenMode, targetScreen);

		// draw the empty progress bar first
		Canvas screen=getHolder().lockCanvas();
		screen.save();
		drawScreen(screen, activity.screenMode);
		drawDimmer(screen);
		drawProgressBar(screen, 0);
		screen.restore();
		getHolder().unlockCanvasAndPost(screen);

		screen=getHolder().lockCanvas();
		screen.save();
		drawScreen(screen, activity.screenMode);
		drawDimmer(screen);
		drawProgressBar(screen, 0);
		screen.restore();
		getHolder().unlockCanvasAndPost(screen);

		// Add 3 buttons. NEXT(right), BEFORE(left), TOP(center)
		final String dir=Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/";
		// Thumbnails sit in a grid of three columns at 1/6, 3/6 and 5/6 of the width, with rows
		// screenWidth/4 apart.
		int[] x={activity.screenWidth*1/6, activity.screenWidth*3/6, activity.screenWidth*5/6};
		int y=activity.screenHeight/5;
		int rowHeight=activity.screenWidth/4;
		int i=0, g=0, p=0, row=0, progress=0;
		String notFoundList="";

		activity.pageButtons=new TextButton[3];
		activity.pageButtons[0]=new TextButton(activity.screenInfo, activity.screenWidth/2, activity.screenHeight*1/17, DecorationBitmaps.getMessage(21), 1,
				null, true, -1, true);
		activity.pageButtons[1]=new TextButton(activity.screenInfo, activity.screenWidth*4/5, activity.screenHeight*1/17, DecorationBitmaps.getMessage(19), 1,
				null, true, -1, true);
		// NEXT is disabled on the last page and BEFORE on the first.
		if(endPage==filesArray.length)
			activity.pageButtons[1].enabled=false;
		activity.pageButtons[2]=new TextButton(activity.screenInfo, activity.screenWidth*1/5, activity.screenHeight*1/17, DecorationBitmaps.getMessage(20), 1,
				null, true, -1, true);
		if(startPage==0)
			activity.pageButtons[2].enabled=false;

		double proc=0;
		final double barStep=filesArray.length/100;
		for(g=startPage; g<endPage; g++){
			if(new File(dir+filesArray[g]).exists()==false){
				notFoundList+=filesArray[g]+",";
				continue;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(dir+filesArray[g], options);

			options.inJustDecodeBounds = false;
			// inSampleSize 4 decodes each side at a quarter, which is 1/16 of the pixels.
			options.inSampleSize=4;
			Bitmap bitmap=BitmapFactory.decodeFile(dir+filesArray[g], options);

			activity.listItems[i]=new TextButton(activity.screenInfo, x[p], rowHeight*row+y, "", -1, bitmap, true, activity.screenWidth/4, true);
			activity.listItems[i].textCopy=filesArray[g];
			i++;
			if(p<2)		p++;
			else		{row++;	p=0;}

			if(proc<=barStep)		proc+=1;
			else{
				proc-=barStep;
				progress+=proc/barStep;

				screen=getHolder().lockCanvas();
				drawProgressBar(screen, progress);
				getHolder().unlockCanvasAndPost(screen);
			}
		}
		// Missing names are removed from lastPath only after removeItems succeeds. The separating
		// commas stay in the string.
		if(removeItems(notFoundList,  true)==false)		return;

		String[] notFoundArray=notFoundList.split(",");
		for(i=0; i<notFoundArray.length; i++){
			activity.lastPath=activity.lastPath.replace(notFoundArray[i], "");
		}
	}


	public void fadeMessage(String message, Boolean isFadeIn, Boolean hasBackground){
		int s=activity.screenWidth/16;			// text size
		Paint textPaint=new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(s);
		Paint bar=new Paint();
		bar.setAntiAlias(true);
		bar.setARGB(255, 0, 0, 0);
		bar.setStyle(Paint.Style.FILL);
		Canvas screen;

		if(isFadeIn==true){			// fade-in mode
			// Six frames, i = 0 to 5. Text alpha steps 0, 51, ..., 255, and the dimmer rises to
			// 128 unless hasBackground holds it at 128.
			for(int i=0; i<=5;){
				screen=getHolder().lockCanvas();
				drawScreen(screen, activity.screenMode);
				if(hasBackground)	bar.setAlpha(128);
				if(hasBackground!=true)		bar.setAlpha(i*128/5);
				screen.drawRect(0, 0, activity.screenWidth, activity.screenHeight, bar);
				textPaint.setAlpha(i*255/5);
				drawAlignedText(screen, message, activity.screenWidth/2, activity.screenHeight/2, "center", textPaint);
				getHolder().unlockCanvasAndPost(screen);
				i++;
			}
		}
		else{							// fade-out mode
			for(int i=0; i<=5; ){
				screen=getHolder().lockCanvas();
				drawScreen(screen, activity.screenMode);
				if(hasBackground)	bar.setAlpha(128);
				if(hasBackground!=true)		bar.setAlpha(128-i*128/5);
				screen.drawRect(0, 0, activity.screenWidth, activity.screenHeight, bar);
				textPaint.setAlpha(255-i*255/5);
				drawAlignedText(screen, message, activity.screenWidth/2, activity.screenHeight/2, "center", textPaint);
				getHolder().unlockCanvasAndPost(screen);
				i++;
			}
		}
	}





	public Bitmap adjustBrightness(int plus, Bitmap editing){
		int height=editing.getHeight();
		int width=editing.getWidth();
		int[] original=new int[width*height];
		editing.getPixels(original, 0, width, 0, 0, width, height);
		double amount=width*height/100;

		int y, yy, x, r, g, b;
		for(y=0; y<height; y++){
			yy=y*width;									// next line
			for(x=0; x<width; x++){
				// A pixel value of 0 (transparent black) is left untouched. Every other pixel
				// comes out with alpha 255 because Color.rgb sets it.
				if(original[x+yy]==0)			continue;		// no-data-pixel
				r=Color.red(original[x+yy]);
				g=Color.green(original[x+yy]);
				b=Color.blue(original[x+yy]);

				// plus is a percentage and should stay within -100 to 100 so channels stay in 0 to
				// 255. For example, r=200 with plus -50 gives 100, and with plus 50 gives 200 +
				// 55*50/100 = 227.
				if(plus<=0){			//darker -> direction is to 0
					r=r+(r*plus/100);
					g=g+(g*plus/100);
					b=b+(b*plus/100);
				}
				else{						// brighter -> direction is to 255
					r=r+((255-r)*plus/100);
					g=g+((255-g)*plus/100);
					b=b+((255-b)*plus/100);
				}
				original[x+yy]=Color.rgb(r, g, b);
			}
		}

		// The result is a new bitmap, and the input bitmap is not changed.
		Bitmap ret=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		ret.setPixels(original, 0, width, 0, 0, width, height);
		return ret;
	}








}
