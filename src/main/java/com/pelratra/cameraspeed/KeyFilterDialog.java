/*
 * A dialog that consumes volume-up and volume-down keys by returning true before the default
 * dispatch, so those keys never reach the dialog's normal handling; all other keys pass through.
 */
package com.pelratra.cameraspeed;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class KeyFilterDialog extends Dialog {
  final HSCamera camera;

  KeyFilterDialog(HSCamera camera, Context context, int theme) {
    super(context, theme);
    this.camera = camera;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
      return true;
    return super.dispatchKeyEvent(event);
  }
}
