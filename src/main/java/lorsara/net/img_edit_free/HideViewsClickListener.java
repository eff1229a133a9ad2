/*
 * Click handler that hides the four memo editor views (info text, edit field, save and cancel
 * buttons) without storing the edited text.
 */
package lorsara.net.img_edit_free;

import android.view.View;

class HideViewsClickListener implements View.OnClickListener {
	final Img_edit_freeActivity activity;

	HideViewsClickListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.infoText.setVisibility(View.INVISIBLE);
		activity.startEdit.setVisibility(View.INVISIBLE);
		activity.saveButton.setVisibility(View.INVISIBLE);
		activity.cancelButton.setVisibility(View.INVISIBLE);
	}
}
