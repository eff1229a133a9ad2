/*
 * Works like NextPageClickListener in reverse: on screen 13 it steps back one page in the
 * thumbnail list or to the previous item in detail view; on other screens it only closes an open
 * search bar.
 */
package lorsara.net.img_edit_free;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {

	final Img_edit_freeActivity activity;

	PreviousPageClickListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		if (activity.screen != 13) {
			if (activity.searchOpen) {
				activity.toggleSearchBar();
			}
		} else {
			if (AmazonSearch.selectedItem < 0) {
				// thumbnail list
				if (AmazonSearch.page > 1) {
					if (!DecorationBitmaps.useEnglish) {
						activity.pageLabel.setText(String
								.valueOf(AmazonSearch.page - 1)
								+ "ページ");
					} else {
						activity.pageLabel
								.setText("Page " + (AmazonSearch.page - 1));
					}
					AmazonSearch.page--;
					AmazonSearch.pendingQuery = activity.searchEdit
							.getText().toString();
				}
			} else {
				// detail -> item change
				AmazonSearch.zoomScale = 1.0f;
				if (AmazonSearch.selectedItem > 0) {
					AmazonSearch.selectedItem--;
				} else {
					// Before index 0, the selection wraps to the last thumbnail.
					AmazonSearch.selectedItem = AmazonSearch.thumbnails.length - 1;
				}
			}
		}
	}

}
