/*
 * Makes SurfaceView.getHolder return the single static Screen for every view. Drawing goes to
 * frame, and only unlockCanvasAndPost copies frame into shown, which snapshot copies out for
 * checks.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for the device's screen: every SurfaceView's holder draws into one screen-sized
 * bitmap, as the system's surface would.
 */
@Implements(SurfaceView.class)
public class ScreenSurfaceShadow extends ShadowSurfaceView {
	/**
	 * getHolder hands out whatever this holds, null included, and one holder serves all views.
	 */
	static Screen holder;

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** A holder whose canvas draws on a back buffer; unlockCanvasAndPost shows it. */
	static class Screen extends FakeSurfaceHolder {
		final Bitmap frame;
		final Bitmap shown;

		Screen(int width, int height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return new Canvas(frame);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Copies the whole frame and ignores which canvas was passed in.
			new Canvas(shown).drawBitmap(frame, 0, 0, null);
		}

		/**
		 * Synchronized with unlockCanvasAndPost, so a snapshot never sees a half-copied frame.
		 */
		synchronized Bitmap snapshot() {
			return shown.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
