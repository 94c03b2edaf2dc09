/*
 * Serves as the option button's animation listener. When the animation ends, it detaches the
 * animation and sets the button invisible then visible, so the button ends shown with no animation
 * transform left.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;

// Resets the option button once its animation ends
class OptionAnimationListener implements Animation.AnimationListener {
    final HSCamera camera;

    OptionAnimationListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public void onAnimationEnd(Animation anim) {
        camera.optionButton.clearAnimation();
        camera.optionButton.setVisibility(View.INVISIBLE);
        camera.optionButton.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation anim) { }
    public void onAnimationStart(Animation anim) { }
}
