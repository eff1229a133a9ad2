/*
 * Hides the soft keyboard when Enter goes down in the attached view, using the activity to reach
 * the input method service.
 */
package lorsara.net.img_edit_free;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardOnEnterListener implements View.OnKeyListener {

	final Img_edit_freeActivity activity;

	HideKeyboardOnEnterListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
		int action = event.getAction();
		// Only the key-down of Enter is consumed; its key-up and every other key return false so
		// normal handling continues.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager inputManager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view
						.getWindowToken(), 0);
				return true;
			}
		}
		return false;
	}
}
