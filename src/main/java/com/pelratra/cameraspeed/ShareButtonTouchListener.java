/*
 * Plays a short press animation on the share or camera button when a finger goes down, turned to
 * match the activity's screen orientation. It returns false for every event, so the view's own
 * touch handling, and with it the click, still runs.
 */
package com.pelratra.cameraspeed;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

class ShareButtonTouchListener implements View.OnTouchListener
{
    final CozyImgShare activity;
    
    ShareButtonTouchListener(CozyImgShare owner)
    {
        activity = owner;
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
        // This false is replaced by the setFillAfter(true) below, so the set keeps its final
        // frame.
        animationSet.setFillAfter(false);
        // The scale grows the button from 80% to full size about its center over 200 ms.
        animationSet.setDuration(200);

        // Rotate (orientation 0 is landscape)
        if (activity.orientation == 0)
        {
            // Equal start and end angles make the rotation a fixed 90-degree turn rather than a
            // spin, holding the button sideways in landscape and upright in portrait whatever
            // duration the set gives it.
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
        switch (v.getId())
        {
            case R.id.BtnShare:
                // Only ACTION_DOWN starts the animation; moves and releases pass through
                // untouched.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    activity.shareButton.startAnimation(animationSet);
                }
                break;

            case R.id.BtnGoCamera:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    activity.cameraButton.startAnimation(animationSet);
                }
                break;

            default:
                break;
        }

        return false;
    }
}
