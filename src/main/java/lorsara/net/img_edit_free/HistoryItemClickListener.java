package lorsara.net.img_edit_free;

import android.content.DialogInterface;

/**
 * Puts the chosen history entry into the search field. The position given to onClick indexes
 * the same array that the dialog lists.
 */
class HistoryItemClickListener implements DialogInterface.OnClickListener {
	final HistoryTouchListener owner;
	private final String[] items;

	HistoryItemClickListener(final HistoryTouchListener owner, final String[] items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.searchEdit.setText(items[which]);
	}
}
