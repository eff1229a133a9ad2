package lorsara.net.img_edit_free;

import android.content.ContentResolver;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

//------------------------------------------------------------------------------------
class EditCanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	/**
	 * The render loop runs while this is non-null. Clearing it ends the loop after the current
	 * pass.
	 */
	private Thread th;
	/**
	 * Holds all the state this loop reads and writes, including the touch fields it polls.
	 */
	final Img_edit_freeActivity this_activity;

	@Override
	public void run() {
		// The pen tool uses this label to skip the rest of a frame.
		mainLoop:
		while (th != null) {

			// Pressed states are tracked before handling. Scrollable items are hit-tested against
			// the negated scroll offset, using offset 1 for subButtons and offset 0 for the rest.
			for(int ia = 0; ia < this_activity.menuButtons.length; ia ++){
				if(this_activity.menuButtons[ia] != null){
					if(!this_activity.menuButtons[ia].scrollable){
						this_activity.menuButtons[ia].trackPress(this_activity.touchX, this_activity.touchY);
					}else{
						this_activity.menuButtons[ia].trackPressScrolled(this_activity.touchX, this_activity.touchY, 0f, -1 * this_activity.scrollOffsets[0]);
					}
				}
			}
			for(int ia = 0; ia < this_activity.listItems.length; ia ++){
				if(this_activity.listItems[ia] != null){
					if(!this_activity.listItems[ia].scrollable){
						this_activity.listItems[ia].trackPress(this_activity.touchX, this_activity.touchY);
					}else{
						this_activity.listItems[ia].trackPressScrolled(this_activity.touchX, this_activity.touchY, 0f, -1 * this_activity.scrollOffsets[0]);
					}
				}
			}
			for(int ia = 0; ia < this_activity.subButtons.length; ia ++){
				if(this_activity.subButtons[ia] != null){
					if(!this_activity.subButtons[ia].scrollable){
						this_activity.subButtons[ia].trackPress(this_activity.touchX, this_activity.touchY);
					}else{
						this_activity.subButtons[ia].trackPressScrolled(this_activity.touchX, this_activity.touchY, 0f, -1 * this_activity.scrollOffsets[1]);
					}
				}
			}

			// The flag is cleared before handling. Handlers that set it back to true (pen strokes,
			// or list screens while touching) are handled again on the next pass.
			if(this_activity.touchEvent){
				this_activity.touchEvent = false;

				// Rotation uses this label to leave the whole switch from inside its loop.
				touchSwitch:
				switch(this_activity.screen){
				case 0:
					handleState();
					break;
				case 1:
					if(this_activity.touching){
						// drag the current layer
						this_activity.layers[this_activity.currentLayer].centerX += (this_activity.touchX - this_activity.lastTouchX);
						this_activity.layers[this_activity.currentLayer].centerY += (this_activity.touchY - this_activity.lastTouchY);

						this_activity.lastTouchX = this_activity.touchX;
						this_activity.lastTouchY = this_activity.touchY;
						break;
					}

					// The pixels are copied into a fresh ARGB_8888 bitmap of the same size before
					// the edit screen opens. modified starts out false there.
					if(this_activity.menuButtons[0].contains(this_activity.touchX, this_activity.touchY)){
						if(this_activity.layers[this_activity.currentLayer].bitmap != null){
							int width = this_activity.layers[this_activity.currentLayer].bitmap.getWidth();
							int height = this_activity.layers[this_activity.currentLayer].bitmap.getHeight();
							int tmpByte[] = new int[width * height];
							this_activity.layers[this_activity.currentLayer].bitmap.getPixels(tmpByte, 0, width, 0, 0, width, height);

							Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							img.setPixels(tmpByte, 0, width, 0, 0, width, height);

							this_activity.layers[this_activity.currentLayer].bitmap = img;
							this_activity.updateLayers();
							this_activity.modified = false;
						}

						slideScreen(this_activity.screen, 2);
					}else if(this_activity.menuButtons[4].contains(this_activity.touchX, this_activity.touchY)){
						slideScreen(this_activity.screen, 0);

					}else if(this_activity.menuButtons[1].contains(this_activity.touchX, this_activity.touchY)){
						int anskey = animateItem(1);
						if(anskey == 0){
							openImageList();
						}else if(anskey == 1){
							slideScreen(this_activity.screen, 4);
						}else if(anskey == 2){
							// the limited version keeps at most 10 records
							if(!this_activity.unlimited && this_activity.records.length >= 10){
								fadeMessage(UiResources.text(24), true, false);
								this_activity.waitMillis(1000);
								fadeMessage(UiResources.text(24), false, false);
								this_activity.setupScreen(this_activity.screen);
								break;
							}

							Boolean save_to_db = true;
							this_activity.saving = true;

							// A non-empty compositeFileName means the composite already has a
							// file. Prompt 23 reuses that name. Otherwise prompt 22 asks for a new
							// file, and declining it leaves without saving. Every exit clears
							// saving.
							if(!this_activity.compositeFileName.equals("")){
								if(showPromptAndWait(UiResources.text(23))){
									save_to_db = false;
								}else{
									if(!showPromptAndWait(UiResources.text(22))){
										this_activity.setupScreen(this_activity.screen);
										this_activity.saving = false;
										break;
									}
									save_to_db = true;
								}
							}else{
								if(!showPromptAndWait(UiResources.text(22))){
									this_activity.saving = false;
									this_activity.setupScreen(this_activity.screen);
									break;
								}
								save_to_db = true;
							}

							if(save_to_db){
								// The name is a timestamp down to milliseconds. If that file
								// exists, the first free "_n" suffix is appended. For example, if
								// X.png and X_1.png exist, X_2.png is used.
								String svdata = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")).format(Calendar.getInstance().getTime());
								String loopstr = svdata;

								File isfExist = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+loopstr+".png");
								if(isfExist.exists()){
									int cntloop = 0;
									while(true){
										cntloop++;

										isfExist = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+loopstr+"_"+String.valueOf(cntloop)+".png");
										if(!isfExist.exists()){
											break;
										}
									}
									loopstr += "_"+String.valueOf(cntloop);
								}

								loopstr += ".png";

								// A new composite replaces layer 0 with a fresh image carrying the
								// name, the flag and the year, month and day tags. Calendar.MONTH
								// is zero-based, hence +1.
								this_activity.layers[0] = new DraggableImage(this_activity.appContext);
								this_activity.layers[0].fileName = loopstr;
								this_activity.layers[0].flagged = true;

								this_activity.layers[0].tags = new String[3];
								Calendar cal = Calendar.getInstance();
								this_activity.layers[0].tags[0] = "y-" + String.valueOf(cal.get(Calendar.YEAR));
								this_activity.layers[0].tags[1] = UiResources.monthTag(cal.get(Calendar.MONTH)+1);
								this_activity.layers[0].tags[2] = UiResources.dayTag(cal.get(Calendar.DAY_OF_MONTH));

							}else{
								this_activity.layers[0].fileName = this_activity.compositeFileName;
								this_activity.layers[0].flagged = true;
							}

							Bitmap outBMP = renderCompositeImage();
							if(outBMP != null){
								fadeMessage(UiResources.text(3), true, false);

								ContentResolver cr = this_activity.ownerActivity.getContentResolver();
								// Order of steps: write the image, save the record, reload the
								// records, then remember the name so the next save offers to
								// overwrite it.
								Img_edit_freeActivity.saveImage(cr, outBMP, "WalkinClosetData", this_activity.layers[0].fileName);
								this_activity.saveRecord(this_activity.layers[0]);
								this_activity.loadRecords();
								this_activity.compositeFileName = this_activity.layers[0].fileName;

								fadeMessage(UiResources.text(3), false, true);
								fadeMessage(UiResources.text(4), true, true);

								this_activity.waitMillis(500);
								fadeMessage(UiResources.text(4), false, false);
							}else{
								fadeMessage(UiResources.text(3), true, true);
								fadeMessage(UiResources.text(0), true, true);
								this_activity.waitMillis(1000);
								fadeMessage(UiResources.text(0), false, false);
							}

							this_activity.saving = false;

							this_activity.setupScreen(this_activity.screen);
						}

					}else if(this_activity.menuButtons[2].contains(this_activity.touchX, this_activity.touchY)){
						int anskey = animateItem(2);
						if(anskey == 0){
							this_activity.theme = new UiResources(1, this_activity.appContext);
						}else if(anskey == 1){
							this_activity.theme = new UiResources(0, this_activity.appContext);
						}else if(anskey == 2){
							UiResources.resetTheme(this_activity.appContext);
						}
						this_activity.savePreferences();
						this_activity.setupScreen(this_activity.screen);

					}else if(this_activity.menuButtons[3].contains(this_activity.touchX, this_activity.touchY)){
						int anskey = animateItem(3);
						if(anskey == 0){
							// cascade the layers from the top left
							int prev_w = 0;
							int prev_h = this_activity.screenHeight / 10;
							int dinx = this_activity.screenHeight / 15;

							for(int tmpkey = 0; tmpkey < this_activity.layers.length; tmpkey ++){
								if(this_activity.layers[tmpkey].bitmap != null){
									this_activity.layers[tmpkey].centerX = this_activity.layers[tmpkey].bitmap.getWidth()/2 + prev_w;
									this_activity.layers[tmpkey].centerY = this_activity.layers[tmpkey].bitmap.getHeight()/2 + prev_h;

									prev_w += dinx;
									prev_h += dinx;
									this_activity.currentLayer = tmpkey;
									this_activity.layers[tmpkey].order = tmpkey + 1;
								}
							}
							this_activity.setupScreen(this_activity.screen);
						}else if(anskey == 1){
							// Layer 0 is never cleared by this choice.
							if(this_activity.currentLayer > 0 && this_activity.currentLayer < this_activity.layers.length){
								this_activity.layers[this_activity.currentLayer] = new DraggableImage(this_activity.appContext);
								this_activity.currentLayer = 0;
							}
							this_activity.setupScreen(this_activity.screen);
						}else if(anskey == 2){
							if(showPromptAndWait(UiResources.text(5))){
								this_activity.currentLayer = 0;
								this_activity.compositeFileName = "";
								for(int tmpkey = 0; tmpkey < this_activity.layers.length; tmpkey ++){
									this_activity.layers[tmpkey] = new DraggableImage(this_activity.appContext);
								}
							}
							this_activity.setupScreen(this_activity.screen);
						}else if(anskey == 3){
							// If a layer from index 1 up has a bitmap and order 0, the first
							// order-1 layer becomes 2 and the first order-0 layer becomes 1.
							// Otherwise the current layer gets order 0, is deselected, and the
							// selection returns to layer 0.
							Boolean chflg = false;
							for(int tmpkey = 1; tmpkey < this_activity.layers.length; tmpkey ++){
								if(this_activity.layers[tmpkey] != null && this_activity.layers[tmpkey].bitmap != null && this_activity.layers[tmpkey].order == 0){
									chflg = true;
									break;
								}
							}
							if(chflg){
								for(int tmpkey = 1; tmpkey < this_activity.layers.length; tmpkey ++){
									if(this_activity.layers[tmpkey] != null && this_activity.layers[tmpkey].order == 1){
										this_activity.layers[tmpkey].order = 2;
										break;
									}
								}
								for(int tmpkey = 1; tmpkey < this_activity.layers.length; tmpkey ++){
									if(this_activity.layers[tmpkey] != null && this_activity.layers[tmpkey].order == 0){
										this_activity.layers[tmpkey].order = 1;
										break;
									}
								}
							}else{
								this_activity.layers[this_activity.currentLayer].order = 0;
								this_activity.layers[this_activity.currentLayer].selected = false;

								this_activity.currentLayer = 0;
							}
							this_activity.setupScreen(this_activity.screen);
						}
					}
					// Touch coordinates are reset to -1 so the handled tap does not match any
					// button again on later passes.
					this_activity.touchX = -1f;
					this_activity.touchY = -1f;
					break;
				case 2:
					if(this_activity.touching){
						// editMode 0 means no tool. 1 to 4 are pen sizes, 5 to 12 colour tools,
						// 100 rotation and 200 rectangle selection.
						if(this_activity.editMode != 1 && this_activity.editMode != 2 && this_activity.editMode != 3 && this_activity.editMode != 4){
							if(this_activity.editMode >= 5 && this_activity.editMode <= 12){
								// While touching in a colour mode, the colour under the finger is
								// previewed. A null or "0" result shows nothing. continue skips
								// the shared redraw and touch reset.
								Canvas c1 = this.getHolder().lockCanvas();
								c1.save();
								drawScreen(c1, this_activity.screen);

								String cln = this_activity.layers[this_activity.currentLayer].colorAt(this_activity.touchX, this_activity.touchY);
								if(cln != null && !cln.equals("0")){
									drawRoundButton(c1, Integer.valueOf(cln), this_activity.touchX, this_activity.touchY);
								}

								c1.restore();
								this.getHolder().unlockCanvasAndPost(c1);
								sleepWhileIdle(20);
								continue;
							}
							if(this_activity.editMode == 100){
								// spin image by touch
								int span_w = this_activity.layers[this_activity.currentLayer].bitmap.getWidth();
								int span_h = this_activity.layers[this_activity.currentLayer].bitmap.getHeight();
								float used_rot = 0f;
								this_activity.layers[this_activity.currentLayer].centerX = this_activity.screenWidth/2;// center img
								this_activity.layers[this_activity.currentLayer].centerY = this_activity.screenHeight/2;
								Bitmap bmp = this_activity.layers[this_activity.currentLayer].bitmap.copy(Bitmap.Config.ARGB_8888, true);
								while(true){
									Matrix imgmtx = new Matrix();
									float rotdif = this_activity.lastTouchX - this_activity.touchX;
									this_activity.lastTouchX = this_activity.touchX;
									this_activity.lastTouchY = this_activity.touchY;

									if(this_activity.touchY < this_activity.layers[this_activity.currentLayer].centerY){
										rotdif *= -1;
									}

									float new_rot = used_rot + rotdif;
									if(new_rot != 0f){
										imgmtx.postRotate(new_rot);
										// Bitmap.createBitmap with a rotation matrix returns a
										// bitmap sized to the rotated bounds, so the size changes
										// with the angle.
										this_activity.layers[this_activity.currentLayer].bitmap = Bitmap.createBitmap(bmp, 0, 0, span_w, span_h, imgmtx, true);
									}

									this_activity.layers[this_activity.currentLayer].bitmap = cropToContent(-1, this_activity.layers[this_activity.currentLayer].bitmap);

									Canvas c1 = this.getHolder().lockCanvas();
									c1.save();
									drawScreen(c1, this_activity.screen);
									c1.restore();
									this.getHolder().unlockCanvasAndPost(c1);

									this_activity.touchEvent = false;
									if(!this_activity.touching){
										if(!showPromptAndWait(UiResources.text(6))){
											// Declining the prompt restores a copy of the
											// original. Accepting pushes the original to undo.
											// Both paths leave through touchSwitch, which skips
											// the rest of the switch.
											this_activity.layers[this_activity.currentLayer].bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
										}else{
											this_activity.pushUndo(bmp);
										}

										this_activity.touchEvent = false;
										this_activity.editMode = 0;
										this_activity.modified = true;
										this_activity.setupScreen(this_activity.screen);
										break touchSwitch;
									}
									used_rot = new_rot;
								}
							}
							if(this_activity.editMode == 200){
								// select a rectangle, then crop to it or erase it
								float sx = this_activity.touchX;
								float sy = this_activity.touchY;
								// The end starts one pixel past the start, so the first rectangle
								// never has zero size.
								float ex = this_activity.touchX + 1f;
								float ey = this_activity.touchY + 1f;

								this_activity.selectionPaint = new Paint();
								this_activity.selectionPaint.setARGB(255, 0, 255, 255);
								this_activity.selectionPaint.setStyle(Paint.Style.STROKE);
								this_activity.selectionPaint.setStrokeWidth(2);

								TextButton ok_btn = new TextButton(this_activity.appContext, this_activity.screenWidth/3, this_activity.screenHeight*8/10, UiResources.text(17), 1, null, true, Color.WHITE, false);
								TextButton cx_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*2/3, this_activity.screenHeight*8/10, UiResources.text(18), 1, null, true, Color.WHITE, false);

								Boolean isMvRangeSelect = false;
								int mask_selected = 0;
								float rectLeft;
								float rectBottom;
								float rex;
								while(true){

									// A touch already on a menu button ends the selection at once,
									// keeping the current rectangle.
									Boolean chbtnf = false;
									for(int ia = 0; ia < this_activity.menuButtons.length; ia ++){
										if(this_activity.menuButtons[ia] != null && this_activity.menuButtons[ia].contains(this_activity.touchX, this_activity.touchY)){
											chbtnf = true;
											break;
										}
									}
									if(chbtnf){
										rectBottom = ey;
										rectLeft = sx;
										rex = ex;
										break;
									}

									float rsx = this_activity.touchX;
									float rsy = this_activity.touchY;
									float rey;
									do{
										rex = this_activity.touchX;
										rey = this_activity.touchY;
										// If the start and end coincide, they are nudged apart by
										// one pixel so the drawn and tested rectangle keeps a
										// nonzero size.
										if(rsx == rex){
											rex += 1f;
										}
										if(rsy == rey){
											rey += 1f;
										}

										Canvas canvas = this.getHolder().lockCanvas();
										drawScreen(canvas, this_activity.screen);
										canvas.drawRect(rsx, rsy, rex, rey, this_activity.selectionPaint);
										this.getHolder().unlockCanvasAndPost(canvas);

										this_activity.touchEvent = false;
									}while(this_activity.touching);

									Boolean chosen;
									int pick;
									float outBottom;
									float outTop;
									float outLeft;
									while(true){
										float mey = rey;
										float mex = rex;
										float msy = rsy;
										float msx = rsx;
										// Here the result only sets whether the OK and cancel
										// buttons are enabled. The call with true runs only after
										// the user confirms.
										if(cropLayerRegion(this_activity.currentLayer, (int)msx, (int)msy, (int)mex, (int)mey, false)){
											ok_btn.enabled = true;
											cx_btn.enabled = true;
										}else{
											ok_btn.enabled = false;
											cx_btn.enabled = false;
										}
										Canvas canvas = this.getHolder().lockCanvas();
										drawScreen(canvas, this_activity.screen);
										canvas.drawRect(msx, msy, mex, mey, this_activity.selectionPaint);

										ok_btn.draw(canvas, this_activity.theme);
										cx_btn.draw(canvas, this_activity.theme);

										this.getHolder().unlockCanvasAndPost(canvas);

										this_activity.touchEvent = false;
										sleepWhileIdle(20);

										if(ok_btn.contains(this_activity.touchX, this_activity.touchY)){
											chosen = true;
											pick = 1;
											outBottom = mey;
											rex = mex;
											outTop = msy;
											outLeft = msx;
											break;
										}
										if(cx_btn.contains(this_activity.touchX, this_activity.touchY)){
											chosen = true;
											pick = 2;
											outBottom = mey;
											rex = mex;
											outTop = msy;
											outLeft = msx;
											break;
										}
										if(this_activity.menuButtons[2].contains(this_activity.touchX, this_activity.touchY)){
											chosen = true;
											pick = mask_selected;
											outBottom = mey;
											rex = mex;
											outTop = msy;
											outLeft = msx;
											break;
										}
										// The rectangle may be drawn in any direction, so both
										// orders of start and end count as inside.
										boolean inX = (msx <= this_activity.touchX && this_activity.touchX <= mex)
												|| (msx >= this_activity.touchX && this_activity.touchX >= mex);
										boolean inY = (msy <= this_activity.touchY && this_activity.touchY <= mey)
												|| (msy >= this_activity.touchY && this_activity.touchY >= mey);
										if(!inX || !inY){
											// touched outside the rectangle: wait for the next touch
											Canvas canvas1 = this.getHolder().lockCanvas();
											drawScreen(canvas1, this_activity.screen);
											this.getHolder().unlockCanvasAndPost(canvas1);
											// touching and touchEvent are polled here. These loops
											// wait for the release and then for the next touch.
											while(this_activity.touching){}
											this_activity.touchEvent = false;
											while(!this_activity.touchEvent){}
											// menuButtons[0] accepts the current rectangle.
											// isMvRangeSelect is only ever assigned false, so any
											// other outside touch discards the choice and starts a
											// new rubber band.
											if(0 < this_activity.menuButtons.length && this_activity.menuButtons[0] != null
													&& this_activity.menuButtons[0].contains(this_activity.touchX, this_activity.touchY)){
												chosen = true;
											}else{
												chosen = isMvRangeSelect;
											}
											pick = mask_selected;
											outBottom = mey;
											rex = mex;
											outTop = msy;
											outLeft = msx;
											break;
										}

										// touched inside the rectangle: move it
										float grabX = this_activity.touchX;
										float grabY = this_activity.touchY;
										do{
											Canvas canvas1 = this.getHolder().lockCanvas();
											canvas1.save();
											drawScreen(canvas1, this_activity.screen);
											canvas1.drawRect(this_activity.touchX + msx - grabX, this_activity.touchY + msy - grabY,
													this_activity.touchX + mex - grabX, this_activity.touchY + mey - grabY, this_activity.selectionPaint);
											canvas1.restore();
											this.getHolder().unlockCanvasAndPost(canvas1);
										}while(this_activity.touching);
										// The drag offset is added to both corners. For example,
										// grabbing at (100,100) and releasing at (130,90) shifts
										// the rectangle by +30,-10.
										rsx = msx + (this_activity.touchX - grabX);
										rsy = msy + (this_activity.touchY - grabY);
										rex = mex + (this_activity.touchX - grabX);
										rey = mey + (this_activity.touchY - grabY);
										// isMvRangeSelect is always false here, so a moved
										// rectangle goes back to the confirm loop with its new
										// corners.
										if(!isMvRangeSelect){
											continue;
										}
										chosen = isMvRangeSelect;
										outLeft = rsx;
										pick = mask_selected;
										outBottom = rey;
										outTop = rsy;
										break;
									}
									// Nothing chosen: carry the rectangle out to the outer loop
									// and rubber-band again.
									if(!chosen){
										isMvRangeSelect = chosen;
										mask_selected = pick;
										ey = outBottom;
										ex = rex;
										sy = outTop;
										sx = outLeft;
										continue;
									}
									mask_selected = pick;
									rectLeft = outLeft;
									rectBottom = outBottom;
									sy = outTop;
									break;
								}
								ok_btn.trackPress(this_activity.touchX, this_activity.touchY);
								cx_btn.trackPress(this_activity.touchX, this_activity.touchY);

								Canvas canvas = this.getHolder().lockCanvas();
								drawScreen(canvas, this_activity.screen);
								if(mask_selected != 0){
									canvas.drawRect(rectLeft, sy, rex, rectBottom, this_activity.selectionPaint);
									ok_btn.draw(canvas, this_activity.theme);
									cx_btn.draw(canvas, this_activity.theme);
								}
								this.getHolder().unlockCanvasAndPost(canvas);

								while(!this_activity.touching){}
								this_activity.touchEvent = false;

								// pick 1 comes from the OK button and crops. pick 2 comes from the
								// cancel button and erases. In both cases undo is pushed first, so
								// it holds the pre-edit bitmap.
								if(mask_selected == 1){
									this_activity.pushUndo(this_activity.layers[this_activity.currentLayer].bitmap);

									if(!cropLayerRegion(this_activity.currentLayer, (int)rectLeft, (int)sy, (int)rex, (int)rectBottom, true)){
										fadeMessage("msg", true, false);
										this_activity.waitMillis(1000);
										fadeMessage("msg", false, false);
									}
									break;
								}
								if(mask_selected == 2){
									this_activity.pushUndo(this_activity.layers[this_activity.currentLayer].bitmap);

									if(!eraseRegion(this_activity.currentLayer, (int)rectLeft, (int)sy, (int)rex, (int)rectBottom, true)){
										fadeMessage("msg", true, false);
										this_activity.waitMillis(1000);
										fadeMessage("msg", false, false);
									}
								}
								break;
							}
							// no tool selected: drag the current layer
							this_activity.layers[this_activity.currentLayer].centerX += (this_activity.touchX - this_activity.lastTouchX);
							this_activity.layers[this_activity.currentLayer].centerY += (this_activity.touchY - this_activity.lastTouchY);
							this_activity.lastTouchX = this_activity.touchX;
							this_activity.lastTouchY = this_activity.touchY;
							break;
						}
						// pen tool
						if(!this_activity.menuButtons[1].pressed && !this_activity.menuLocked){
							for(int ia = 0; ia < this_activity.menuButtons.length; ia ++){
								if(this_activity.menuButtons[ia] != null && this_activity.menuButtons[ia].contains(this_activity.touchX, this_activity.touchY)){
									continue mainLoop;
								}
							}
							// pendingUndo makes one pen session push a single undo entry instead
							// of one per point.
							if(this_activity.pendingUndo){
								this_activity.pushUndo(this_activity.layers[this_activity.currentLayer].bitmap);
								this_activity.pendingUndo = false;
							}
							// editMode 1 to 4 pick pen sizes 1, 5, 10 and screenWidth/10. For
							// example, a width of 1080 gives 108.
							int penSize = 0;
							if(this_activity.editMode == 1){
								penSize = 1;
							}else if(this_activity.editMode == 2){
								penSize = 5;
							}else if(this_activity.editMode == 3){
								penSize = 10;
							}else if(this_activity.editMode == 4){
								penSize = this_activity.screenWidth / 10;
							}
							// The stroke and cursor sit screenHeight/10 above the touch. For
							// example, on a screen 1920 high that is 192 px above the fingertip.
							float penY = this_activity.touchY - this_activity.screenHeight / 10;
							Canvas c1 = this.getHolder().lockCanvas();
							c1.save();
							drawScreen(c1, this_activity.screen);
							drawPenCursor(c1, (float)penSize, this_activity.touchX, penY);
							drawPenStroke(this_activity.touchX, penY, penSize);
							c1.restore();
							this.getHolder().unlockCanvasAndPost(c1);
							// Re-arming touchEvent keeps the stroke going on every pass while the
							// finger stays down. continue skips the shared redraw because this
							// branch already posted a frame.
							this_activity.touchEvent = true;
							this_activity.modified = true;
							refreshLayer(this_activity.currentLayer, null);
							continue;
						}
						break;
					}

					if(this_activity.menuButtons[6].contains(this_activity.touchX, this_activity.touchY)){
						if(this_activity.modified && !showPromptAndWait(UiResources.text(5))){
							this_activity.editMode = 0;
							this_activity.setupScreen(this_activity.screen);
						}else{
							slideScreen(this_activity.screen, 1);
						}
					}else if(this_activity.menuButtons[0].contains(this_activity.touchX, this_activity.touchY)){
						int anskey = animateItem(0);
						if(anskey == 0){
							this_activity.editMode = 0;
							this_activity.pendingUndo = false;
							this_activity.setupScreen(this_activity.screen);

							if(this_activity.modified && !showPromptAndWait(UiResources.text(5))){
								this_activity.setupScreen(this_activity.screen);
							}else{
								openImageList();
							}

						}else if(anskey == 1){
							if(!this_activity.unlimited && this_activity.records.length >= 10){
								fadeMessage(UiResources.text(24), true, false);
								this_activity.waitMillis(1000);
								fadeMessage(UiResources.text(24), false, false);
								this_activity.setupScreen(this_activity.screen);
								break;
							}
							this_activity.editMode = 0;
							this_activity.pendingUndo = false;
							this_activity.setupScreen(this_activity.screen);

							// If the layer's file exists and prompt 2 is accepted, the file is
							// overwritten under the same name. Otherwise prompt 1 must be accepted
							// and a new unique timestamp name is generated.
							File isfExist = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+this_activity.layers[this_activity.currentLayer].fileName);
							Boolean needNewName = true;
							if(isfExist.exists() && showPromptAndWait(UiResources.text(2))){
								needNewName = false;
							}
							if(!isfExist.exists() || needNewName){
								if(!showPromptAndWait(UiResources.text(1))){
									this_activity.setupScreen(this_activity.screen);
									break;
								}
								String maxstr = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")).format(Calendar.getInstance().getTime());
								String str = maxstr;

								File isfExistadd = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+str+".png");
								if(isfExistadd.exists()){
									int cntloop = 0;
									while(true){
										cntloop++;

										isfExistadd = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+str+"_"+String.valueOf(cntloop)+".png");
										if(!isfExistadd.exists()){
											break;
										}
									}
									str += "_"+String.valueOf(cntloop);
								}

								str += ".png";
								this_activity.layers[this_activity.currentLayer].fileName = str;
							}
							// A layer with an empty file name is never saved.
							if(this_activity.layers[this_activity.currentLayer].fileName.equals("")){
								this_activity.setupScreen(this_activity.screen);
								break;
							}

							fadeMessage(UiResources.text(3), true, false);
							ContentResolver cr = this_activity.ownerActivity.getContentResolver();
							Img_edit_freeActivity.saveImage(cr, this_activity.layers[this_activity.currentLayer].bitmap, "WalkinClosetData", this_activity.layers[this_activity.currentLayer].fileName);

							this_activity.saveRecord(this_activity.layers[this_activity.currentLayer]);
							this_activity.loadRecords();

							fadeMessage(UiResources.text(3), false, true);
							fadeMessage(UiResources.text(4), true, true);

							this_activity.waitMillis(500);
							this_activity.setupScreen(this_activity.screen);

							fadeMessage(UiResources.text(4), false, false);

							this_activity.modified = false;

						}else if(anskey == 2){
							if(showPromptAndWait(UiResources.text(5))){
								this_activity.layers[this_activity.currentLayer].bitmap = this_activity.loadImage(this_activity.layers[this_activity.currentLayer].fileName);
							}
							this_activity.editMode = 0;
							this_activity.pendingUndo = false;
							this_activity.setupScreen(this_activity.screen);
							this_activity.setupScreen(this_activity.screen);
						}
					}else if(this_activity.menuButtons[4].contains(this_activity.touchX, this_activity.touchY)){
						// show the tags of the current layer
						this_activity.editMode = 0;
						this_activity.pendingUndo = false;
						this_activity.setupScreen(this_activity.screen);

						slideScreen(this_activity.screen, 3);

						// The tag checklist is rebuilt from the layer's tags. For colour tags,
						// three stored colour values map to list keys col1 to col3. For example,
						// Color.rgb(0,0,0) is -16777216, so "col-16777216" matches "col3". The
						// item then takes the full tag as its key and the colour parsed after
						// "col" as its paint.
						for(int tmpWork = 0; tmpWork < this_activity.layers[this_activity.currentLayer].tags.length; tmpWork ++){
							String tag = this_activity.layers[this_activity.currentLayer].tags[tmpWork];
							String[] aryPartsOfKey = UiResources.splitTag(tag);

							if(aryPartsOfKey.length > 0){

								if(tag.length() >= 3 && tag.substring(0,3).equals("col")){
									if(aryPartsOfKey[0].equals("col"+String.valueOf(Color.rgb(255, 102, 153)))){
										aryPartsOfKey[0] = "col1";
									}else if(aryPartsOfKey[0].equals("col"+String.valueOf(Color.rgb(255, 204, 204)))){
										aryPartsOfKey[0] = "col2";
									}else if(aryPartsOfKey[0].equals("col"+String.valueOf(Color.rgb(0, 0, 0)))){
										aryPartsOfKey[0] = "col3";
									}
									for(int tmpkey2 = 0; tmpkey2 < this_activity.listItems.length; tmpkey2 ++){
										if(this_activity.listItems[tmpkey2].key.equals(aryPartsOfKey[0])){
											this_activity.listItems[tmpkey2].key = tag;// col[int]
											this_activity.listItems[tmpkey2].paint = new Paint();
											this_activity.listItems[tmpkey2].paint.setColor(Integer.valueOf(tag.substring(3)));
											this_activity.listItems[tmpkey2].checked = true;
											break;
										}
									}
									continue;
								}
								// Date tags match the item with the same two-character prefix, and
								// the item's label becomes the rest of the tag. For example,
								// "m-07" gives label "07".
								if(tag.length() >= 2
										&& (tag.substring(0,2).equals("y-") || tag.substring(0,2).equals("m-") || tag.substring(0,2).equals("d-"))){
									for(int tmpkey2 = 0; tmpkey2 < this_activity.listItems.length; tmpkey2 ++){
										if(this_activity.listItems[tmpkey2].key.length() >= 2 && this_activity.listItems[tmpkey2].key.substring(0,2).equals(aryPartsOfKey[0].substring(0,2))){
											this_activity.listItems[tmpkey2].label = tag.substring(2);
											this_activity.listItems[tmpkey2].key = tag;
											this_activity.listItems[tmpkey2].checked = true;
											break;
										}
									}
									continue;
								}
								for(int tmpkey2 = 0; tmpkey2 < this_activity.listItems.length; tmpkey2 ++){
									if(this_activity.listItems[tmpkey2].label.equals(aryPartsOfKey[0])){
										this_activity.listItems[tmpkey2].label = tag;
										this_activity.listItems[tmpkey2].key = tag;
										this_activity.listItems[tmpkey2].checked = true;
										break;
									}
								}
							}else{
								for(int tmpkey2 = 0; tmpkey2 < this_activity.listItems.length; tmpkey2 ++){
									if(this_activity.listItems[tmpkey2].label.equals(tag)){
										this_activity.listItems[tmpkey2].checked = true;
										break;
									}
								}
							}
						}

						// listItems[2] is the flag checkbox.
						if(this_activity.layers[this_activity.currentLayer].flagged){
							this_activity.listItems[2].checked = true;
						}

					}else if(this_activity.menuButtons[5].contains(this_activity.touchX, this_activity.touchY)){
						int anskey = animateItem(5);
						if(anskey == 0){
							this_activity.theme = new UiResources(1, this_activity.appContext);
						}else if(anskey == 1){
							this_activity.theme = new UiResources(0, this_activity.appContext);
						}else if(anskey == 2){
							UiResources.resetTheme(this_activity.appContext);
						}
						this_activity.savePreferences();
						this_activity.editMode = 0;
						this_activity.pendingUndo = false;

						this_activity.setupScreen(this_activity.screen);

					}else if(this_activity.menuButtons[2].contains(this_activity.touchX, this_activity.touchY)){

						this_activity.setupScreen(this_activity.screen);

						// While a tool is active, this button only cancels the tool and does not
						// open its menu.
						if(this_activity.editMode != 0){
							this_activity.editMode = 0;
							this_activity.pendingUndo = false;
						}else{
							int anskey = animateItem(2);
							if(anskey == 0){
								// RGB balance sliders
								Bitmap shareBitmap = this_activity.layers[this_activity.currentLayer].bitmap.copy(Bitmap.Config.ARGB_8888, true);

								TextButton ok_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*13/21, this_activity.screenHeight*7/10, UiResources.text(9), 1, null, true, Color.WHITE, false);
								TextButton cx_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*18/21, this_activity.screenHeight*7/10, UiResources.text(8), 1, null, true, Color.WHITE, false);
								TextButton orign_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*3/21, this_activity.screenHeight*7/10, UiResources.text(28), 1, null, true, Color.WHITE, false);

								int trX = this_activity.screenWidth*3/20;
								int trXw = this_activity.screenWidth*19/20;

								int trYr = this_activity.screenHeight*24/30;
								int trYrw = this_activity.screenHeight*25/30;

								int trYg = this_activity.screenHeight*26/30;
								int trYgw = this_activity.screenHeight*27/30;

								int trYb = this_activity.screenHeight*28/30;
								int trYbw = this_activity.screenHeight*29/30;

								int trBar = this_activity.screenHeight*23/30;

								// The sliders run from 3/20 to 19/20 of the width and map to
								// -100..100, with 0 at the centre line c255. For example, at width
								// 1000, trX is 150 and trXw is 950. A touch at 750 gives
								// 600/800*200-100 = 50. touchX is a float, so the division is not
								// truncated.
								int c255 = trX + (trXw - trX)/2;
								// Corner radius is half the bar height plus one, so the bars draw
								// as pills.
								int shrh = (trYrw - trYr)/2 + 1;
								Paint p = new Paint();
								p.setAntiAlias(true);
								p.setTextSize(this_activity.screenWidth/20);

								int indR = 0;
								int indG = 0;
								int indB = 0;

								int pindR = c255;
								int pindG = c255;
								int pindB = c255;

								while(true){
									if(trX <= this_activity.touchX && this_activity.touchX <= trXw){
										if(trYr <= this_activity.touchY && this_activity.touchY <= trYrw){
											indR = (int)((this_activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindR = (int) this_activity.touchX;

										}else if(trYg <= this_activity.touchY && this_activity.touchY <= trYgw){
											indG = (int)((this_activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindG = (int) this_activity.touchX;

										}else if(trYb <= this_activity.touchY && this_activity.touchY <= trYbw){
											indB = (int)((this_activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindB = (int) this_activity.touchX;
										}
										// The touch is cleared once applied, so the same tap is
										// not applied again on the next pass. Every adjustment
										// starts from shareBitmap, so changes never compound.
										this_activity.touchX = -1;
										this_activity.touchY = -1;

										this_activity.layers[this_activity.currentLayer].bitmap = adjustColorBalance(shareBitmap, indR, indG, indB);
										// checked means the adjusted image is showing. The button
										// toggles back to the untouched copy.
										orign_btn.checked = true;
									}
									// toggle between the original and the adjusted image
									if(orign_btn.contains(this_activity.touchX, this_activity.touchY) && !this_activity.touching){

										this_activity.touchX = -1;
										this_activity.touchY = -1;
										if(orign_btn.checked){
											orign_btn.checked = false;
											this_activity.layers[this_activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);

										}else{
											orign_btn.checked = true;
											this_activity.layers[this_activity.currentLayer].bitmap = adjustColorBalance(shareBitmap, indR, indG, indB);
										}
									}
									Canvas c1 = this.getHolder().lockCanvas();
									c1.save();
									drawScreen(c1, this_activity.screen);

									p.setARGB(196, 0, 0, 0);
									p.setStyle(Paint.Style.FILL);
									c1.drawRect(0, trBar, (float)(this_activity.screenWidth), (float)(this_activity.screenHeight), p);

									ok_btn.draw(c1, this_activity.theme);
									cx_btn.draw(c1, this_activity.theme);
									orign_btn.draw(c1, this_activity.theme);

									p.setStyle(Paint.Style.FILL);

									p.setARGB(128, 255, 0, 0);
									c1.drawRoundRect(new RectF(trX,trYr,pindR,trYrw), shrh, shrh, p);

									p.setARGB(128, 0, 255, 0);
									c1.drawRoundRect(new RectF(trX,trYg,pindG,trYgw), shrh, shrh, p);

									p.setARGB(128, 0, 0, 255);
									c1.drawRoundRect(new RectF(trX,trYb,pindB,trYbw), shrh, shrh, p);

									p.setStyle(Paint.Style.STROKE);
									p.setARGB(255, 128, 128, 128);
									c1.drawRoundRect(new RectF(trX,trYr,trXw,trYrw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYg,trXw,trYgw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYb,trXw,trYbw), shrh, shrh, p);
									c1.drawLine(c255, trYr, c255, trYrw, p);
									c1.drawLine(c255, trYg, c255, trYgw, p);
									c1.drawLine(c255, trYb, c255, trYbw, p);

									drawAlignedText(c1, " R:" + String.valueOf(indR), 0, trYrw, "left", p);
									drawAlignedText(c1, " G:" + String.valueOf(indG), 0, trYgw, "left", p);
									drawAlignedText(c1, " B:" + String.valueOf(indB), 0, trYbw, "left", p);

									c1.restore();
									this.getHolder().unlockCanvasAndPost(c1);

									// The dialog ends only on a release over OK or cancel, or on
									// back.
									if((ok_btn.contains(this_activity.touchX, this_activity.touchY) || cx_btn.contains(this_activity.touchX, this_activity.touchY)) && !this_activity.touching){
										break;
									}
									if(this_activity.backPressed){
										break;
									}
								}

								// Only a release on cancel restores the original. Every other
								// exit, including back, keeps the adjustment and pushes the
								// original to undo.
								if(cx_btn.contains(this_activity.touchX, this_activity.touchY)){
									this_activity.layers[this_activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
								}else{
									this_activity.layers[this_activity.currentLayer].bitmap = adjustColorBalance(shareBitmap, indR, indG, indB);

									this_activity.pushUndo(shareBitmap);
								}
								this_activity.touchEvent = false;

								this_activity.touchX = -1;
								this_activity.touchY = -1;

								this_activity.editMode = 0;

								this_activity.setupScreen(this_activity.screen);

							}else if(anskey == 1){
								// brightness and contrast sliders
								Bitmap shareBitmap = this_activity.layers[this_activity.currentLayer].bitmap.copy(Bitmap.Config.ARGB_8888, true);

								TextButton ok_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*13/21, this_activity.screenHeight*16/20, UiResources.text(9), 1, null, true, Color.WHITE, false);
								TextButton cx_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*18/21, this_activity.screenHeight*16/20, UiResources.text(8), 1, null, true, Color.WHITE, false);
								TextButton orign_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*3/21, this_activity.screenHeight*16/20, UiResources.text(28), 1, null, true, Color.WHITE, false);
								orign_btn.checked = true;

								int trX = this_activity.screenWidth*3/20;
								int trXw = this_activity.screenWidth*19/20;

								int trYb = this_activity.screenHeight*26/30;
								int trYbw = this_activity.screenHeight*27/30;

								int trYc = this_activity.screenHeight*28/30;
								int trYcw = this_activity.screenHeight*29/30;

								int trBar = this_activity.screenHeight*25/30;

								int c255 = trX + (trXw - trX)/2;
								int shrh = (trYbw - trYb)/2 + 1;
								Paint p = new Paint();
								p.setAntiAlias(true);
								p.setTextSize(this_activity.screenWidth/20);

								int indB = 0;
								int indC = 0;

								int pindB = c255;
								int pindC = c255;

								while(true){
									if(trX <= this_activity.touchX && this_activity.touchX <= trXw){
										if(trYb <= this_activity.touchY && this_activity.touchY <= trYbw){
											indB = (int)((this_activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindB = (int) this_activity.touchX;

										}else if(trYc <= this_activity.touchY && this_activity.touchY <= trYcw){
											indC = (int)((this_activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindC = (int) this_activity.touchX;
										}
										this_activity.touchX = -1;
										this_activity.touchY = -1;

										// Contrast is applied to the original first, then
										// brightness to that result. The same order is used when
										// toggling and when committing.
										this_activity.layers[this_activity.currentLayer].bitmap = adjustContrast((float)indC, shareBitmap);
										this_activity.layers[this_activity.currentLayer].bitmap = adjustBrightness(indB, this_activity.layers[this_activity.currentLayer].bitmap);
										orign_btn.checked = true;
									}
									// toggle between the original and the adjusted image
									if(orign_btn.contains(this_activity.touchX, this_activity.touchY) && !this_activity.touching){

										this_activity.touchX = -1;
										this_activity.touchY = -1;
										if(orign_btn.checked){
											orign_btn.checked = false;
											this_activity.layers[this_activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);

										}else{
											orign_btn.checked = true;

											this_activity.layers[this_activity.currentLayer].bitmap = adjustContrast((float)indC, shareBitmap);
											this_activity.layers[this_activity.currentLayer].bitmap = adjustBrightness(indB, this_activity.layers[this_activity.currentLayer].bitmap);
										}
									}

									Canvas c1 = this.getHolder().lockCanvas();
									c1.save();
									drawScreen(c1, this_activity.screen);

									p.setARGB(196, 0, 0, 0);
									p.setStyle(Paint.Style.FILL);
									c1.drawRect(0, trBar, (float)(this_activity.screenWidth), (float)(this_activity.screenHeight), p);

									ok_btn.draw(c1, this_activity.theme);
									cx_btn.draw(c1, this_activity.theme);
									orign_btn.draw(c1, this_activity.theme);

									p.setStyle(Paint.Style.FILL);
									p.setARGB(128, 255, 255, 255);

									c1.drawRoundRect(new RectF(trX,trYb,pindB,trYbw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYc,pindC,trYcw), shrh, shrh, p);

									p.setStyle(Paint.Style.STROKE);
									p.setARGB(255, 128, 128, 128);
									c1.drawRoundRect(new RectF(trX,trYb,trXw,trYbw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYc,trXw,trYcw), shrh, shrh, p);
									c1.drawLine(c255, trYb, c255, trYbw, p);
									c1.drawLine(c255, trYc, c255, trYcw, p);

									drawAlignedText(c1, " B:" + String.valueOf(indB), 0, trYbw, "left", p);
									drawAlignedText(c1, " C:" + String.valueOf(indC), 0, trYcw, "left", p);

									c1.restore();
									this.getHolder().unlockCanvasAndPost(c1);

									if((ok_btn.contains(this_activity.touchX, this_activity.touchY) || cx_btn.contains(this_activity.touchX, this_activity.touchY)) && !this_activity.touching){
										break;
									}

									if(this_activity.backPressed){
										break;
									}
								}

								if(cx_btn.contains(this_activity.touchX, this_activity.touchY)){
									this_activity.layers[this_activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
								}else{
									this_activity.layers[this_activity.currentLayer].bitmap = adjustContrast((float)indC, shareBitmap);

									this_activity.layers[this_activity.currentLayer].bitmap = adjustBrightness(indB, this_activity.layers[this_activity.currentLayer].bitmap);

									this_activity.pushUndo(shareBitmap);
								}
								this_activity.touchEvent = false;

								this_activity.touchX = -1;
								this_activity.touchY = -1;

								this_activity.editMode = 0;
								this_activity.setupScreen(this_activity.screen);

							}else if(anskey == 2){
								this_activity.editMode = 100;
							}else if(anskey == 3){
								this_activity.editMode = 200;
							}
						}

					}else if(this_activity.menuButtons[1].contains(this_activity.touchX, this_activity.touchY)){
						// pen btn
						if(this_activity.menuButtons[1].checked){
							this_activity.editMode = 0;
							this_activity.pendingUndo = false;
							this_activity.setupScreen(this_activity.screen);
						}else{
							this_activity.setupScreen(this_activity.screen);

							int anskey = animateItem(1);

							// A negative answer leaves editMode unchanged. Otherwise answers 0 to
							// 3 become pen modes 1 to 4.
							if(anskey >= 0){
								this_activity.editMode = anskey + 1;
							}
							this_activity.pendingUndo = true;
						}

					}else if(this_activity.menuButtons[7].contains(this_activity.touchX, this_activity.touchY)){

						this_activity.editMode = 0;
						this_activity.pendingUndo = false;
						// flip btn
						int anskey = animateItem(7);
						if(anskey == 0){
							this_activity.layers[this_activity.currentLayer].bitmap = this_activity.flipHorizontal(this_activity.layers[this_activity.currentLayer].bitmap);
						}else if(anskey == 1){
							this_activity.layers[this_activity.currentLayer].bitmap = this_activity.flipVertical(this_activity.layers[this_activity.currentLayer].bitmap);
						}

						this_activity.setupScreen(this_activity.screen);

					}else if(this_activity.editMode >= 5 && this_activity.editMode <= 12){

						// Undo is pushed before the fill or replace. Modes 5 to 8 and 9 to 12 use
						// tolerances 20, 40, 70 and 100.
						this_activity.pushUndo(this_activity.layers[this_activity.currentLayer].bitmap);

						if(this_activity.editMode == 5){
							floodFillSelect((int)(this_activity.touchX), (int)(this_activity.touchY), 20.0);
						}else if(this_activity.editMode == 6){
							floodFillSelect((int)(this_activity.touchX), (int)(this_activity.touchY), 40.0);
						}else if(this_activity.editMode == 7){
							floodFillSelect((int)(this_activity.touchX), (int)(this_activity.touchY), 70.0);
						}else if(this_activity.editMode == 8){
							floodFillSelect((int)(this_activity.touchX), (int)(this_activity.touchY), 100.0);
						}else if(this_activity.editMode == 9){
							// The double cast drops the fraction of the touch position before it
							// is passed as a float.
							replaceColorAt((float)(int)(this_activity.touchX), (float)(int)(this_activity.touchY), 20.0);
						}else if(this_activity.editMode == 10){
							replaceColorAt((float)(int)(this_activity.touchX), (float)(int)(this_activity.touchY), 40.0);
						}else if(this_activity.editMode == 11){
							replaceColorAt((float)(int)(this_activity.touchX), (float)(int)(this_activity.touchY), 70.0);
						}else if(this_activity.editMode == 12){
							replaceColorAt((float)(int)(this_activity.touchX), (float)(int)(this_activity.touchY), 100.0);
						}

						this_activity.modified = true;
						this_activity.pendingUndo = false;
					}else if(this_activity.editMode >= 1 && this_activity.editMode <= 4){
						// A tap while a pen mode is active re-arms pendingUndo, so the next stroke
						// gets its own undo entry.
						this_activity.pendingUndo = true;
					}
					this_activity.touchX = -1f;
					this_activity.touchY = -1f;
					break;
				case 3:
				case 4:
					// While the finger is down the screen is redrawn and touchEvent re-armed, so
					// the tap is handled on release.
					if(this_activity.touching){
						Canvas c1 = this.getHolder().lockCanvas();
						c1.save();
						drawScreen(c1, this_activity.screen);
						c1.restore();
						this.getHolder().unlockCanvasAndPost(c1);
						this_activity.touchEvent = true;
						continue;
					}
					// ignoreTouch swallows exactly one tap.
					if(this_activity.ignoreTouch){
						this_activity.ignoreTouch = false;
					}else if(this_activity.listItems[0].containsScrolled(this_activity.touchX, this_activity.touchY, 0f, -this_activity.scrollOffsets[0])){
						if(this_activity.screen == 3){
							slideScreen(this_activity.screen, 2);
						}
						if(this_activity.screen == 4){
							slideScreen(this_activity.screen, 1);
						}
					}else if(this_activity.listItems[1].containsScrolled(this_activity.touchX, this_activity.touchY, 0f, -this_activity.scrollOffsets[0])){
						if(this_activity.screen == 3){
							// store the checked tags on the current layer
							int cnt = 0;
							// Only list items from index 3 are tags, and they are stored in list
							// order. The flag is only ever set here, so unchecking it does not
							// clear it.
							for(int tmpkey = 3; tmpkey < this_activity.listItems.length; tmpkey ++){
								if(this_activity.listItems[tmpkey].checked){
									cnt++;
								}
							}
							this_activity.layers[this_activity.currentLayer].tags = new String[cnt];
							int pos = 0;
							for(int tmpkey = 3; tmpkey < this_activity.listItems.length; tmpkey ++){
								if(this_activity.listItems[tmpkey].checked){
									this_activity.layers[this_activity.currentLayer].tags[pos] = this_activity.listItems[tmpkey].key;
									pos++;
								}
							}
							if(this_activity.listItems[2].checked){
								this_activity.layers[this_activity.currentLayer].flagged = true;
							}
							slideScreen(this_activity.screen, 2);
						}else if(this_activity.screen == 4){
							// search the records holding all checked tags
							int cnt = 0;
							for(int tmpkey = 3; tmpkey < this_activity.listItems.length; tmpkey ++){
								if(this_activity.listItems[tmpkey].checked){
									cnt++;
								}
							}
							String[] keys = new String[cnt];
							int pos = 0;
							for(int tmpkey = 3; tmpkey < this_activity.listItems.length; tmpkey ++){
								if(this_activity.listItems[tmpkey].checked){
									keys[pos] = this_activity.listItems[tmpkey].key;
									pos++;
								}
							}
							// A record matches when every checked key appears as a substring of
							// its comma-joined tags and its flag equals listItems[2]. So a key
							// also matches any longer tag that contains it. found is a
							// comma-terminated list of file names.
							String found = "";
							for(int rec = 0; rec < this_activity.records.length; rec ++){
								String joined = "";
								for(int t = 0; t < this_activity.records[rec].tags.length; t ++){
									joined = joined + this_activity.records[rec].tags[t] + ",";
								}
								Boolean missing = false;
								for(int t = 0; t < keys.length; t ++){
									if(joined.indexOf(keys[t]) < 0){
										missing = true;
										break;
									}
								}
								if(!missing && this_activity.listItems[2].checked == this_activity.records[rec].flagged){
									found = found + this_activity.records[rec].fileName + ",";
								}
							}
							if(found.equals("")){
								fadeMessage(UiResources.text(7), true, false);
								pauseForMessage();
								fadeMessage(UiResources.text(7), false, false);
								break;
							}
							showResultList(found, 5, 0);
						}
					}else if(this_activity.listItems[this_activity.listItems.length - 1].containsScrolled(this_activity.touchX, this_activity.touchY, 0f, -this_activity.scrollOffsets[0])){
						if(this_activity.screen == 3){
							slideScreen(this_activity.screen, 2);
						}
						if(this_activity.screen == 4){
							slideScreen(this_activity.screen, 1);
						}
					}else{
						for(int tmpkey = 0; tmpkey < this_activity.listItems.length; tmpkey ++){
							if(this_activity.listItems[tmpkey].containsScrolled(this_activity.touchX, this_activity.touchY, 0f, -this_activity.scrollOffsets[0])
									&& !this_activity.listItems[tmpkey].key.substring(0,1).equals("[")){
								if(!this_activity.listItems[tmpkey].checked){
									this_activity.listItems[tmpkey].checked = true;
									onTagSelected(tmpkey);
									break;
								}
								this_activity.listItems[tmpkey].checked = false;
							}
						}
					}
					this_activity.touchX = -1f;
					this_activity.touchY = -1f;
					break;
				case 5:
				case 7:
				case 10:
					{
						if(this_activity.touching){
							Canvas c1 = this.getHolder().lockCanvas();
							c1.save();
							drawScreen(c1, this_activity.screen);
							c1.restore();
							this.getHolder().unlockCanvasAndPost(c1);
							this_activity.touchEvent = true;
							continue;
						}
						if(this_activity.ignoreTouch){
							this_activity.touchEvent = false;
							this_activity.touchX = -1f;
							this_activity.touchY = -1f;
							this_activity.ignoreTouch = false;
							break;
						}
						// -1: nothing hit, -2: empty entry
						int hit = 0;
						while(true){
							if(hit >= this_activity.listItems.length){
								hit = -1;
								break;
							}
							if(this_activity.listItems[hit] == null
									|| !this_activity.listItems[hit].containsScrolled(this_activity.touchX, this_activity.touchY, 0f, -this_activity.scrollOffsets[0])){
								hit++;
								continue;
							}
							if(this_activity.listItems[hit].key.equals("")){
								hit = -2;
							}
							break;
						}
						int sel;
						if(this_activity.menuButtons[0].contains(this_activity.touchX, this_activity.touchY)){
							sel = -2;
						}else{
							if(this_activity.menuButtons[1].contains(this_activity.touchX, this_activity.touchY)){
								// menuButtons[1] and [2] scroll by UiResources.scrollStep and skip
								// the selection handling.
								scrollList(this_activity.listData, this_activity.screen, this_activity.listScroll + UiResources.scrollStep);
								break;
							}
							if(this_activity.menuButtons[2].contains(this_activity.touchX, this_activity.touchY)){
								scrollList(this_activity.listData, this_activity.screen, this_activity.listScroll - UiResources.scrollStep);
								break;
							}
							sel = hit;
						}
						if(sel == -2){
							if(this_activity.screen == 5){
								slideScreen(this_activity.screen, 4);
							}else if(this_activity.screen == 7){
								slideScreen(this_activity.screen, 0);
							}else if(this_activity.screen == 10){
								slideScreen(this_activity.screen, 9);
							}
						}
						if(sel >= 0){
							String path = Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+this_activity.listItems[sel].key;
							Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
							Paint paint = new Paint();
							paint.setAlpha(255);
							// The cross-fade raises alpha by 30 per frame. Frames at 0, 30 and so
							// on up to 240 are drawn, 9 in all. 270 would pass 255, so a final
							// fully opaque frame with the OK button follows.
							int alpha = 0;
							while(true){
								// fade the list out and the picture in
								Canvas c1 = this.getHolder().lockCanvas();
								c1.save();
								drawBackground(c1);
								drawDimmer(c1);
								paint.setAlpha(255 - alpha);
								// The last list item is never drawn during the fades, and only
								// items within the screen after scrolling are drawn.
								for(int ia = 0; ia < this_activity.listItems.length - 1; ia ++){
									if(this_activity.listItems[ia] != null && this_activity.listItems[ia].bottom + this_activity.scrollOffsets[0] > 0f
											&& this_activity.listItems[ia].top + this_activity.scrollOffsets[0] < this_activity.screenHeight){
										this_activity.listItems[ia].drawScrolled(c1, this_activity.theme, 0f, this_activity.scrollOffsets[0], paint);
									}
								}
								paint.setAlpha(alpha);
								c1.drawBitmap(bitmap, this_activity.screenWidth/2 - bitmap.getWidth()/2,
										this_activity.screenHeight/2 - bitmap.getHeight()/2, paint);
								c1.restore();
								this.getHolder().unlockCanvasAndPost(c1);
								int nextAlpha = alpha + 30;
								if(nextAlpha >= 255){
									TextButton ok_btn = new TextButton(this_activity.appContext, this_activity.screenWidth/2, this_activity.screenHeight*4/5, UiResources.text(9), 2, null,
											true, this_activity.screenWidth*6/20, false);
									Canvas c2 = this.getHolder().lockCanvas();
									drawBackground(c2);
									drawDimmer(c2);
									paint.setAlpha(255);
									c2.drawBitmap(bitmap, this_activity.screenWidth/2 - bitmap.getWidth()/2,
											this_activity.screenHeight/2 - bitmap.getHeight()/2, paint);
									ok_btn.draw(c2, this_activity.theme);
									this.getHolder().unlockCanvasAndPost(c2);
									this_activity.touchX = -1f;
									this_activity.touchY = -1f;
									// The wait ends on back or on a fresh touch that is still
									// down.
									do{
										this_activity.waitMillis(100);
									}while(!this_activity.backPressed && (!this_activity.touchEvent || !this_activity.touching));
									this_activity.touchEvent = false;
									this_activity.backPressed = false;
									// Any touch other than on OK fades back to the list. Back also
									// lands here.
									if(!ok_btn.contains(this_activity.touchX, this_activity.touchY)){
										// fade back to the list
										int backAlpha = 0;
										while(true){
											Canvas c3 = this.getHolder().lockCanvas();
											c3.save();
											drawBackground(c3);
											drawDimmer(c3);
											paint.setAlpha(backAlpha);
											for(int ia = 0; ia < this_activity.listItems.length - 1; ia ++){
												if(this_activity.listItems[ia] != null
														&& this_activity.listItems[ia].bottom + this_activity.scrollOffsets[0] > 0f
														&& this_activity.listItems[ia].top + this_activity.scrollOffsets[0] < this_activity.screenHeight){
													this_activity.listItems[ia].drawScrolled(c3, this_activity.theme, 0f, this_activity.scrollOffsets[0], paint);
												}
											}
											paint.setAlpha(255 - backAlpha);
											c3.drawBitmap(bitmap, this_activity.screenWidth/2 - bitmap.getWidth()/2,
													this_activity.screenHeight/2 - bitmap.getHeight()/2, paint);
											c3.restore();
											this.getHolder().unlockCanvasAndPost(c3);
											int nextBack = backAlpha + 30;
											if(nextBack >= 255){
												this_activity.touchEvent = false;
												break;
											}
											backAlpha = nextBack;
										}
									}else{
										// load the picture into the first free layer
										int slot = 1;
										int freeSlot;
										while(true){
											if(slot >= this_activity.layers.length){
												freeSlot = -1;
												break;
											}
											if(this_activity.layers[slot].fileName.equals("")){
												freeSlot = slot;
												break;
											}
											slot++;
										}
										if(freeSlot < 0){
											break;
										}
										this_activity.layers[0] = new DraggableImage(this_activity.appContext);
										if(sel < 0){
											slideScreen(this_activity.screen, 1);
											break;
										}
										this_activity.layers[freeSlot] = new DraggableImage(this_activity.appContext);
										// Orders above 1 shift down by one and the new layer takes
										// order layers.length, placing it on top. For example,
										// with 4 layers, orders 2,3,4 become 1,2,3 and the new
										// layer gets 4.
										for(int tmpkey = 0; tmpkey < this_activity.layers.length; tmpkey ++){
											if(this_activity.layers[tmpkey].order > 1){
												this_activity.layers[tmpkey].order--;
											}
											this_activity.layers[tmpkey].selected = false;
										}
										this_activity.layers[freeSlot].order = this_activity.layers.length;
										this_activity.currentLayer = freeSlot;
										this_activity.layers[freeSlot].selected = true;
										this_activity.layers[freeSlot].fileName = this_activity.listItems[sel].key;
										this_activity.layers[freeSlot].bitmap = bitmap;
										this_activity.layers[freeSlot].loaded = true;
										// The layer takes its record id, flag and a copy of the
										// tags from the record with the same file name. If no
										// record matches, these are left as the new layer has
										// them.
										int rec = 0;
										while(rec < this_activity.records.length){
											if(!this_activity.records[rec].fileName.equals(this_activity.layers[freeSlot].fileName)){
												rec++;
												continue;
											}
											this_activity.layers[freeSlot].recordId = this_activity.records[rec].recordId;
											this_activity.layers[freeSlot].flagged = this_activity.records[rec].flagged;
											this_activity.layers[freeSlot].tags = new String[this_activity.records[rec].tags.length];
											for(int t = 0; t < this_activity.layers[freeSlot].tags.length; t ++){
												this_activity.layers[freeSlot].tags[t] = this_activity.records[rec].tags[t];
											}
											break;
										}
										this_activity.currentLayer = freeSlot;
										// On screen 7 the opened file becomes the composite name,
										// so a later composite save offers to overwrite it.
										if(this_activity.screen == 7){
											this_activity.compositeFileName = this_activity.listItems[sel].key;
										}
										this_activity.updateLayers();
										slideScreen(this_activity.screen, 1);
									}
									this_activity.touchEvent = false;
									this_activity.touchX = -1f;
									this_activity.touchY = -1f;
									break;
								}
								alpha = nextAlpha;
							}
						}
						break;
					}
				case 8:
					if(!this_activity.touching){
						if(this_activity.menuButtons[0].contains(this_activity.touchX, this_activity.touchY)){
							UiResources.secondOption = false;
							this_activity.menuButtons[0].checked = true;
							this_activity.menuButtons[1].checked = false;
							this_activity.savePreferences();
							// Sliding to the same screen redraws it with the new checked states.
							slideScreen(this_activity.screen, this_activity.screen);
							break;
						}
						if(this_activity.menuButtons[1].contains(this_activity.touchX, this_activity.touchY)){
							UiResources.secondOption = true;
							this_activity.menuButtons[0].checked = false;
							this_activity.menuButtons[1].checked = true;
							this_activity.savePreferences();
							slideScreen(this_activity.screen, this_activity.screen);
							break;
						}
						// list scroll step
						if(this_activity.menuButtons[2].contains(this_activity.touchX, this_activity.touchY)){
							UiResources.scrollStep = 15;
							this_activity.savePreferences();
							break;
						}
						if(this_activity.menuButtons[3].contains(this_activity.touchX, this_activity.touchY)){
							UiResources.scrollStep = 50;
							this_activity.savePreferences();
							break;
						}
						if(this_activity.menuButtons[4].contains(this_activity.touchX, this_activity.touchY)){
							UiResources.scrollStep = 100;
							this_activity.savePreferences();
							break;
						}
						if(this_activity.menuButtons[5].contains(this_activity.touchX, this_activity.touchY)){
							UiResources.scrollStep = 200;
							this_activity.savePreferences();
							break;
						}
						if(this_activity.menuButtons[8].contains(this_activity.touchX, this_activity.touchY)){
							slideScreen(this_activity.screen, 0);
						}
					}
					break;
				case 9:
					// calendar
					if(this_activity.overlayView.getVisibility() != 0 && !this_activity.touching){
						if(this_activity.menuButtons[2].contains(this_activity.touchX, this_activity.touchY)){
							slideScreen(this_activity.screen, 0);
							break;
						}
						if(this_activity.menuButtons[0].contains(this_activity.touchX, this_activity.touchY)){
							// Months wrap between 12 and 1, carrying into the year.
							this_activity.calendarMonth++;
							if(this_activity.calendarMonth > 12){
								this_activity.calendarYear++;
								this_activity.calendarMonth -= 12;
							}
							this_activity.buildCalendar();
							this_activity.refreshCalendar();
							break;
						}
						if(this_activity.menuButtons[1].contains(this_activity.touchX, this_activity.touchY)){
							this_activity.calendarMonth--;
							if(this_activity.calendarMonth < 1){
								this_activity.calendarYear--;
								this_activity.calendarMonth += 12;
							}
							this_activity.buildCalendar();
							this_activity.refreshCalendar();
							break;
						}
						if(this_activity.menuButtons[3].contains(this_activity.touchX, this_activity.touchY)){
							if(this_activity.menuButtons[3].checked){
								this_activity.menuButtons[3].checked = false;
							}else{
								this_activity.menuButtons[3].checked = true;
							}
							this_activity.refreshCalendar();
							break;
						}
						if(this_activity.menuButtons[4].contains(this_activity.touchX, this_activity.touchY)){
							if(this_activity.menuButtons[4].checked){
								this_activity.menuButtons[4].checked = false;
							}else{
								this_activity.menuButtons[4].checked = true;
							}
							this_activity.refreshCalendar();
							break;
						}
						// The list index is used as the day of the month, and month and day are
						// zero-padded. For example, day 5 gives "d-05". Day taps are ignored while
						// menuButtons[4] is checked, and menuButtons[3] sets the flag value
						// searched for.
						for(int day = 0; day < this_activity.listItems.length; day ++){
							if(this_activity.listItems[day] != null && !this_activity.listItems[day].key.equals("")
									&& this_activity.listItems[day].contains(this_activity.touchX, this_activity.touchY) && !this_activity.menuButtons[4].checked){
								String[] dateKeys = new String[3];
								dateKeys[0] = "y-" + String.valueOf(this_activity.calendarYear);
								if(this_activity.calendarMonth < 10){
									dateKeys[1] = "m-0" + String.valueOf(this_activity.calendarMonth);
								}else{
									dateKeys[1] = "m-" + String.valueOf(this_activity.calendarMonth);
								}
								if(day < 10){
									dateKeys[2] = "d-0" + String.valueOf(day);
								}else{
									dateKeys[2] = "d-" + String.valueOf(day);
								}
								String found = "";
								for(int rec = 0; rec < this_activity.records.length; rec ++){
									String joined = "";
									for(int t = 0; t < this_activity.records[rec].tags.length; t ++){
										joined = joined + this_activity.records[rec].tags[t] + ",";
									}
									Boolean missing = false;
									for(int t = 0; t < dateKeys.length; t ++){
										if(joined.indexOf(dateKeys[t]) < 0){
											missing = true;
											break;
										}
									}
									if(!missing && this_activity.records[rec].flagged == this_activity.menuButtons[3].checked){
										found = found + this_activity.records[rec].fileName + ",";
									}
								}
								showResultList(found, 10, 0);
								break;
							}
						}
					}
					break;
				case 11:
					handleState();
					break;
				case 12:
					handleState();
					break;
				default:
					break;
				}
			}

			// Back returns each screen to its parent. Screen 0 asks whether to quit.
			if(this_activity.backPressed){
				this_activity.backPressed = false;

				if(this_activity.screen == 2){
					slideScreen(this_activity.screen, 1);
				}else if(this_activity.screen == 3){
					slideScreen(this_activity.screen, 2);
				}else if(this_activity.screen == 4){
					slideScreen(this_activity.screen, 1);
				}else if(this_activity.screen == 5){
					slideScreen(this_activity.screen, 4);
				}else if(this_activity.screen == 7){
					slideScreen(this_activity.screen, 1);
				}else if(this_activity.screen == 8){
					slideScreen(this_activity.screen, 0);
				}else if(this_activity.screen == 1){
					slideScreen(this_activity.screen, 0);
				}else if(this_activity.screen == 9){
					slideScreen(this_activity.screen, 0);
				}else if(this_activity.screen == 10){
					slideScreen(this_activity.screen, 9);
				}else if(this_activity.screen == 11){
					slideScreen(this_activity.screen, 0);
				}else if(this_activity.screen == 12){
					slideScreen(this_activity.screen, 0);
				}else if(this_activity.screen == 13){
					slideScreen(this_activity.screen, 0);
				}else if(this_activity.screen == 0){
					// ask whether to quit the app
					TextButton ok_btn = new TextButton(this_activity.appContext, this_activity.screenWidth/3, this_activity.screenHeight/2, UiResources.text(13), 2, null, true, this_activity.screenWidth*6/20, false);
					TextButton cx_btn = new TextButton(this_activity.appContext, this_activity.screenWidth*2/3, this_activity.screenHeight/2, UiResources.text(14), 2, null, true, this_activity.screenWidth*6/20, false);

					Canvas c1 = this.getHolder().lockCanvas();
					drawScreen(c1, this_activity.screen);

					drawDimmer(c1);

					Paint myPaint = new Paint();
					myPaint.setAntiAlias(true);
					myPaint.setARGB(255, 255, 255, 255);
					myPaint.setTextSize(this_activity.screenWidth/16);

					drawAlignedText(c1, UiResources.text(10), this_activity.screenWidth/2, this_activity.screenHeight/3, "center", myPaint);

					ok_btn.draw(c1, this_activity.theme);
					cx_btn.draw(c1, this_activity.theme);

					this.getHolder().unlockCanvasAndPost(c1);

					// The wait ends only on a released tap over either button.
					do{
						this_activity.waitMillis(100);
					}while(!this_activity.touchEvent || this_activity.touching
							|| !ok_btn.contains(this_activity.touchX, this_activity.touchY) && !cx_btn.contains(this_activity.touchX, this_activity.touchY));

					if(ok_btn.contains(this_activity.touchX, this_activity.touchY)){
						// th is cleared first so the loop cannot go on while the process exits.
						th = null;

						this_activity.finish();
						System.exit(0);
						return;
					}
					do{
						this_activity.waitMillis(100);
					}while(this_activity.touching);

					this_activity.touchEvent = false;

					this_activity.touchX = -1;
					this_activity.touchY = -1;
				}
			}

			// These buttons are only disabled here, never re-enabled, while the current layer has
			// no bitmap.
			switch(this_activity.screen){
			case 2:
				if(this_activity.layers[this_activity.currentLayer].bitmap == null){
					this_activity.menuButtons[7].enabled = false;
					this_activity.menuButtons[4].enabled = false;
					this_activity.menuButtons[1].enabled = false;
					this_activity.menuButtons[2].enabled = false;
				}
				break;
			default:
				break;
			}

			// While touching, pressed highlights follow the finger. Otherwise every pressed flag
			// is cleared.
			if(this_activity.touching){
				for(int ia = 0; ia < this_activity.menuButtons.length; ia ++){
					if(this_activity.menuButtons[ia] != null){
						if(!this_activity.menuButtons[ia].scrollable){
							this_activity.menuButtons[ia].trackPress(this_activity.touchX, this_activity.touchY);
						}else{
							this_activity.menuButtons[ia].trackPressScrolled(this_activity.touchX, this_activity.touchY, 0f, -1 * this_activity.scrollOffsets[0]);
						}
					}
				}

				for(int ia = 0; ia < this_activity.listItems.length; ia ++){
					if(this_activity.listItems[ia] != null){
						if(!this_activity.listItems[ia].scrollable){
							this_activity.listItems[ia].trackPress(this_activity.touchX, this_activity.touchY);
						}else{
							this_activity.listItems[ia].trackPressScrolled(this_activity.touchX, this_activity.touchY, 0f, -1 * this_activity.scrollOffsets[0]);
						}
					}
				}

				for(int ia = 0; ia < this_activity.subButtons.length; ia ++){
					if(this_activity.subButtons[ia] != null){
						if(!this_activity.subButtons[ia].scrollable){
							this_activity.subButtons[ia].trackPress(this_activity.touchX, this_activity.touchY);
						}else{
							this_activity.subButtons[ia].trackPressScrolled(this_activity.touchX, this_activity.touchY, 0f, -1 * this_activity.scrollOffsets[1]);
						}
					}
				}
			}else{
				for(int ia = 0; ia < this_activity.menuButtons.length; ia ++){
					if(this_activity.menuButtons[ia] != null){
						this_activity.menuButtons[ia].pressed = false;
					}
				}

				for(int ia = 0; ia < this_activity.listItems.length; ia ++){
					if(this_activity.listItems[ia] != null){
						this_activity.listItems[ia].pressed = false;
					}
				}

				for(int ia = 0; ia < this_activity.subButtons.length; ia ++){
					if(this_activity.subButtons[ia] != null){
						this_activity.subButtons[ia].pressed = false;
					}
				}
			}

			// One redraw per pass, then a short idle sleep.
			Canvas c = this.getHolder().lockCanvas();
			drawScreen(c, this_activity.screen);
			this.getHolder().unlockCanvasAndPost(c);
			sleepWhileIdle(20);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// keepAlive is reset on every new surface, so a later destroy quits unless it is set again
		// in the meantime.
		th = new Thread(this);
		this_activity.keepAlive = false;
		th.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// quit the app unless the surface is only being left for a while
		if(!this_activity.keepAlive){
			th = null;
			this_activity.finish();
			System.exit(0);
		}else{
			th = null;
		}
	}
}
