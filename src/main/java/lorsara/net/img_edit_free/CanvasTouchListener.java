/*
 * Touch handler for the canvas. On one screen state it opens the memo editor for the list item
 * under the finger. In other states it opens or closes the search bar.
 */
package lorsara.net.img_edit_free;

import android.view.MotionEvent;
import android.view.View;

class CanvasTouchListener implements View.OnTouchListener {
	final Img_edit_freeActivity activity;

	CanvasTouchListener(final Img_edit_freeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Items are scanned only while infoText is hidden, so a touch cannot replace an edit that
		// is already open.
		if(activity.screen == 9 && activity.pageButtons[4].highlighted
				&& activity.infoText.getVisibility() == View.INVISIBLE) {
  			// Index 0 is skipped, so list item i maps to memoLines[i] and dayOfMonth i, and the
  			// first enabled item containing the point wins.
  			for(int index = 1;index < activity.listItems.length; index++) {
  	  		if(activity.listItems[index].isInsideEnabled(event.getX(), event.getY())) {
  	  			activity.dayOfMonth = index;
  	  			activity.infoText.setText(String.valueOf(index));
  	        activity.startEdit.setText(activity.memoLines[index]);
  	      	activity.infoText.setVisibility(View.VISIBLE);
  		    	activity.startEdit.setVisibility(View.VISIBLE);
  		    	activity.saveButton.setVisibility(View.VISIBLE);
  		    	activity.cancelButton.setVisibility(View.VISIBLE);
  	  			// Only this path consumes the touch; every other path returns false.
  	  			return true;
  	  		}
  	  	}
	  } else if (activity.searchOpen && activity.screen != 13) {
	  	activity.toggleSearchBar();
	  } else if(activity.screen == 13 && !activity.searchOpen) {
	  	activity.toggleSearchBar();
	  }
		return false;
	}
}
