/*
 * Sets the long-pressed frame as the start of the range when the popup's start button is tapped,
 * then closes the popup and redraws the thumbnails.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

class SetStartFrameClickListener implements View.OnClickListener {
	final GIFCreatorFromBuffer owner;
	private final Animation animation;
	
	SetStartFrameClickListener(final GIFCreatorFromBuffer owner, final Animation animation) {
		this.owner = owner;
		this.animation = animation;
	}
	
	public void onClick(View view) {
		owner.startButton.startAnimation(animation);
		owner.startIndex = owner.longPressIndex;
		// Moves the end up when needed so that endIndex stays at or above startIndex: end 4 with
		// frame 7 pressed gives start 7 and end 7.
		if (owner.longPressIndex > owner.endIndex) owner.endIndex = owner.longPressIndex;
		owner.startEndPopup.dismiss();
		owner.longPressIndex = -1;
		((BaseAdapter)owner.galleryAdapter).notifyDataSetChanged();	
	}
}
