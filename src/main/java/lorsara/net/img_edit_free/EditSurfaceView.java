package lorsara.net.img_edit_free;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Editing surface. Every frame is drawn by locking the holder's canvas and posting it back, and
 * the fill reports progress through that same surface on the calling thread.
 */
class EditSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	
	private Thread drawThread;
	/**
	 * All reads go through activity.activeSlot at the moment of use, so the slot must not change
	 * while a fill is running.
	 */
	final Img_edit_freeActivity activity;

	// Clears the pixels of the active layer whose color is within err of the color under the last touch,
	// sweeping outward from the touched point. Returns false when no color was found there.
	public Boolean floodFillSelect(int x, int y, double err)
	{
		// Two buffers of one entry per pixel are held for the whole call. A 1000 x 1000 layer
		// means 4 MB of ints plus a million Boolean references.
		int height = activity.fileSlots[activity.activeSlot].layer.getHeight();
		int width = activity.fileSlots[activity.activeSlot].layer.getWidth();
		int [] pixels = new int [width*height];
		// A Boolean array starts as nulls. The loop below must fill every entry before any read,
		// or unboxing a null throws.
		Boolean [] checked = new Boolean [width * height];
		float[] loc = {-1,-1};
		loc = activity.fileSlots[activity.activeSlot].toLocalCoords(x, y);
		// toLocalCoords gives coordinates in the slot's scaled space, and dividing by scale turns
		// them into bitmap pixels. Example: local (300,100) at scale 2 becomes pixel (150,50).
		loc[0] = loc[0]/activity.fileSlots[activity.activeSlot].scale;
		loc[1] = loc[1]/activity.fileSlots[activity.activeSlot].scale;

		// W and H hold the same values as width and height, so both pairs bound the same buffer.
		int W = activity.fileSlots[activity.activeSlot].layer.getWidth();
		int H = activity.fileSlots[activity.activeSlot].layer.getHeight();

		// The casts truncate toward zero, so 149.7 becomes column 149. The point must fall inside
		// the layer: no index built from xLoc and yLoc is range-checked, and an x past the edge
		// lands in a neighbouring row.
		int xLoc = (int)loc[0];
		int yLoc = (int)loc[1];

		// The pixels come back row-major with stride width, so pixel (x, y) is at x + y * width.
		// All index arithmetic below relies on this layout.
		activity.fileSlots[activity.activeSlot].layer.getPixels(pixels, 0, width, 0, 0, width, height);
		// pixels that are already transparent count as checked
		for(int i = 0; i < checked.length; i++)
			{
				// Only the exact value 0 counts as transparent. A fully transparent pixel that
				// still carries RGB bits is treated as opaque color by the checks below.
				if(pixels[i] == 0) {checked[i] = true;}
				else{checked[i] = false;}
			}

		int selectColor;

		// The reference color is read at touchLastX, touchLastY, not at x and y. The sweep starts
		// from x, y but compares every pixel with the color under the last touch.
		String colString = activity.fileSlots[activity.activeSlot].colorAt(activity.touchLastX, activity.touchLastY);
		double increment = width * height / 100;
		// A null result or the string "0" means there is no color to match. The method then
		// returns false without locking the surface or touching the layer.
		if(colString != null && !colString.equals(("0")))
			{
				// colorAt must return a decimal int string. Opaque ARGB colors are negative ints,
				// so a leading minus sign is expected, and any non-numeric text throws
				// NumberFormatException here.
				selectColor = Integer.valueOf(colString);
				// Only red, green and blue are compared. Alpha is ignored, so pixels that differ
				// only in transparency count as the same color.
				int selectR = Color.red(selectColor);
				int selectB = Color.blue(selectColor);
				int selectG = Color.green(selectColor);
				// lockCanvas returns null while the surface does not exist, so this needs a
				// created surface. The same frame is drawn twice so that both buffers of the
				// surface show the dimmed picture while the fill runs.
				Canvas c = getHolder().lockCanvas();
				// save and restore keep any transform or clip set by drawScreen from carrying into
				// drawDimmer and later frames.
				c.save();

				activity.fileSlots[activity.activeSlot].drawScreen(c, activity.screenInfo);
				this.drawDimmer(c);
				c.restore();
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				c.save();
				activity.fileSlots[activity.activeSlot].drawScreen(c, activity.screenInfo);
				this.drawDimmer(c);
				c.restore();
				getHolder().unlockCanvasAndPost(c);

				int R,G,B;
				int x1,y1;
				int index;

				// The start pixel is marked checked and cleared only if it matches. Its own color
				// can differ from the reference color, because the two are read at different
				// points.
				index = xLoc + yLoc * width;
				checked[index] = true;
				if(pixels[index] != 0)
					{
						R = Color.red(pixels[index]);
						G = Color.green(pixels[index]);
						B = Color.blue(pixels[index]);
						int eR = selectR - R;
						int eB = selectB - B;
						int eG = selectG - G;
						// Plain RGB distance, from 0 up to about 441.7 for black against white.
						// Example: selected (200,100,50) against pixel (203,96,50) gives
						// sqrt(9+16+0) = 5, so that pixel is cleared only when err is above 5.
						double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
						// The comparison is strict. err equal to the distance keeps the pixel, and
						// err of 0 or less clears nothing, since the distance is never negative.
						if(err > euclidianError)
							{
								pixels[index] = 0;
							}


					}

				c = getHolder().lockCanvas();
				// Each progress value is drawn before its sweep starts: 25 before the downward
				// sweep, 50 before the upward one, 75 before the rightward one and 100 before the
				// leftward one. Every value is drawn twice, for both surface buffers.
				this.drawProgressBar(c, 25);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 25);
				getHolder().unlockCanvasAndPost(c);

				// Downward sweep: walk the start column below the touch. From each row, spread
				// right and left, and from each of those columns spread down and up, with
				// horizontal runs at the deepest level. A run in any direction ends at the first
				// non-matching pixel.
				for(y1 = yLoc + 1; y1 < height; y1++)
					{
						index = xLoc + y1 * width;
						// Inside the sweeps a zero pixel ends a run only if it was transparent
						// before this call. Apart from the start pixel, checked is set once from
						// the original pixels and never for pixels cleared here, so a run passes
						// over pixels it has just cleared.
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else if(checked[index]){break;}
						for(x1 = xLoc + 1; x1 < W; x1++)
							{
								index = x1 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x1 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										// The innermost horizontal runs use a stricter stop: any
										// zero pixel ends them, whether it was transparent before
										// or was cleared earlier in this call.
										for(int x2 = x1 + 1; x2 < W; x2++)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x2 = x1 - 1; x2 >= 0; x2 --)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								// In this upward run a non-matching opaque pixel does not end the
								// run, because checked is false for every pixel that started
								// non-zero. Only a zero pixel stops it here.
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x1 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else if(checked[index]){break;}

											}
										else{break;}
										for(int x2 = x1 + 1; x2 < W; x2++)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x2 = x1 - 1; x2 >= 0; x2 --)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}
						for(int x2 = xLoc - 1; x2 >= 0; x2 --)
							{
								index = x2 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}


					}

				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 50);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 50);
				getHolder().unlockCanvasAndPost(c);
				// Upward sweep, the mirror of the downward sweep: the start column above the
				// touch, spreading sideways and then vertically at each row.
				for(y1 = yLoc - 1; y1 >= 0; y1--)
					{
						index = xLoc + y1 * width;
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else if(checked[index]){break;}
						for(int x2 = xLoc + 1; x2 < W; x2++)
							{
								index = x2 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}
						for(int x2 = xLoc - 1; x2 > 0; x2 --)
							{
								index = x2 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}


					}

				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 75);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 75);
				getHolder().unlockCanvasAndPost(c);
				// The last two sweeps run along the start row, rightward and then leftward. Any
				// zero pixel ends the row walk, including one cleared by the column sweeps, which
				// can reach this row.
				for(x1 = xLoc + 1; x1 < width; x1++)
					{
						index = yLoc * width + x1;
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else{break;}

						for(int y2 = yLoc + 1; y2 < height; y2++)
							{
								index = yLoc * width + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}

								else{break;}
								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
						for(int y2 = yLoc - 1; y2 >= 0; y2--)
							{
								index = yLoc * width  + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else{break;}

								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
					}

				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 100);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 100);
				getHolder().unlockCanvasAndPost(c);
				for(x1 = xLoc - 1; x1 >= 0; x1--)
					{
						index = yLoc * width + x1;
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else{break;}

						for(int y2 = yLoc + 1; y2 < height; y2++)
							{
								index = yLoc * width + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}

								else{break;}
								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
						for(int y2 = yLoc - 1; y2 >= 0; y2--)
							{
								index = yLoc * width  + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else{break;}

								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + yLoc * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
					}

				// All edits stay in the int buffer until this single write-back. setPixels needs
				// the layer to be a mutable bitmap.
				activity.fileSlots[activity.activeSlot].layer.setPixels(pixels, 0, width, 0, 0, width, height);

				// The layer object is replaced, not edited in place. Erosion runs before cropping,
				// so the crop measures the eroded content.
				activity.fileSlots[activity.activeSlot].layer = this.erodeEdges(activity.fileSlots[activity.activeSlot].layer);
				activity.fileSlots[activity.activeSlot].layer = this.cropToContent(-1, activity.fileSlots[activity.activeSlot].layer);
				// true means a color was found and the sweeps ran, even when no pixel matched and
				// nothing was cleared.
				return true;
			}
		return false;
	}

}
