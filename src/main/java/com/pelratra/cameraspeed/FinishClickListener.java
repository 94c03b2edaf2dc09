/*
 * On a dialog button click it sets closing and then finishes the activity, the same steps
 * CancelFinishListener takes on cancel.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
  final HSCamera camera;

  FinishClickListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    camera.closing = true;
    camera.finish();
  }
}
