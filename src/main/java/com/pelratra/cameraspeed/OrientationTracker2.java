/*
 * Turns raw sensor angles into the two-state HSCamera.orientationMode, logged as 0 for landscape
 * and 1 for portrait, with hysteresis. On each change it posts handler message 12 and copies the
 * mode into CameraCommon.rotationMode.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;

class OrientationTracker2 extends OrientationEventListener {
  final HSCamera camera;

  OrientationTracker2(HSCamera camera, Context context, int rate) {
    super(context, rate);
    this.camera = camera;
  }

  @Override
  public void onOrientationChanged(int orientation) {
    // On this device the sensor reading is turned by 270 degrees before the checks; the unknown
    // value -1 (device flat) is kept.
    if (orientation != ORIENTATION_UNKNOWN && Build.DEVICE.equalsIgnoreCase("lt03wifikx"))
      orientation = (orientation + 270) % 360;

    int rot = camera.orientationMode;

    // From mode 0 it switches to 1 only within 30 degrees of 0 or 180, for example at 20 or 200.
    // From mode 1 it returns to 0 only strictly between 60 and 120 or between 240 and 300. Angles
    // in the gaps, and -1, keep the current mode.
    if (camera.orientationMode == 0) {
      if (orientation >= 0 && orientation < 30
        || orientation > 330
        || orientation > 150 && orientation < 210) {
        rot = 1;
        Log.d("camlog", "Rotate to PORTRAIT");
      }

    } else if (orientation > 240 && orientation < 300
      || orientation > 60 && orientation < 120) {
      rot = 0;
      Log.d("camlog", "Rotate to LANDSCAPE");
    }

    if (camera.orientationMode != rot) {
      camera.orientationMode = rot;
      camera.handler.sendEmptyMessage(12);

      CameraCommon.rotationMode = rot;
    }
  }
}
