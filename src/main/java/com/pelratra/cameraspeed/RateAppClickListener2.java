/*
 * Handles the rate button. It dismisses the rating dialog, animates the button, records gaveStar
 * in CameraCommon, turns off showAd and opens the app's store page with a market VIEW intent. The
 * intent carries the package name as Browser.EXTRA_APPLICATION_ID. An ActivityNotFoundException,
 * thrown when no app handles the market scheme, is swallowed so the click ends quietly.
 */
package com.pelratra.cameraspeed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

class RateAppClickListener2 implements View.OnClickListener {
  final HSCamera camera;
  private final Button button;

  RateAppClickListener2(HSCamera camera, Button button) {
    this.camera = camera;
    this.button = button;
  }

  @Override
  public void onClick(View v) {
    try {
      camera.rateDialog.dismiss();
    } catch (IllegalArgumentException ignored) {
    }

    Animation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
      ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    anim.setDuration(200);
    button.startAnimation(anim);

    CameraCommon.gaveStar = true;
    Uri uri = Uri.parse("market://details?id=com.pelratra.cameraspeed");
    camera.showAd = false;
    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
    myAppLinkToMarket.putExtra(android.provider.Browser.EXTRA_APPLICATION_ID, camera.getPackageName());
    try {
      camera.context.startActivity(myAppLinkToMarket);
    } catch (ActivityNotFoundException ignored) {
    }
  }
}
