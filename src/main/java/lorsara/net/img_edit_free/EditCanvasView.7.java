package lorsara.net.img_edit_free;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class EditCanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	final Img_edit_freeActivity activity;

	public void drawBackdrop(Canvas canvas) {
		// Paint order matters: the border colour fills first, background1 sits at the top left,
		// background2 is aligned to the bottom edge, and human, when present, is centred on top.
		canvas.drawColor(DecorationBitmaps.borderColor);
		canvas.drawBitmap(DecorationBitmaps.background1, 0, 0, null);
		canvas.drawBitmap(DecorationBitmaps.background2, 0, activity.screenHeight - DecorationBitmaps.background2.getHeight(), null);
		if (DecorationBitmaps.human != null) {
			canvas.drawBitmap(DecorationBitmaps.human, activity.screenWidth / 2 - DecorationBitmaps.human.getWidth() / 2, activity.screenHeight / 2 - DecorationBitmaps.human.getHeight() / 2, null);
		}
	}

	public void pickImageFromGallery() {
		activity.isRunning = true;
		activity.intent = new Intent();
		activity.intent.setType("image/*");
		activity.intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(activity.intent, 0);
		activity.loadMenuPage(activity.screenMode);
		// Blocks the calling thread, polling once a second, until back is pressed.
		do {
			activity.sleep(1000);
		} while (!activity.backPressed);
	}

	public void drawControls(Canvas canvas) {
		canvas.save();
		// Exactly one of the two language buttons is highlighted. Buttons 2 to 5 match the page
		// sizes 15, 50, 100 and 200.
		if (!DecorationBitmaps.useJapanese) {
			activity.pageButtons[0].highlighted = true;
			activity.pageButtons[1].highlighted = false;
		}
		if (DecorationBitmaps.useJapanese) {
			activity.pageButtons[0].highlighted = false;
			activity.pageButtons[1].highlighted = true;
		}
		if (DecorationBitmaps.size == 15) {
			activity.pageButtons[2].highlighted = true;
		} else {
			activity.pageButtons[2].highlighted = false;
		}
		if (DecorationBitmaps.size == 50) {
			activity.pageButtons[3].highlighted = true;
		} else {
			activity.pageButtons[3].highlighted = false;
		}
		if (DecorationBitmaps.size == 100) {
			activity.pageButtons[4].highlighted = true;
		} else {
			activity.pageButtons[4].highlighted = false;
		}
		if (DecorationBitmaps.size == 200) {
			activity.pageButtons[5].highlighted = true;
		} else {
			activity.pageButtons[5].highlighted = false;
		}
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		drawBackdrop(canvas);
		
		canvas.restore();
	}
	
	public void resetTouchState() {
		// Waits in 50 ms steps until back is pressed or a finger has lifted (isPinching set,
		// isMoving cleared). Afterwards -1 marks the last touch point as unset.
		do {
			activity.sleep(50);
		} while (!activity.backPressed && (!activity.isPinching || activity.isMoving));
		activity.backPressed = false;
		activity.touchLastX = -1.0f;
		activity.touchLastY = -1.0f;
		activity.isPinching = false;
	}

	public void drawPageCounter(Canvas canvas) {
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		drawBackdrop(canvas);
		
		drawDimmer(canvas);
		
		drawItems(canvas);
		
		// page counter
		paint.setTextSize((int) (activity.screenWidth / 16));
		// The item count is the number of comma-separated entries in lastPath. With selectedIndex
		// 0, size 50 and 120 items the counter reads "1 - 50 (120)"; from selectedIndex 100 it
		// reads "101 - 120 (120)".
		int itemCount = activity.lastPath.split(",").length;
		if (activity.selectedIndex + DecorationBitmaps.size < itemCount) {
			drawAlignedText(canvas, String.valueOf(activity.selectedIndex + 1) + " - " + String.valueOf((activity.selectedIndex + DecorationBitmaps.size)) + " (" + String.valueOf(itemCount) + ")", activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 50, "center", paint);
		} else {
			drawAlignedText(canvas, String.valueOf(activity.selectedIndex + 1) + " - " + String.valueOf(itemCount) + " (" + String.valueOf(itemCount) + ")", activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 50, "center", paint);
		}
		
		canvas.restore();
	}
	
	public Bitmap renderCompositeImage() {
		// slot indices ordered by layer, unused entries stay -1
		int[] slotOrder = new int[activity.fileSlots.length];
		for (int i = 0; i < slotOrder.length; i++) {
			slotOrder[i] = -1;
		}
		int slotIndex = 0;
		// Flags run from 0 to fileSlots.length, so i goes one past the last index. Lower flags are
		// listed first and painted first, so higher layers end up on top. Slots whose flags fall
		// outside that range are never painted.
		for (int i = 0; i < activity.fileSlots.length + 1; i++) {
			for (int j = 0; j < activity.fileSlots.length; j++) {
				if (activity.fileSlots[j].bitmap != null) {
					if (activity.fileSlots[j].flags == i) {
						slotOrder[slotIndex] = j;
						slotIndex++;
					}
				}
			}
		}
		
		// bounding box of all slots, clipped to the screen
		int minX = activity.screenWidth;
		int minY = activity.screenHeight;
		int maxX = 0;
		int maxY = 0;
		for (int i = 0; i < activity.fileSlots.length; i++) {
			if (activity.fileSlots[i].bitmap != null) {
				Bitmap bitmap = activity.scaleBitmap(activity.fileSlots[i].bitmap, activity.fileSlots[i].scale, true);
				int xPos = activity.fileSlots[i].x - bitmap.getWidth() / 2;
				int yPos = activity.fileSlots[i].y - bitmap.getHeight() / 2;
				if (minX > xPos) minX = xPos;
				if (maxX < xPos + bitmap.getWidth()) maxX = xPos + bitmap.getWidth();
				if (minY > yPos) minY = yPos;
				if (maxY < yPos + bitmap.getHeight()) maxY = yPos + bitmap.getHeight();
			}
		}
		if (minX < 0) minX = 0;
		if (maxX < 0) maxX = 0;
		if (minY < 0) minY = 0;
		if (maxY < 0) maxY = 0;
		if (minX > activity.screenWidth) minX = activity.screenWidth;
		if (maxX > activity.screenWidth) maxX = activity.screenWidth;
		if (minY > activity.screenHeight) minY = activity.screenHeight;
		if (maxY > activity.screenHeight) maxY = activity.screenHeight;
			
		// Nothing lies on screen, or the box has zero width or height; callers get null instead of
		// a bitmap.
		if (minX == activity.screenWidth || minY == activity.screenHeight || maxX == 0 || maxY == 0 || minX == maxX || minY == maxY) {
			return null;
		}
		
		int imageWidth = maxX - minX;
		int imageHeight = maxY - minY;
		int[] pixels = new int[imageWidth * imageHeight];
		for (int i = 0; i < slotOrder.length; i++) {
			if (slotOrder[i] < 0) break;
			int slot = slotOrder[i];
			Bitmap bitmap = activity.scaleBitmap(activity.fileSlots[slot].bitmap, activity.fileSlots[slot].scale, true);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			int[] tempPixels = new int[width * height];
			bitmap.getPixels(tempPixels, 0, width, 0, 0, width, height);
			
			// Position of the slot's left and top edge inside the output image. For example,
			// x=100, width=50, minX=20 gives an edge at 75 and an offset of 55.
			int xOffset = activity.fileSlots[slot].x - width / 2 - minX;
			int yOffset = activity.fileSlots[slot].y - height / 2 - minY;
			int xStart = 0;
			if (activity.fileSlots[slot].x - width / 2 < minX) {
				xStart = minX - (activity.fileSlots[slot].x - width / 2);
			}
			int yStart = 0;
			if (activity.fileSlots[slot].y - height / 2 < minY) {
				yStart = minY - (activity.fileSlots[slot].y - height / 2);
			}
			int xEnd = width;
			// Cut the right side at maxX: with the left edge at 75, width 50 and maxX 110, xEnd is
			// 35.
			if (activity.fileSlots[slot].x - width / 2 + width > maxX) {
				xEnd = width - (activity.fileSlots[slot].x - width / 2 + width - maxX);
			}
			int yEnd = height;
			if (activity.fileSlots[slot].y - height / 2 + height > maxY) {
				yEnd = height - (activity.fileSlots[slot].y - height / 2 + height - maxY);
			}
			// copy only non-zero pixels so lower layers show through
			for (int y = yStart; y < yEnd; y++) {
				for (int x = xStart; x < xEnd; x++) {
					if (tempPixels[x + y * width] != 0) {
						pixels[xOffset + x + (yOffset + y) * imageWidth] = tempPixels[x + y * width];
					}
				}
			}
		}
		Bitmap previewCompositBase = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		previewCompositBase.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		return previewCompositBase;
	}
	
	public void drawSelection(Canvas canvas) {
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		drawBackdrop(canvas);
		
		// The active slot is marked selected before drawing, and only when it holds a bitmap.
		if (activity.fileSlots[activity.activeSlot].bitmap != null) {
			activity.fileSlots[activity.activeSlot].selected = true;
			activity.fileSlots[activity.activeSlot].draw(canvas, activity.screenInfo);
		}
		
		canvas.restore();
	}
	
	public void drawScene(Canvas canvas) {
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		drawBackdrop(canvas);
		
		drawDimmer(canvas);

		drawItems(canvas);

		canvas.restore();
	}
	
	public void drawItems(Canvas canvas) {
		for (int i = 0; i < activity.listItems.length; i++) {
			if (activity.listItems[i] != null) {
				// Only items whose vertical span overlaps the screen after scrolling are drawn.
				if (activity.listItems[i].bottom + activity.pageOffset[0] > 0 && activity.listItems[i].top + activity.pageOffset[0] < activity.screenHeight) {
					activity.listItems[i].drawAt(canvas, activity.settings, 0, activity.pageOffset[0], null);
				}
			}
		}
	}
	
	public void drawDimmer(Canvas canvas) {
		Paint paint = new Paint();
		// Alpha 128 gives a half-transparent black layer over the whole screen.
		paint.setARGB(128, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, activity.screenWidth, activity.screenHeight, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//test for a single touch down
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.touchDownX = event.getX();
			activity.touchDownY = event.getY();
			activity.touchLastX = activity.touchDownX;
			activity.touchLastY = activity.touchDownY;
			activity.isPinching = true;
			activity.isMoving = true;
			activity.moveCount = 0;
		
		// another finger down
		} else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == 0x105
				|| event.getAction() == 0x205) {
			// Only the first extra finger starts a pinch; moveCount records which finger is higher
			// (-1 or 1), and later fingers leave the saved start point alone.
			if (activity.moveCount == 0) {
				activity.rotation = event.getPointerId(0);
				activity.touchDownX = event.getX(0);
				activity.touchDownY = event.getY(0);
				activity.touchLastX = event.getX(0);
				activity.touchLastY = event.getY(0);
				
				// order of the two fingers vertically
				if (activity.touchDownY < event.getY(1)) {
					activity.moveCount = -1;
				} else {
					activity.moveCount = 1;
				}
				
				// Page buttons stay disabled for the whole pinch; the next ACTION_UP re-enables
				// them and skips the tap handling.
				activity.isLocked = true;
				for (int i = 0; i < activity.pageButtons.length; i++) {
					if (activity.pageButtons[i] != null) {
						activity.pageButtons[i].enabled = false;
					}
				}
			}
		
		// test for a single finger up
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.touchLastX = event.getX();
			activity.touchLastY = event.getY();
			activity.isPinching = true;
			activity.isMoving = false;
			activity.moveCount = 0;

			if (activity.isLocked) {
				for (int i = 0; i < activity.pageButtons.length; i++) {
					if (activity.pageButtons[i] != null) {
						activity.pageButtons[i].enabled = true;
					}
				}
				activity.isLocked = false;

			} else if (activity.screenMode == 1 && !activity.isDirty) {
				Boolean pageButtonHit = false;
				for (int i = 0; i < activity.pageButtons.length; i++) {
					if (activity.pageButtons[i] != null
							&& activity.pageButtons[i].containsPoint(event.getX(), event.getY())) {
						pageButtonHit = true;
						break;
					}
				}
				for (int i = 0; i < activity.subMenuItems.length; i++) {
					if (activity.subMenuItems[i] != null
							&& activity.subMenuItems[i].containsPoint(event.getX(), event.getY())) {
						pageButtonHit = true;
						break;
					}
				}
				if (!pageButtonHit && !activity.isEditing) {
					// find the topmost slot hit at this point
					activity.fileSlots[activity.activeSlot].selected = false;
					// activeSlot falls back to 0 when nothing is hit, but slot 0 is then left
					// unselected.
					activity.activeSlot = 0;
					// The search starts at level 1 and the comparison is strict, so only slots
					// with flags above 1 compete here; the highest level whose hit point has a
					// colour other than "0" wins. If none wins, the level stays 1 and a hit slot
					// at level 1 is taken below.
					int activeSlotLevel = 1;
					for (int i = 0; i < activity.fileSlots.length; i++) {
						if (activity.fileSlots[i].bitmap != null) {
							if (activeSlotLevel < activity.fileSlots[i].flags) {
								if (activity.fileSlots[i].updateHit(event.getX(), event.getY(), true)) {
									if (!activity.fileSlots[i].pickColor(event.getX(), event.getY()).equals("0")) {
										activeSlotLevel = activity.fileSlots[i].flags;
									}
								}
							}
						}
					}
					if (activeSlotLevel > 0) {
						for (int i = 0; i < activity.fileSlots.length; i++) {
							if (activity.fileSlots[i] != null) {
								if (activeSlotLevel == activity.fileSlots[i].flags) {
									if (activity.fileSlots[i].updateHit(event.getX(), event.getY(), true)) {
										// bring the hit slot to the top layer
										for (int j = 0; j < activity.fileSlots.length; j++) {
											if (activity.fileSlots[i] != null) {
												if (activity.fileSlots[j].flags > 1) {
													activity.fileSlots[j].flags--;
												}
											}
										}
										activity.fileSlots[i].flags = activity.fileSlots.length;
										activity.activeSlot = i;
										activity.fileSlots[i].selected = true;
										break;
									}
								}
							}
						}
					}
				}
				activity.isEditing = false;
				activity.touchLastX = event.getX();
				activity.touchLastY = event.getY();
			}
		
		// another finger up
		} else if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == 0x106
				|| event.getAction() == 0x206) {
			activity.touchLastX = event.getX();
			activity.touchLastY = event.getY();
			activity.isPinching = true;
			activity.isMoving = false;
			activity.moveCount = 0;
		
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			activity.isPinching = true;

			// Moving more than 9 px marks this touch as editing, so the following finger up does
			// not change the selection.
			if (Math.abs(activity.touchLastX - event.getX(0)) > 9f
					|| Math.abs(activity.touchLastY - event.getY(0)) > 9f) {
				activity.isEditing = true;
			}
			activity.touchLastX = event.getX(0);
			activity.touchLastY = event.getY(0);

			if (activity.screenMode == 2 || activity.screenMode == 1) {
				// two-finger scaling of the active slot
				if (activity.moveCount != 0) {
					activity.touchLastX = event.getX(0);
					activity.touchLastY = event.getY(0);
					float size = 0;
					if (activity.touchDownY < event.getY(1)) {
						size += -(activity.touchLastY - activity.touchDownY);
					} else {
						size += activity.touchLastY - activity.touchDownY;
					}
					if (activity.touchDownX < event.getX(1)) {
						size += -(activity.touchLastX - activity.touchDownX);
					} else {
						size += activity.touchLastX - activity.touchDownX;
					}
					// The change grows with the current scale: on a 1000 px tall screen a 100 px
					// spread at scale 1 adds 0.1 * 2, giving 1.2. The result is clamped to
					// 0.01..5.
					activity.fileSlots[activity.activeSlot].scale += size / activity.screenHeight
							* (activity.fileSlots[activity.activeSlot].scale + 1);
					if (activity.fileSlots[activity.activeSlot].scale < 0.01) {
						activity.fileSlots[activity.activeSlot].scale = 0.01f;
					}
					if (activity.fileSlots[activity.activeSlot].scale > 5) {
						activity.fileSlots[activity.activeSlot].scale = 5;
					}
					// Moving the start point to the current point makes each move add only the new
					// delta.
					activity.touchDownX = activity.touchLastX;
					activity.touchDownY = activity.touchLastY;
				}
			} else if (activity.screenMode == 3 || activity.screenMode == 4) {
				activity.pageOffset[0] += activity.touchLastY - activity.touchDownY;
				activity.touchDownX = activity.touchLastX;
				activity.touchDownY = activity.touchLastY;
				if (activity.pageOffset[0] > 0) {
					activity.pageOffset[0] = 0;
				} else {
					// With 14 items or fewer the list is pinned at 0. Otherwise scrolling stops
					// when the last item's bottom reaches 20/21 of the screen height.
					if (activity.listItems.length > 14) {
						if (activity.pageOffset[0] < -activity.listItems[activity.listItems.length - 1].bottom + activity.screenHeight * 20 / 21)
							activity.pageOffset[0] = -activity.listItems[activity.listItems.length - 1].bottom + activity.screenHeight * 20 / 21;
					} else activity.pageOffset[0] = 0;
				}
			} else if (activity.screenMode == 5 || activity.screenMode == 7 || activity.screenMode == 10) {
				activity.pageOffset[0] += activity.touchLastY - activity.touchDownY;
				activity.touchDownX = activity.touchLastX;
				activity.touchDownY = activity.touchLastY;
				if (activity.pageOffset[0] > 0) {
					activity.pageOffset[0] = 0;
				} else {
					// These modes stop at the second-to-last item, at 9/10 of the screen height,
					// and pin the list at 0 with 15 items or fewer.
					if (activity.listItems.length > 15) {
						if (activity.pageOffset[0] < -activity.listItems[activity.listItems.length - 2].bottom + activity.screenHeight * 9 / 10) {
							activity.pageOffset[0] = -activity.listItems[activity.listItems.length - 2].bottom + activity.screenHeight * 9 / 10;
						}
					} else activity.pageOffset[0] = 0;
				}
			} else if (activity.screenMode == 13) {
				if (AmazonSearch.thumbnails != null) {
					if (AmazonSearch.selectedItem > -1) {
						// A horizontal drag zooms the selected thumbnail, 1.0 per 100 px, kept
						// within 1..3.
						AmazonSearch.zoomScale += (activity.touchLastX - activity.touchDownX) / 100f;
						if (AmazonSearch.zoomScale > 3f) AmazonSearch.zoomScale = 3f;
						else if (AmazonSearch.zoomScale < 1f) AmazonSearch.zoomScale = 1f;
					}
					activity.pageOffset[0] += activity.touchLastY - activity.touchDownY;
					activity.touchDownX = activity.touchLastX;
					activity.touchDownY = activity.touchLastY;
					if (activity.pageOffset[0] > 0) {
						activity.pageOffset[0] = 0;
					} else {
						if (AmazonSearch.thumbnails[0][0] != null) {
							if (activity.pageOffset[0] < -AmazonSearch.thumbnails[0][0].getHeight() * 4 - AmazonSearch.thumbnails[0][0].getWidth()) activity.pageOffset[0] = -AmazonSearch.thumbnails[0][0].getHeight() * 4 - AmazonSearch.thumbnails[0][0].getWidth();
						}
					}
				}
			}
		}
		
		return true;
	}
}
