/*
 * On screen 13, closes any open item, returns the list to page 1 and refills pendingQuery from the
 * search box; on other screens it only closes an open search bar.
 */
package lorsara.net.img_edit_free;

import android.view.View;

class ResetPageClickListener implements View.OnClickListener {

	final Img_edit_freeActivity activity;

	ResetPageClickListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		if (activity.screen != 13) {
			if (activity.searchOpen) {
				activity.toggleSearchBar();
			}
		} else {
			// page reset
			AmazonSearch.selectedItem = -1;
			if (!DecorationBitmaps.useEnglish) {
				activity.pageLabel.setText("1ページ");
			} else {
				activity.pageLabel.setText("Page 1");
			}
			AmazonSearch.page = 1;
			AmazonSearch.pendingQuery = activity.searchEdit
					.getText().toString();
		}
	}

}
