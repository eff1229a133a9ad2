/*
 * Static Android context, resources, and screen and view sizes that other classes read directly.
 */
package lorsara.net.img_edit_free;

import android.content.Context;
import android.content.res.Resources;

public class AppGlobals {
	static Context context;
	static Resources resources;

	static int screenWidth;
	static int screenHeight;
	static int viewWidth;
	static int viewHeight;
}
