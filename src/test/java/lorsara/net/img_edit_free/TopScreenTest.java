/*
 * Checks that starting the app leaves screen 0 and posts a frame to the shared Screen holder,
 * sampling two pixels of the posted snapshot.
 */
package lorsara.net.img_edit_free;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ScreenSurfaceShadow.class)
public class TopScreenTest {
	@Test
	public void startDrawsTheTopImage() {
		Host host = new Host();
		Bitmap shown = host.screen.snapshot();
		assertEquals(0, host.activity.screen);
		// The Japanese top image: its background, and the light box of the items area.
		assertEquals(Color.rgb(60, 30, 50), shown.getPixel(240, 400) | 0xff000000);
		assertEquals(Color.rgb(235, 225, 235), shown.getPixel(24, 224) | 0xff000000);
	}
}
