/*
 * Handles the Back key for the start/end frame popup: on key release it dismisses the popup,
 * clears the long-pressed frame and redraws the thumbnails.
 */
package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

class BackKeyListener implements View.OnKeyListener {

	final GIFCreatorFromBuffer owner;
	
	BackKeyListener(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				owner.startEndPopup.dismiss();
				owner.longPressIndex = -1;
				((BaseAdapter)owner.galleryAdapter).notifyDataSetChanged();
			}
			// Both press and release are consumed, so Back does not reach default handling.
			result = true;
		}
		return result;
	}
}
