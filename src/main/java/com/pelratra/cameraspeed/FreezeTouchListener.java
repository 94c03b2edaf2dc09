/*
 * Gives the freeze viewer's buttons press feedback. On touch down the touched button plays a quick
 * scale from 80% to full size, combined with a fixed rotation that matches the current
 * orientation. The listener always returns false, so the touch still reaches the button's click
 * handling.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

class FreezeTouchListener implements View.OnTouchListener {
	final FreezeViewer viewer;
	
	FreezeTouchListener(FreezeViewer target){
		this.viewer = target;
	}
	
	@SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		int rotationCenterType = Animation.RELATIVE_TO_SELF;
		float rotationCenter = 0.5f;
		float fromHorizontalScale = 0.80f;
		float toHorizontalScale = 1.0f;
		float fromVerticalScale = 0.80f;
		float toVerticalScale = 1.0f;
		float scalePivotX = 0.5f;
		float scalePivotY = 0.5f;
		int scalePivotXType = Animation.RELATIVE_TO_SELF;
		int scalePivotYType = Animation.RELATIVE_TO_SELF;		
		
		// The set is built on every touch event, but only ACTION_DOWN starts it. The false
		// argument lets each child keep its own interpolator.
		AnimationSet animations = new AnimationSet(false);
		Animation scaleAnim = new ScaleAnimation(fromHorizontalScale, toHorizontalScale, fromVerticalScale, toVerticalScale, 
			scalePivotXType, scalePivotX, scalePivotYType, scalePivotY);
		// The scale does not hold its end state, while the set's fill-after keeps the rotation
		// applied after it ends.
		scaleAnim.setFillAfter(false);
		scaleAnim.setDuration(200);
		Animation rotation;
		// A zero-duration rotation held by fill-after keeps buttons turned 90 degrees while
		// the orientation is 0 (landscape).
		if (viewer.orientation == 0) { 
			rotation = new RotateAnimation(90, 90, rotationCenterType, rotationCenter, rotationCenterType, rotationCenter);
		} else {
			rotation = new RotateAnimation(0, 0, rotationCenterType, rotationCenter, rotationCenterType, rotationCenter);
		}
		rotation.setFillAfter(true);
		rotation.setDuration(0);

		animations.addAnimation(scaleAnim);
		animations.addAnimation(rotation);
		animations.setFillAfter(true);

		// Ids other than the four buttons start nothing.
		switch(v.getId()) {
		case R.id.BtnShare:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				viewer.shareButton.startAnimation(animations);
			}
			break;
		case R.id.BtnSave:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				viewer.saveButton.startAnimation(animations);
			}
			break;
		case R.id.BtnFlipH:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				viewer.flipHButton.startAnimation(animations);
			}
			break;
		case R.id.BtnRotate:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				viewer.rotateButton.startAnimation(animations);
			}
			break;
		}
		return consumed;
	}
}
