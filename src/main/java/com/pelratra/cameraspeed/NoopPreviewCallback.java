/*
 * A preview callback that ignores every frame; CameraController registers it for one-shot preview
 * requests.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;

class NoopPreviewCallback implements Camera.PreviewCallback {
  final CameraController controller;

  NoopPreviewCallback(CameraController controller) {
    this.controller = controller;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
  }
}
