/*
 * When screen is 13, moves forward one result page in the thumbnail list, or to the next item in
 * detail view; on other screens it only closes an open search bar.
 */
package lorsara.net.img_edit_free;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final Img_edit_freeActivity activity;

	NextPageClickListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		if (activity.screen != 13) {
			if (activity.searchOpen) {
				activity.toggleSearchBar();
			}
		} else {
			// A negative selectedItem means no item is open, so the thumbnail list is paging.
			if (AmazonSearch.selectedItem < 0) {
				// thumbnail list
				if (AmazonSearch.page < AmazonSearch.pageCount) {
					if (!DecorationBitmaps.useEnglish) {
						// The label gets the new number before page is bumped, so page 3 shows
						// "Page 4"; paging stops at pageCount.
						activity.pageLabel.setText(String
								.valueOf(AmazonSearch.page + 1)
								+ "ページ");
					} else {
						activity.pageLabel
								.setText("Page " + (AmazonSearch.page + 1));
					}
					AmazonSearch.page++;
					AmazonSearch.pendingQuery = activity.searchEdit
							.getText().toString();
				}
			} else {
				// detail -> item change
				AmazonSearch.zoomScale = 1.0f;
				if (AmazonSearch.selectedItem < (AmazonSearch.thumbnails.length - 1)) {
					AmazonSearch.selectedItem++;
				} else {
					// After the last thumbnail, the selection wraps to index 0.
					AmazonSearch.selectedItem = 0;
				}
			}
		}
	}

}
