/*
 * A bitmap placed on the canvas by its center point and one uniform scale. Hit testing, pixel
 * picking, drawing and coordinate conversion all use the box centered on x and y. scaleBitmap
 * makes the scaled copy that pickColor, draw and toLocal measure, while updateHit computes the box
 * arithmetically. Of the flags, only selected is read here, by draw to outline the image.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class DraggableImage {
	// コンストラクタ
	public DraggableImage(AppGlobals globals) {
		// The image starts centered: x comes from the screen width and y from the view height.
		x = AppGlobals.screenWidth / 2;
		y = AppGlobals.viewHeight / 2;
		scale = 1;
	}

	String name = "";
	int x;
	int y;
	float scale = 1;
	String[] tags = new String[]{};
	Bitmap bitmap = null;
	Boolean selected = false;
	Boolean hit = false;
	Boolean dragging = false;
	int order = 0;
	Boolean locked = false;
	Boolean changed = false;
	Boolean loaded = false;
	int recordId = -1;

	/**
	 * Scales both axes by the same factor, with bilinear filtering when requested; e.g. a 200x100
	 * source at scale 0.5 gives 100x50.
	 */
	public static Bitmap scaleBitmap(final Bitmap src, final float scale, final Boolean bilinear, final AppGlobals globals) {
		Matrix matrix = new Matrix();

		int srcImageWidth = src.getWidth();
		int srcImageHeight = src.getHeight();

		matrix.postScale(scale, scale);

		return Bitmap.createBitmap(src, 0, 0, srcImageWidth, srcImageHeight, matrix, bilinear);
	}

	/**
	 * active false always clears hit. The edges count as inside.
	 */
	public Boolean updateHit(final float x, final float y, final Boolean active) {
		if(bitmap == null)
  		return false;
		// The box is the center plus or minus half the scaled size; e.g. x 300, width 200 and
		// scale 1.5 give left 150 and right 450.
		float left = this.x - bitmap.getWidth() * scale / 2;
		float top = this.y - bitmap.getHeight() * scale / 2;
		float right = this.x + bitmap.getWidth() * scale / 2;
		float bottom = this.y + bitmap.getHeight() * scale / 2;
		if(active && (left <= x && x <= right && top <= y && y <= bottom)) {
  		hit = true;
  	} else {
  		hit = false;
  	}
		return hit;
	}

	public String pickColor(final float x, final float y) {
		if(bitmap == null)
  		return null;
		// Measures the actual scaled bitmap, because its integer size is what getPixel indexes;
		// the right and bottom edges are excluded so the index stays inside it.
		Bitmap scaledBitmap = scaleBitmap(bitmap, scale, true, null);
		float halfWidth = scaledBitmap.getWidth() / 2;
		float halfHeight = scaledBitmap.getHeight() / 2;
		if(this.x - halfWidth > x || x >= this.x + halfWidth) {
			return null;
		}
		if(this.y - halfHeight > y || y >= this.y + halfHeight) {
			return null;
		}
		// The ARGB int is returned as decimal text, and it is negative for any opaque color
		// because alpha fills the top byte.
		return String.valueOf(scaledBitmap.getPixel((int)(x - (this.x - halfWidth)), (int)(y - (this.y - halfHeight))));
	}

	public void draw(final Canvas canvas, final AppGlobals globals) {
		if(bitmap == null)
  		return;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// A fresh scaled bitmap and Paint are made on every call.
		Bitmap scaledBitmap = scaleBitmap(bitmap, scale, true, globals);
		int halfWidth = scaledBitmap.getWidth() / 2;
		int halfHeight = scaledBitmap.getHeight() / 2;
		// The top-left corner is the center minus half the scaled size, with the halves truncated
		// to integers.
		canvas.drawBitmap(scaledBitmap, x - halfWidth, y - halfHeight, paint);
		// A half-transparent pink 2-pixel outline marks the selection.
		if(selected) {
			paint.setARGB(128, 255, 0, 128);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight, paint);
		}
	}

	/**
	 * The bitmap and the selection, drag and order state are not copied.
	 */
	public void copyFrom(DraggableImage image) {
		this.name = image.name;
		this.x = image.x;
		this.y = image.y;
		this.tags = new String[image.tags.length];
		this.scale = image.scale;
		this.locked = image.locked;
		for(int tagIndex = 0;tagIndex < image.tags.length; tagIndex++) {
			this.tags[tagIndex] = image.tags[tagIndex];
		}
	}

	public float[] toLocal(final float screenX, final float screenY)
	{
		if(bitmap == null)
  		return new float[]{ -1, -1 };
		Bitmap scaledBitmap = scaleBitmap(bitmap, scale, true, null);
		float halfWidth = scaledBitmap.getWidth() / 2;
		float halfHeight = scaledBitmap.getHeight() / 2;
		// Offsets from the scaled image's top-left corner, without a bounds check; e.g. center
		// (300,200), scaled size 100x50 and screen point (260,190) give (10,15).
		return new float[]{screenX - (this.x - halfWidth), screenY - (this.y - halfHeight)};
	}
}
