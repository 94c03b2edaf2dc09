/*
 * Makes the long-pressed gallery frame the start of the range from the popup, then closes the
 * popup and redraws the gallery.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

class SetStartFrameListener implements View.OnClickListener {
	final GIFCreatorFromFiles creator;

	SetStartFrameListener(GIFCreatorFromFiles instance, Animation a) {
		creator = instance;
		this.animation = a;
	}

	private final Animation animation;

	@Override
	public void onClick(View v) {
		creator.btnStart.startAnimation(animation);
		creator.startIndex = creator.longPressPosition;
		// Pushes end forward when the new start passes it, keeping start <= end, e.g. end 4 with
		// start set to 7 gives end 7.
		if (creator.longPressPosition > creator.endIndex)
			creator.endIndex = creator.longPressPosition;
		creator.popupWindow.dismiss();
		creator.longPressPosition = -1;
		((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();

	}

}
