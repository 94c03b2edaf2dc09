/*
 * Each touch restarts a 3-second timer by replacing any pending message 22 with a new delayed one;
 * returning false lets the view still handle the touch.
 */
package com.pelratra.cameraspeed;

import android.view.MotionEvent;
import android.view.View;

class TouchActivityListener implements View.OnTouchListener {
  final HSCamera camera;

  TouchActivityListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    camera.handler.removeMessages(22);
    camera.handler.sendEmptyMessageDelayed(22, 3000);

    return false;
  }
}
