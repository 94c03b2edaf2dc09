/*
 * On any camera error it logs whether the camera server died, releases that camera through the
 * controller, and then ends the whole process with System.exit(0).
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;
import android.util.Log;

class CameraErrorHandler implements Camera.ErrorCallback {
  final CameraController controller;

  CameraErrorHandler(CameraController controller) {
    this.controller = controller;
  }

  @Override
  public void onError(int error, Camera camera) {
    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
      Log.i(CameraController.TAG, "Camera Server Died.");
    } else {
      Log.i(CameraController.TAG, "Unknown camera error.");
    }

    controller.releaseCamera(camera);

    System.exit(0);
  }
}
