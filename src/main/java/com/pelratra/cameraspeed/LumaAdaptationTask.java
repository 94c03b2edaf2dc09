/*
 * Steps the "luma-adaptation" camera parameter one unit at a time from a start value to an end
 * value, applying the parameters after each step. Each value is the HSCamera brightness minus
 * brightnessBase, divided by 3 with integer division.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;

class LumaAdaptationTask implements Runnable {
  final HSCamera camera;
  private final Camera.Parameters parameters;

  LumaAdaptationTask(HSCamera camera, Camera.Parameters parameters) {
    this.camera = camera;
    this.parameters = parameters;
  }

  @Override
  public void run() {
    // For example, with base 0, from 3 and to 12, it applies 1, 2, 3 and 4. When the two values
    // are equal, the else branch applies that single value once.
    if ((camera.brightnessFrom - camera.brightnessBase) / 3 < (camera.brightnessTo - camera.brightnessBase) / 3) {
      for (int i = (camera.brightnessFrom - camera.brightnessBase) / 3; i <= (camera.brightnessTo - camera.brightnessBase) / 3; i++) {
        parameters.set("luma-adaptation", i);
        camera.controller.applyParameters(parameters);
      }
    } else {
      for (int i = (camera.brightnessFrom - camera.brightnessBase) / 3; i >= (camera.brightnessTo - camera.brightnessBase) / 3; --i) {
        parameters.set("luma-adaptation", i);
        camera.controller.applyParameters(parameters);
      }
    }
  }
}
