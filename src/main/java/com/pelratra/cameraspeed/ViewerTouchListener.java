/*
 * Plays the same press animation as the share screen on six viewer buttons when a finger goes
 * down, turning it 90 degrees when the viewer is in landscape. It always returns false, so each
 * button's click and long-click listeners still get the event.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

@SuppressLint("ClickableViewAccessibility")
class ViewerTouchListener implements View.OnTouchListener
{
	final CozyImgViewer viewer;
	
	ViewerTouchListener(CozyImgViewer owner)
	{
		viewer = owner;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        AnimationSet animationSet = new AnimationSet(false);
        Animation scaleAnim;
        Animation rotation;

        // Scale
        scaleAnim = new ScaleAnimation(
            0.8f, 1.0f, 0.8f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        // Overridden by the later setFillAfter(true), so the set ends held at full size and at its
        // fixed angle.
        animationSet.setFillAfter(false);
        // The scale runs from 80% to 100% about the view's center over 200 ms.
        animationSet.setDuration(200);

        // Rotate (orientation 0 is landscape)
        if (viewer.orientation == 0)
        {
            // Start and end angles match, so this only sets a constant turn of 90 degrees in
            // landscape and none in portrait.
            rotation = new RotateAnimation(90f, 90.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        }
        else
        {
            rotation = new RotateAnimation(0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotation.setFillAfter(true);
        rotation.setDuration(0);

        // Combine
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(rotation);

        // Common
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);

        // Selector
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Buttons are matched by id; an id not listed here gets no animation, but the event
            // still passes on.
            switch (v.getId())
            {
                case R.id.BtnShare:
                    viewer.shareButton.startAnimation(animationSet);
                    break;

                case R.id.BtnEffect:
                    viewer.effectButton.startAnimation(animationSet);
                    break;

                case R.id.BtnCrop:
                    viewer.cropButton.startAnimation(animationSet);
                    break;

                case R.id.BtnGIF:
                    viewer.gifButton.startAnimation(animationSet);
                    break;

                case R.id.BtnDelete:
                	viewer.deleteButton.startAnimation(animationSet);
                    break;

                case R.id.BtnFullscreen:
                	viewer.fullscreenButton.startAnimation(animationSet);
                    break;

                default:
                    break;
            }
        }
        return false;
    }
}
