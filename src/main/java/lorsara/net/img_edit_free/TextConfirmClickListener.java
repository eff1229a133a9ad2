/*
 * Save handler for the memo editor. It stores the edited text in memoLines at dayOfMonth, persists
 * it with saveMemo, then hides the editor views and the soft keyboard. Finally it clears the
 * recorded touch point.
 */
package lorsara.net.img_edit_free;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextConfirmClickListener implements View.OnClickListener {

	final Img_edit_freeActivity activity;

	TextConfirmClickListener(final Img_edit_freeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// dayOfMonth must still hold the index set when the editor opened, and saveMemo runs after
		// this write so it sees the new text.
		activity.memoLines[activity.dayOfMonth] = activity.startEdit.getText().toString();
		activity.saveMemo();
		activity.infoText.setVisibility(View.INVISIBLE);
		activity.startEdit.setVisibility(View.INVISIBLE);
	  activity.saveButton.setVisibility(View.INVISIBLE);
	  activity.cancelButton.setVisibility(View.INVISIBLE);
      
 	  //キーボードを下げる
    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    // After the editor closes, the last touch point is reset to -1 and touchEvent is set.
    activity.touchX = -1;
    activity.touchY = -1;
    activity.touchEvent = true;
	}
}
