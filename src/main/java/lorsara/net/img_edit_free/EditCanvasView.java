package lorsara.net.img_edit_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

//
// Surface view on which the editor screen and its menus are drawn.
//
class EditCanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Thread thread;
    final Img_edit_freeActivity activity;
    public EditCanvasView(Img_edit_freeActivity act, Context context) {
        super(context);
        activity=act;
        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The surface buffer is fixed to the activity's screen size, and the system scales it to
        // the view.
        holder.setFixedSize(activity.screenWidth, activity.screenHeight);
        setFocusable(true);            // make sure we get key events
        activity.resources = getContext().getResources();
        // Load up the local copy of resources
        AppGlobals.resources= getContext().getResources();
        activity.loadSettings();
        activity.loadData();
        // Built only after loadSettings and loadData have run.
        activity.settings = new DecorationBitmaps(DecorationBitmaps.theme, activity.screenInfo);
        activity.screenMode = 0;
    }
    //
    // Slides the sub menu of a page button out, waits for a pick, then slides it back
    //
    public int animateItem(int itemID) {
        int pickedItem=-1;
        int i,j;
        int animateFrames=10;
        float animateFactor;
        int xOffset;
        float cellHeight;
        float[] xFactor;
        float[] yFactor;
        int itemsPerPage=3;

        activity.pageButtons[itemID].highlighted=true;
        activity.pageButtons[itemID].hovered=false;
        activity.buildSubMenu(activity.pageButtons[itemID]);
        // An empty sub menu returns -1 before anything is drawn, with the page button still
        // highlighted.
        if (activity.subMenuItems.length==0){return pickedItem;}
        // Color and pattern menus hold 6 items per row, the others 3
        if (activity.pageButtons[itemID].text.length()<3) {itemsPerPage=3;}
        else if ((activity.pageButtons[itemID].text.substring(0, 3).equals("col")) ||
                (activity.pageButtons[itemID].text.substring(0, 3).equals("pat"))) {
            itemsPerPage=6;
        }
        // Integer row count times a fifteenth of the screen height; e.g. 7 items at 3 per row
        // gives 1+6/3 = 3 rows, and with a height of 480 that is 3*480/15 = 96.
        cellHeight=(1+((activity.subMenuItems.length-1)/itemsPerPage))*activity.screenHeight/15;
        Paint thePaint = new Paint();
        thePaint.setAlpha(192);
        animateFactor=cellHeight/(animateFrames);
        xFactor=new float[activity.subMenuItems.length];
        yFactor=new float[activity.subMenuItems.length];
        // Render menu items with a certain transparency; start in underneath position
        for (i=0; i<activity.subMenuItems.length; i++) {
            // Half the width difference between item and button, so the item starts centred over
            // the button; e.g. item 120 wide, button 80 wide gives 20, so left is button.left-20
            // and right is button.right+20.
            xOffset=(int) (activity.subMenuItems[i].right-activity.subMenuItems[i].left-(activity.pageButtons[itemID].right-activity.pageButtons[itemID].left))/2 ;

            // Each step is one tenth of the distance from the start position to the laid-out
            // position, so after the ten frames the item is back exactly where buildSubMenu placed
            // it; the slide-back subtracts the same steps.
            xFactor[i]=(activity.subMenuItems[i].left-activity.pageButtons[itemID].left+xOffset)/animateFrames;
            yFactor[i]=(activity.subMenuItems[i].top-activity.pageButtons[itemID].top-activity.pageOffset[0])/animateFrames;
            // Put each submenu right on top of its button offset up; this will draw the submenus
            // moving out from behind the button
            activity.subMenuItems[i].top=activity.pageButtons[itemID].top+activity.pageOffset[0];
            activity.subMenuItems[i].bottom=activity.pageButtons[itemID].bottom+activity.pageOffset[0];
            activity.subMenuItems[i].left=activity.pageButtons[itemID].left-xOffset;
            activity.subMenuItems[i].right=activity.pageButtons[itemID].right+xOffset;
        }
        for (j=0; j<animateFrames; j++) {
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].top+=yFactor[i];
                activity.subMenuItems[i].bottom+=yFactor[i];
                activity.subMenuItems[i].left+=xFactor[i];
                activity.subMenuItems[i].right+=xFactor[i];
            }
            // Lock the area to draw on
            Canvas canvas= getHolder().lockCanvas();
            canvas.save();
            drawScreen(canvas, activity.screenMode);
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].drawAt(canvas, activity.settings, 0,  0, thePaint);
            }
            canvas.restore();
            // Unlock the area drawn
            getHolder().unlockCanvasAndPost(canvas);
        }
        // Now go to main loop, monitoring for a press of a menu item or the back button
        do {
            // Update items according to position of finger
            updateItems();
            // Draw the screen on the canvas
            Canvas canvas= getHolder().lockCanvas();
            canvas.save();
            drawScreen(canvas, activity.screenMode);
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].drawAt(canvas, activity.settings, 0,  0, thePaint);
            }
            canvas.restore();
            // Unlock the area drawn
            getHolder().unlockCanvasAndPost(canvas);
            if (activity.backPressed==true) {return pickedItem;}
        } while ((activity.isPinching==false)||(activity.isMoving==true));
        // See if the up touch event is inside a item
        activity.pageButtons[itemID].highlighted=false;
        for (i=0; i<activity.subMenuItems.length; i++) {
            // If the touch is within the item
            if (activity.subMenuItems[i].containsPoint(activity.touchLastX, activity.touchLastY)) {
                activity.pageButtons[itemID].highlighted=true;
                activity.pageButtons[itemID].text=activity.subMenuItems[i].text;
                pickedItem=i;
                activity.subMenuItems[i].highlighted=true;
                break;
            }
        }
        // Reset the touch state
        activity.isPinching=false;
        // -1 marks no touch, so a stale point cannot pick an item on the next call.
        activity.touchLastX=-1;
        activity.touchLastY=-1;
        // Items slide back at a lower alpha than the 192 used while open.
        thePaint.setAlpha(128);
        // Slide the items back under the button
        for (j=0; j<animateFrames; j++) {
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].top-=yFactor[i];
                activity.subMenuItems[i].bottom-=yFactor[i];
                activity.subMenuItems[i].left-=xFactor[i];
                activity.subMenuItems[i].right-=xFactor[i];
            }
            // Lock the area to draw on
            Canvas canvas= getHolder().lockCanvas();
            canvas.save();
            drawScreen(canvas, activity.screenMode);
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].drawAt(canvas, activity.settings, 0,  0, thePaint);
            }
            // Only the slide-back also draws the items over the screen.
            drawItems(canvas);
            canvas.restore();
            // Unlock the area drawn
            getHolder().unlockCanvasAndPost(canvas);
        }
        activity.isPinching=false;
        return pickedItem;
    }
    //
    // Returns the width of the text string
    //
    public int measureTextWidth(String t, Paint p) {
        int textSize = 0;
        if (t != "") {
            float[] widths = new float[t.length()];
            int count = p.getTextWidths(t, widths);
            for (int i = 0; i < count; i++) {
                // The int += float assignment truncates the running total at each step; e.g.
                // widths 3.6 and 3.6 give 3, then 6.
                textSize += widths[i];
            }
        }
        return textSize;
    }
    //
    // Returns the index of the last char that fits in the given width
    //
    public int findTextFitIndex(String t, Paint p, int width) {
        int textSize = 0;
        if (t != "") {
            float[] widths = new float[t.length()];
            int count = p.getTextWidths(t, widths);
            for (int i = 0; i < count; i++) {
                textSize += widths[i];
                // e.g. widths 10,10,10 with a width of 25 return 1. When the whole string fits,
                // the length is returned rather than the last index, and a first character wider
                // than the width gives -1.
                if (textSize > width) {
                    return i - 1;
                }
            }
            return t.length();
        }
        return 0;
    }
    //
    // Moves the channels of each opaque pixel toward mid-gray for a negative amount and
    // toward 255 for a positive one (amount in percent)
    //
    public Bitmap adjustContrast(float contrast, Bitmap bitmap) {

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int pixels[] = new int[width * height];
        int R, G, B;

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double contrastPercent = (width * height) / 100;
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                // Only pixels equal to 0 are skipped. Color.rgb always gives alpha 255, so every
                // other pixel comes out opaque.
                if (pixels[index] != 0) {
                    R = Color.red(pixels[index]);
                    G = Color.green(pixels[index]);
                    B = Color.blue(pixels[index]);
                    if (contrast <= 0) {
                        // A negative amount pulls toward 127; -100 turns every channel into 127.
                        R = (int) (R + (((127 - R) * -contrast) / 100));
                        G = (int) (G + (((127 - G) * -contrast) / 100));
                        B = (int) (B + (((127 - B) * -contrast) / 100));
                    } else {
                        int avg = (R + G + B) / 3;
                        // A positive amount scales values up to 127 and moves higher values toward
                        // 255; at 50, a value of 100 becomes 150 and 200 becomes 227.
                        if (R <= 127) {
                            R = (int) (R + (R * contrast) / 100);
                        } else {
                            R = (int) (R + (((255 - R) * contrast) / 100));
                        }
                        if (B <= 127) {
                            B = (int) (B + (B * contrast) / 100);
                        } else {
                            B = (int) (B + (((255 - B) * contrast) / 100));
                        }
                        if (G <= 127) {
                            G = (int) (G + (G * contrast) / 100);
                        } else {
                            G = (int) (G + (((255 - G) * contrast) / 100));
                        }
                    }
                    pixels[index] = Color.rgb(R,G,B);
                }
            }
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm;
    }

    // cropTop, cropLeft, cropRight, and cropBottom are data indicators for the minimum
    // size of the bitmap that is basically cut from the top, left, right, bottom, to figure
    // out the needed x, y to move icon back if the dimensions are reduced
    //
    public Bitmap cropToContent(int slot, Bitmap moveFromBitmap) {
        int pixels[];
        int width;
        int height;
        int cropTop=0;
        int cropLeft=0;
        int cropRight=0;
        int cropBottom=0;
        int count = 0;
        if (moveFromBitmap == null) {
            height=activity.fileSlots[slot].bitmap.getHeight();
            width=activity.fileSlots[slot].bitmap.getWidth();
            pixels = new int[width * height];
            activity.fileSlots[slot].bitmap.getPixels(pixels, 0,  width, 0, 0, width, height);
        } else {
            height=moveFromBitmap.getHeight();
            width=moveFromBitmap.getWidth();
            pixels = new int[width * height];
            moveFromBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        // Sweep from 0 and down by 1 until get to a non-zero for cropTop, break
        for (int y = 0; y < height; y++)
        {
            boolean aboutToBreak = false;
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            if (aboutToBreak) {cropTop = y; break;}
        }
        // Sweep from height and up by 1 until get to a non-zero for cropBottom, break
        for (int y = height-1; y > 0; y--)
        {
            boolean aboutToBreak = false;
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            if (aboutToBreak) {cropBottom = y+1; break;} // 1 offset for 26 to result in 27 count
        }
        // Sweep from 0 and right by 1 until get to a non-zero for cropLeft, break
        for (int x = 0; x < width; x++)
        {
            boolean aboutToBreak = false;
            for (int y = 0; y < height; y++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            if (aboutToBreak) {cropLeft = x; break;}
        }
        // Sweep from width and left by 1 until get to a non-zero for cropRight, break
        for (int x = width-1; x > 0; x--)
        {
            boolean aboutToBreak = false;
            for (int y = 0; y < height; y++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            if (aboutToBreak) {cropRight = x+1; break;} // 1 offset for 26 to result in 27 count
        }
        // Create the new array for it
        int[] cropPixels=new int[(cropRight-cropLeft)*(cropBottom-cropTop)];
        // For the cropped set take pixels from cropped vertical range
        for (int y = cropTop; y < cropBottom; y++)
        {
            // Take pixels from cropped horizontal range
            for (int x = cropLeft; x < cropRight; x++)
            {
                cropPixels[count]=pixels[x + (y * width)];
                count++;
            }
        }
        // With no bitmap given, the slot's bitmap and position are replaced and null is returned;
        // with a bitmap, only the cropped copy is returned and no slot is touched.
        if (moveFromBitmap==null) {
            Bitmap bitmap = Bitmap.createBitmap((cropRight-cropLeft), (cropBottom-cropTop), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(cropPixels, 0, (cropRight-cropLeft), 0, 0, (cropRight-cropLeft), (cropBottom-cropTop));
            // Alter the bitmap & adjust the x,y to compensate for change in bitmap size
            activity.fileSlots[slot].bitmap = bitmap;
            // Shift by half of each trimmed margin, with integer division on each term; e.g. width
            // 100, cropLeft 10, cropRight 80 gives x -= 20/2 and x += 10/2, a net move of -5.
            activity.fileSlots[slot].x -= ((width - cropRight)/2);
            activity.fileSlots[slot].x += (cropLeft/2);
            activity.fileSlots[slot].y -= ((height - cropBottom)/2);
            activity.fileSlots[slot].y += (cropTop/2);
        } else {
            Bitmap bitmap=Bitmap.createBitmap((cropRight - cropLeft), (cropBottom - cropTop), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(cropPixels, 0, (cropRight - cropLeft), 0, 0, (cropRight - cropLeft), (cropBottom - cropTop));
            return bitmap;
        }
        return null;
    }
    //
    // Clears each pixel whose two horizontal or two vertical neighbours are both transparent
    //
    public Bitmap erodeEdges(Bitmap bitmap) {
        int pixels[];
        int height, width;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0,  width, 0, 0, width, height);
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                // Pixels are cleared in the same array being read, so a pixel cleared earlier in
                // the scan counts as transparent for its right and lower neighbours. Outside the
                // bitmap counts as transparent, so any line one pixel thick is removed.
                int[] adjacent = new int[2];
                int[] vertical = new int[2];
                if (x != 0) {adjacent[0]=pixels[index-1];} else {adjacent[0]=0;}
                if (x != width-1) {adjacent[1]=pixels[index+1];} else {adjacent[1]=0;}
                if (y != 0) {vertical[0]=pixels[index-width];} else {vertical[0]=0;}
                if (y != height-1) {vertical[1]=pixels[index+width];} else {vertical[1]=0;}
                if (((adjacent[0] == 0) && (adjacent[1] == 0)) || ((vertical[0] == 0) && (vertical[1] == 0))) {
                    pixels[index] = 0;
                }
            }
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        // Return a new bitmap with the changed color image
        return bm;
    }
    //
    // Shifts the red, green and blue of each opaque pixel toward 0 for a negative percent
    // and toward 255 for a positive one
    //
    public Bitmap adjustColorBalance(Bitmap bitmap, int redPercent, int greenPercent, int bluePercent) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int pixels[] = new int[width * height];
        int R, G, B;

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                // Pixels equal to 0 are left alone, and Color.rgb makes every other pixel opaque.
                if (pixels[index] != 0) {
                    R = Color.red(pixels[index]);
                    G = Color.green(pixels[index]);
                    B = Color.blue(pixels[index]);
                    if (redPercent <= 0) {
                        // Integer math; at -50 a value of 200 becomes 100, and at +50 a value of
                        // 100 becomes 100+155*50/100 = 177.
                        R = R + R * redPercent / 100;
                    } else {
                        R = R + (255 - R) * redPercent / 100;
                    }
                    if (greenPercent <= 0) {
                        G = G * greenPercent / 100 + G;
                    } else {
                        G = (255 - G) * greenPercent / 100 + G;
                    }
                    if (bluePercent <= 0) {
                        B = B * bluePercent / 100 + B;
                    } else {
                        B = (255 - B) * bluePercent / 100 + B;
                    }
                    pixels[index] = Color.rgb(R,G,B);
                }
            }
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm;
    }
    //
    // Downloads the image at the given URL; returns null when the URL is malformed or reading fails
    //
    public Bitmap loadBitmapFromUrl(String imageUrl)
    {
        try
        {
            URL newurl = new URL(imageUrl);
            HttpURLConnection connection = null;
            try
            {
                connection = (HttpURLConnection) newurl.openConnection();
            }
            catch (IOException e) {}
            try
            {
                connection.setRequestMethod("GET");
            }
            catch (ProtocolException e) {}
            try
            {
                connection.connect();
            }
            catch (IOException e) {}
            try
            {
                return BitmapFactory.decodeStream(connection.getInputStream());
            }
            catch (IOException e) {}
        }
        catch (MalformedURLException e) {}
        return null;
    }
    //
    // Clears the pixels of the active slot's bitmap whose color lies within the given distance
    // of the color picked at (posX, posY), then erodes and crops the result
    //
    public Boolean replaceColorAt(float posX, float posY, double colorTolerance) {
        int pixels[];
        int width;
        int height;
        height = activity.fileSlots[activity.activeSlot].bitmap.getHeight();
        width = activity.fileSlots[activity.activeSlot].bitmap.getWidth();
        pixels = new int[width * height];
        activity.fileSlots[activity.activeSlot].bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String pickedColor= activity.fileSlots[activity.activeSlot].pickColor(posX, posY);
        double rgbColorMax = width * height / 100;
        int index = 0;
        // A pick of "0" is a transparent pixel and changes nothing.
        if ((pickedColor==null) || pickedColor.equals("0")) {
            return false;
        }
        // The picked color is parsed as a decimal int.
        int theColor = Integer.valueOf(pickedColor);
        int R = Color.red(theColor);
        int G = Color.green(theColor);
        int B = Color.blue(theColor);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                int rDiff=R-Color.red(pixels[index]);
                int gDiff=G-Color.green(pixels[index]);
                int bDiff=B-Color.blue(pixels[index]);
                // The comparison is strict; e.g. picked (200,100,50) and pixel (203,104,50) are 5
                // apart, so a tolerance of 5 keeps that pixel and 5.1 clears it.
                if (colorTolerance >
                        Math.sqrt(rDiff*rDiff+gDiff*gDiff+bDiff*bDiff))
                {pixels[index] = 0;}
            }
        }
        // setPixels writes into the slot's own bitmap, which must be mutable.
        activity.fileSlots[activity.activeSlot].bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        activity.fileSlots[activity.activeSlot].bitmap = erodeEdges(activity.fileSlots[activity.activeSlot].bitmap);
        // The bitmap is passed in, so the slot argument is not read and the slot's x and y stay as
        // they were.
        activity.fileSlots[activity.activeSlot].bitmap = cropToContent(-1, activity.fileSlots[activity.activeSlot].bitmap);
        return true;
    }

}
