/*
 * Dismisses the camera activity's rating dialog when the Back key reaches the view, then returns
 * false so the key is still handled as usual.
 */
package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;

class BackKeyDismissListener implements View.OnKeyListener {
  final HSCamera camera;

  BackKeyDismissListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
        camera.rateDialog.dismiss();
      } catch (IllegalArgumentException ignored) {
      }
    }
    return false;
  }
}
