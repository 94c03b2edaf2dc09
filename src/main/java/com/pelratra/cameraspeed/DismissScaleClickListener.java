/*
 * Plays a 200 ms scale-up from 80% about the centre of the given image view and then dismisses the
 * rating dialog. An IllegalArgumentException from dismiss is swallowed so that it does not escape
 * the click.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

class DismissScaleClickListener implements View.OnClickListener {
  final HSCamera camera;
  private final ImageView view;

  DismissScaleClickListener(HSCamera camera, ImageView view) {
    this.camera = camera;
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    Animation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
      ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    anim.setDuration(200);
    view.startAnimation(anim);

    try {
      camera.rateDialog.dismiss();
    } catch (IllegalArgumentException ignored) {
    }
  }
}
