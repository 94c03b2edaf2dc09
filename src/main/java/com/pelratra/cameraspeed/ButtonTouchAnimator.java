/*
 * Gives the four toolbar buttons a press effect: on touch-down, the touched button scales from 80%
 * to full size about its centre over 200 ms.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ButtonTouchAnimator implements View.OnTouchListener {

	final GIFCreatorFromBuffer owner;
	ButtonTouchAnimator(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false leaves the event unconsumed, so the button's click handling still runs.
		final boolean result = false;
		ScaleAnimation animation = new ScaleAnimation(
				0.8f, 1.0f, 0.8f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		// Views with other ids get no animation, though the animation object is still built on
		// every touch event.
		switch (v.getId()) {
		case R.id.BtnPreview:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				owner.previewButton.startAnimation(animation);
			}
			break;
			
		case R.id.BtnRotate:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				owner.rotateButton.startAnimation(animation);
			}
			break;
	
		case R.id.BtnSave:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				owner.saveButton.startAnimation(animation);
			}
			break;
		case R.id.BtnDirection:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				owner.directionButton.startAnimation(animation);
			}
			break;					
		}
		return result;
	}
}
