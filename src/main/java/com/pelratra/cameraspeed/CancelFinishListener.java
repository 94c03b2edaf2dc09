/*
 * When the dialog is cancelled, marks the activity as closing before finishing it.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener {
  final HSCamera camera;

  CancelFinishListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    camera.closing = true;
    camera.finish();
  }
}
