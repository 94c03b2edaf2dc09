/*
 * On a button click it dismisses the rating dialog, plays a 200 ms scale-up from 80% about the
 * button's centre, turns off showAd and starts a feedback email through CameraCommon tagged "R".
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

class DismissButtonClickListener implements View.OnClickListener {
  final HSCamera camera;
  private final Button button;

  DismissButtonClickListener(HSCamera camera, Button button) {
    this.camera = camera;
    this.button = button;
  }

  @Override
  public void onClick(View v) {
    // An IllegalArgumentException from dismiss is swallowed, so the animation and email still run.
    try {
      camera.rateDialog.dismiss();
    } catch (IllegalArgumentException ignored) {
    }

    Animation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
      ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    anim.setDuration(200);
    button.startAnimation(anim);

    camera.showAd = false;
    CameraCommon.sendFeedbackEmail(camera.context, "R");
  }
}
