/*
 * Handles a choice in the page-number dialog built by PageSelectTouchListener. The list position
 * which is 0-based, so position 2 becomes page 3, which is written to the label and the shared
 * page field along with the current search text.
 */
package lorsara.net.img_edit_free;

import android.content.DialogInterface;

class PageSelectClickListener implements DialogInterface.OnClickListener {

	final PageSelectTouchListener touchListener;

	PageSelectClickListener(final PageSelectTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		int selectedPage = which + 1;
		AmazonSearch.pendingQuery = touchListener.activity.searchEdit
				.getText().toString();
		if (!DecorationBitmaps.useEnglish) {
			touchListener.activity.pageLabel.setText(String
					.valueOf(selectedPage) + "ページ");
		} else {
			touchListener.activity.pageLabel
					.setText("Page " + selectedPage);
		}
		AmazonSearch.page = selectedPage;
		AmazonSearch.pendingQuery = touchListener.activity.searchEdit
				.getText().toString();
	}
}
