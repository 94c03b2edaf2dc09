/*
 * When the dialog is confirmed, it turns off showAd, starts a feedback email tagged "E" and sets
 * closing, without calling finish itself.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
  final HSCamera camera;

  ExitConfirmListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    camera.showAd = false;
    CameraCommon.sendFeedbackEmail(camera.context, "E");

    camera.closing = true;
  }
}
