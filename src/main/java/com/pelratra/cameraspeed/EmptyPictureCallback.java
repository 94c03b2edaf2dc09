/*
 * Picture callback whose onPictureTaken ignores the data and camera it receives and does nothing.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;

class EmptyPictureCallback implements Camera.PictureCallback
{
  final HSCamera camera;

  EmptyPictureCallback(HSCamera camera)
  {
    this.camera = camera;
  }

  public void onPictureTaken(byte[] data, Camera cam)
  {

  }
}
