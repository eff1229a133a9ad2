/*
 * A rectangular on-screen button that lays itself out from a center point and its label, and
 * hit-tests touch points against that box. It draws in one of three styles: its own bitmap, a
 * decoration picked by state from DecorationBitmaps, or a filled and outlined rectangle. The flags
 * enabled, highlighted, hovered and visible select its colors and images, and the update methods
 * set hovered from the pointer. The offset variants test and draw the same box shifted, and drawAt
 * also accepts a caller's Paint.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

public class TextButton {
	/**
	 * Bounds in canvas pixels, set once by the constructor; every hit test counts the edges as
	 * inside.
	 */
	float top = 0;
	float bottom = 0;
	float left = 0;
	float right = 0;
	float margin = 0;
	Paint paint = new Paint();
	/**
	 * Optional background: null means the default grey in plain style and no background in the
	 * image styles.
	 */
	Paint fillPaint = null;
	/**
	 * When positive and image is null, this is a row of decorationGrid; its columns 0 to 3 are
	 * used for enabled, highlighted, hovered and disabled.
	 */
	int imageIndex = 0;
	String text = "";
	String key = "";
	MediaPlayer mediaPlayer = null;
	Boolean enabled = true;
	Boolean highlighted = false;
	Boolean hovered = false;
	Boolean selectable = false;
	Boolean visible = true;

	Bitmap image = null;
	/**
	 * The baseline y given to the constructor, from which top and bottom are derived.
	 */
	float y = 0;
	float anchorX = 0;
	float anchorY = 0;
	int level = 0;

	/**
	 * A null globals gives a hidden, disabled button with zero bounds; otherwise the bounds come
	 * from the font metrics at the text size finally set.
	 */
	TextButton(AppGlobals globals, final int x, final int y, String text, int imageIndex, Bitmap image, final Boolean enabled, final int width, final Boolean selectable) {
		super();
		if(globals == null) {
			this.visible = false;
			this.enabled = false;
			return;
		}

		if(image != null) {
			this.image = image;
		}
		this.y = y;
		this.imageIndex = imageIndex;
		this.selectable = selectable;
		this.enabled = enabled;

		paint.setAntiAlias(true);
		if(AppGlobals.viewWidth * 3 / 2 > AppGlobals.viewHeight) {
			paint.setTextSize(AppGlobals.viewHeight / 30);
		} else {
			paint.setTextSize(AppGlobals.viewWidth / 20);
		}
		paint.setTextSize(AppGlobals.viewHeight / 30);

		this.text = text;
		this.key = text;

		// The height is the font's top-to-bottom extent plus one extra bottom; e.g. top -28,
		// bottom 8 and baseline 500 give top 464 and bottom 516.
		final Paint.FontMetrics metrics = paint.getFontMetrics();
		final int textWidth = measureText(this.text, paint);
		top = (int)metrics.top + y - (int)metrics.bottom;
		bottom = (int)metrics.bottom + y + (int)metrics.bottom;
		// A positive width fixes the box around x, halved with integer division. Otherwise the box
		// is the text width plus half the box height on each side; e.g. text 100 and height 52
		// give left x - 76.
		if(width > 0) {
			left = x - width / 2;
			right = x + width / 2;
		} else {
			left = x - textWidth / 2 - (bottom - top) / 2;
			right = x + textWidth / 2 + (bottom - top) / 2;
		}
	}

	// テキスト表示幅の取得
  public int measureText(final String text, final Paint paint)
  {
	  if(text == "") return 0;
	  int   width = 0;
	  final float[]  widths = new float[text.length()];
	  // Sums the advance of each character; each += truncates the running total to int, so the
	  // result can fall a few pixels below the float width.
	  final int count = paint.getTextWidths(text, widths);//テキストの各文字の幅を取得する
	  for (int i = 0; i < count; i++) {
		  width += widths[i];
	  }
	  return width;
  }

	/**
	 * Requires both enabled and visible, while isInsideEnabled and containsOffsetPoint check only
	 * enabled.
	 */
	public Boolean containsPoint(final float x, final float y) {
		if((left <= x && x <= right && top <= y && y <= bottom)) {
			if(enabled && visible) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The point is moved by the offset, which is the same as moving the box by minus the offset;
	 * e.g. left 100 and offsetX 20 make x 80 the leftmost hit.
	 */
	public Boolean containsOffsetPoint(final float x, final float y, final float offsetX, final float offsetY) {
		if((left <= x + offsetX && x + offsetX <= right && top <= y + offsetY && y + offsetY <= bottom)) {
			if(enabled) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public void draw(final Canvas canvas, final DecorationBitmaps decorations) {
		if(!visible)
			return;

		final float buttonCenterY = (bottom - top) / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Its own bitmap takes precedence over imageIndex and is centered in the box.
		if(image != null) {
			// fillPaint is used with its own style here, not forced to fill.
			if(fillPaint != null) canvas.drawRect(left, top, right, bottom, fillPaint);
			canvas.drawBitmap(image, left + (right - left) / 2 - image.getWidth() / 2,
					top + (bottom - top) / 2 + -image.getHeight() / 2, paint);
		}
		else if(imageIndex > 0) {
			// Only the color of fillPaint is taken here, and the style is forced to fill.
			if(fillPaint != null) {
				paint.setColor(fillPaint.getColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(left, top, right, bottom, paint);
			}
			paint.setAlpha(0xff);
			Bitmap decoration = null;
			// Decoration priority is hovered, then highlighted, then enabled, then disabled; a
			// null cell draws no image.
			if(hovered) {
				decoration = decorations.decorationGrid[imageIndex][2];
			} else if(highlighted) {
				decoration = decorations.decorationGrid[imageIndex][1];
			} else if(enabled) {
				decoration = decorations.decorationGrid[imageIndex][0];
			} else {
				decoration = decorations.decorationGrid[imageIndex][3];
			}
			if(decoration != null) {
				canvas.drawBitmap(decoration, left + (right - left) / 2 - decoration.getWidth() / 2,
						top + (bottom - top) / 2 - decoration.getHeight() / 2, paint);
			}
		} else {
			// The plain-style fill goes by priority: disabled, highlighted, default grey when
			// there is no fillPaint, else fillPaint's color. A 2-pixel outline follows, colored by
			// hover (only when enabled), highlight, or white.
			if(!enabled) {
				paint.setARGB(192, 128, 92, 92);
			} else if(highlighted) {
				paint.setARGB(192, 255, 128, 255);
			} else if(fillPaint == null) {
				paint.setARGB(128, 128, 128, 128);
			} else {
				paint.setColor(fillPaint.getColor());
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(left, top, right, bottom, paint);
			if(hovered && enabled) {
				paint.setARGB(196, 255, 0, 255);
			} else if(highlighted) {
				paint.setARGB(196, 255, 255, 0);
			} else {
				paint.setARGB(196, 255, 255, 255);
			}
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		// The label paint is a field kept between calls, so its color is reset on every draw.
		if(enabled)
			this.paint.setARGB(255, 255, 255, 255);
		else
			this.paint.setARGB(255, 160, 160, 160);
		final Paint.FontMetrics metrics = this.paint.getFontMetrics();
		// The label is centered horizontally, with its baseline 11/6 of the font bottom above the
		// box bottom; e.g. box bottom 516 and font bottom 8 give about 501.3.
		canvas.drawText(this.text, left + (right - left) / 2 - this.measureText(this.text, this.paint) / 2,
				bottom - metrics.bottom * 11 / 6, this.paint);
	}

	/**
	 * Like draw, but every shape moves by the offset. A non-null paint becomes drawPaint itself,
	 * so most color and style settings are skipped in favor of the caller's.
	 */
	public void drawAt(final Canvas canvas, final DecorationBitmaps decorations, final float offsetX, final float offsetY, final Paint paint) {
		if(!visible)
			return;

		final float buttonCenterY = (bottom - top) / 2;
		Paint drawPaint = new Paint();
		// drawPaint is then the caller's own object, so the fill color set for decoration buttons
		// and the highlighted outline color are written into it.
		if(paint != null)
			drawPaint = paint;
		else
			drawPaint.setAntiAlias(true);
		if(image != null) {
			if(fillPaint != null) canvas.drawRect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, fillPaint);
			if(paint == null)
				drawPaint.setARGB(255, 255, 255, 255);
			canvas.drawBitmap(image, left + (right - left) / 2 - image.getWidth() / 2 + offsetX,
					top + (bottom - top) / 2 - image.getHeight() / 2 + offsetY, drawPaint);
		}
		else if(imageIndex > 0) {
			if(fillPaint != null) {
				drawPaint.setColor(fillPaint.getColor());
				drawPaint.setStyle(Paint.Style.FILL);
				if(paint != null)
					drawPaint.setAlpha(paint.getAlpha());
				canvas.drawRect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, drawPaint);
			}
			if(paint == null)
				drawPaint.setAlpha(0xff);
			Bitmap decoration = null;
			if(hovered) {
				decoration = decorations.decorationGrid[imageIndex][2];
			} else if(highlighted) {
				decoration = decorations.decorationGrid[imageIndex][1];
			} else if(enabled) {
				decoration = decorations.decorationGrid[imageIndex][0];
			} else {
				decoration = decorations.decorationGrid[imageIndex][3];
			}
			if(decoration != null) {
				canvas.drawBitmap(decoration, left + (right - left) / 2 - decoration.getWidth() / 2 + offsetX,
						top + (bottom - top) / 2 - decoration.getHeight() / 2 + offsetY, drawPaint);
			}
			// Decoration buttons draw their label here and return early, so the 'c' and 'p' label
			// filter below never applies to them.
			if(enabled)
				this.paint.setARGB(255, 255, 255, 255);
			else
				this.paint.setARGB(255, 160, 160, 160);
			final Paint.FontMetrics metrics = this.paint.getFontMetrics();
			canvas.drawText(this.text, left + (right - left) / 2 - this.measureText(this.text, this.paint) / 2 + offsetX,
				bottom - metrics.bottom * 11 / 6 + offsetY, this.paint);
			return;
		} else {
			if(!enabled) {
				if(paint == null)
					drawPaint.setARGB(192, 128, 92, 92);
			} else if(highlighted) {
				if(paint == null)
					drawPaint.setARGB(192, 255, 128, 255);
			} else if(fillPaint == null) {
				if(paint == null)
					drawPaint.setARGB(128, 128, 128, 128);
			} else {
				if(paint == null)
					drawPaint.setColor(fillPaint.getColor());
			}
			if(paint == null)
				drawPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, drawPaint);
			if(hovered && enabled) {
				if(paint == null)
					drawPaint.setARGB(196, 255, 0, 255);
			} else if(highlighted) {
				// This outline color is set even when the caller supplied the paint.
				drawPaint.setARGB(196, 255, 255, 0);
			} else {
				// Without a caller's paint, the outline for a plain, unhovered, unhighlighted
				// button has alpha 0 and does not show, unlike the white outline in draw.
				if(paint == null)
					drawPaint.setARGB(0, 255, 255, 255);
			}
			if(paint == null)
				drawPaint.setStrokeWidth(2);
			if(paint == null)
				drawPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, drawPaint);
		}
		// Disabled text is grey, as in draw.
		if(enabled)
			this.paint.setARGB(255, 255, 255, 255);
		else
			this.paint.setARGB(255, 160, 160, 160);
		final Paint.FontMetrics metrics = this.paint.getFontMetrics();
		// Labels starting with "c" or "p" are not drawn here; an empty label passes the check and
		// draws nothing visible.
		String header = "";
		if(!this.text.equals("")) {
			header = this.text.substring(0, 1);
		}
		if(!header.equals("c") && !header.equals("p")) {
			canvas.drawText(this.text, left + (right - left) / 2 - this.measureText(this.text, this.paint) / 2 + offsetX,
				bottom - metrics.bottom * 11 / 6 + offsetY, this.paint);
		}
	}

	/**
	 * The same test as containsPoint, except that visible is ignored.
	 */
	public Boolean isInsideEnabled(final float x, final float y) {
		if((left <= x && x <= right && top <= y && y <= bottom)) {
			if(enabled) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Uses the same offset convention as containsOffsetPoint; a disabled button is never hovered,
	 * which keeps draw from using the hover colors on it.
	 */
	public Boolean updateHoverOffset(final float x, final float y, final float offsetX, final float offsetY) {
		if((left <= x + offsetX && x + offsetX <= right && top <= y + offsetY && y + offsetY <= bottom)) {
			if(enabled) {
				hovered = true;
			} else {
				hovered = false;
			}
		} else {
			hovered = false;
		}
		return hovered;
	}

	/**
	 * Ignores visible, so a hidden button under the pointer can still become hovered.
	 */
	public Boolean updateHover(final float x, final float y) {
		if((left <= x && x <= right && top <= y && y <= bottom)) {
			if(enabled) {
				hovered = true;
			} else {
				hovered = false;
			}
		} else {
			hovered = false;
		}
		return hovered;
	}
}
