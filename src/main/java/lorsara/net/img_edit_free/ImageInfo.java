/*
 * Plain data holder for one image's metadata, tags and bitmap.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;

public class ImageInfo {
	String author;
	String name;
	String url;
	String description;
	String[] tags;
	String category;
	Bitmap image;
}
