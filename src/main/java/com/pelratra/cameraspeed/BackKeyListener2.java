/*
 * Closes the frame popup on a Back key release and clears the long-pressed frame, so the gallery
 * redraws without its outline.
 */
package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

class BackKeyListener2 implements View.OnKeyListener {
	final GIFCreatorFromFiles creator;

	BackKeyListener2(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both the press and the release of Back are consumed, but only the release acts.
			handled = true;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				creator.popupWindow.dismiss();
				creator.longPressPosition = -1;
				((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();
			}
		}
		return handled;
	}
}
