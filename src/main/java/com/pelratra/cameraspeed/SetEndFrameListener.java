/*
 * Makes the long-pressed gallery frame the end of the range from the popup, then closes the popup
 * and redraws the gallery.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

class SetEndFrameListener implements View.OnClickListener {
	final GIFCreatorFromFiles creator;

	SetEndFrameListener(GIFCreatorFromFiles instance, Animation a) {
		creator = instance;
		this.animation = a;
	}

	private final Animation animation;

	@Override
	public void onClick(View v) {
		creator.btnEnd.startAnimation(animation);
		creator.endIndex = creator.longPressPosition;
		// Pulls start back when the new end lies before it, keeping start <= end, e.g. start 5
		// with end set to 3 gives start 3.
		if (creator.longPressPosition < creator.startIndex)
			creator.startIndex = creator.longPressPosition;
		creator.popupWindow.dismiss();
		creator.longPressPosition = -1;
		((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();
	}

}
