/*
 * Touch handler that, on press, splits the comma-separated search history and lists the entries in
 * a cancelable dialog.
 */
package lorsara.net.img_edit_free;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

class HistoryTouchListener implements View.OnTouchListener {
	final Img_edit_freeActivity activity;

	HistoryTouchListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		switch(motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			final String[] list = AmazonSearch.searchHistory.split(",");
			new AlertDialog.Builder(activity.context)
									   .setTitle("履歴")
									   .setCancelable(true)
									   .setItems(list, new HistoryItemClickListener(this, list))
									   .show();
			break;
		}
		// Returns true for every action, so this view consumes the whole gesture.
		return true;
	}
}
