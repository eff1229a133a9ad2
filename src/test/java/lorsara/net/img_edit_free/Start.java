/*
 * Runs the app under Robolectric as one test and feeds each line of the file named by the steps
 * property to Host.step, echoing it to host.log first. With no property, it takes a single shot
 * named top.
 */
package lorsara.net.img_edit_free;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher: starts the app on Robolectric and plays the steps file named by -Dsteps, one step
 * a line (tap X Y, drag X1 Y1 X2 Y2, back, type TEXT, choose N, pick FILE, wait MS, shot NAME).
 * Without a steps file it writes one shot of the top screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ScreenSurfaceShadow.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		String steps = System.getProperty("steps", "");
		if (steps.isEmpty()) {
			host.step("shot top");
			return;
		}
		for (String line : Files.readAllLines(Paths.get(steps))) {
			host.log.println("> " + line);
			host.step(line);
		}
	}
}
