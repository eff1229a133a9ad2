/*
 * On a touch-down on screen 13, closes the open item detail if one is selected, or else shows a
 * dialog listing pages 1 to pageCount whose choice is applied by PageSelectClickListener; on other
 * screens it only closes an open search bar.
 */
package lorsara.net.img_edit_free;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

class PageSelectTouchListener implements View.OnTouchListener {

	final Img_edit_freeActivity activity;

	PageSelectTouchListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		final int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (activity.screen != 13) {
				if (activity.searchOpen) {
					activity.toggleSearchBar();
				}
			} else {
					if (AmazonSearch.selectedItem >= 0) {
						// cancel item selection
						AmazonSearch.selectedItem = -1;
					} else {
						// page specify
						String[] items = new String[AmazonSearch.pageCount];
						// Entry i reads i+1, matching the +1 that PageSelectClickListener applies.
						for (int i = 0; i < items.length; i++) {
							items[i] = String.valueOf(i + 1);
						}
						AlertDialog.Builder ad = new AlertDialog.Builder(
								activity.context);
						ad.setTitle("ページ指定");
						ad.setCancelable(true);
						ad.setItems(items,
								new PageSelectClickListener(this));
						ad.show();
					}
			}
		}
		return true;
	}
}
