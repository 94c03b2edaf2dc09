/*
 * Sets the long-pressed frame as the end of the range when the popup's end button is tapped, then
 * closes the popup and redraws the thumbnails.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

class SetEndFrameClickListener implements View.OnClickListener {
	final GIFCreatorFromBuffer owner;
	private final Animation animation;
	
	SetEndFrameClickListener(final GIFCreatorFromBuffer owner, final Animation animation) {
		this.owner = owner;
		this.animation = animation;
	}
	
	public void onClick(View view) {
		owner.endButton.startAnimation(animation);
		owner.endIndex = owner.longPressIndex;
		// Moves the start down when needed so that startIndex stays at or below endIndex: start 8
		// with frame 5 pressed gives start 5 and end 5.
		if (owner.longPressIndex < owner.startIndex) owner.startIndex = owner.longPressIndex;
		owner.startEndPopup.dismiss();
		owner.longPressIndex = -1;
		((BaseAdapter)owner.galleryAdapter).notifyDataSetChanged();
	}
}
