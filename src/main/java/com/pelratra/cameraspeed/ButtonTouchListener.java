/*
 * Plays a brief scale-up animation on the save, rotate, preview or direction button when a finger
 * first touches it, and leaves the click itself to the normal click handling.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ButtonTouchListener implements View.OnTouchListener {
	final GIFCreatorFromFiles creator;

	ButtonTouchListener(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Grows from 80% to full size about the view's centre (pivot 0.5, 0.5 relative to itself)
		// over 200 ms; a fresh animation is built for every touch event, moves included.
		ScaleAnimation shrinkAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		shrinkAnim.setDuration(200);
		switch (v.getId()) {
		case R.id.BtnSave:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				creator.saveButton.startAnimation(shrinkAnim);
			}
			break;
		case R.id.BtnRotate:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				creator.btnRotate.startAnimation(shrinkAnim);
			}
			break;
		case R.id.BtnPreview:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				creator.btnPreview.startAnimation(shrinkAnim);
			}
			break;
		case R.id.BtnDirection:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				creator.btnDirection.startAnimation(shrinkAnim);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button still gets its pressed state
		// and its click.
		return false;
	}
}
