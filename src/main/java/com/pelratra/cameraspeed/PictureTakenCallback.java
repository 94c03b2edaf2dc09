/*
 * Handles the JPEG bytes from a capture. It first stamps CameraCommon's metadata holder with the
 * EXIF orientation. While captureInProgress is set, it mirrors front-camera images through a
 * Bitmap, turns images 180 degrees on the isBullhead path, or otherwise saves the bytes as they
 * are. Bitmaps live in HSCamera statics, and the previous result is recycled before a new one is
 * made. A handled capture posts message 14 and clears captureInProgress; message 25 is posted on
 * every call.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.selsara.Common.HImageUtils;

class PictureTakenCallback implements Camera.PictureCallback {
  final HSCamera camera;

  PictureTakenCallback(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera c) {
    // Locks on the Object class object, so this body runs for one callback at a time and also
    // excludes any other code that locks the same object.
    synchronized (Object.class) {
      CameraCommon.metadataHolder.setOrientation(CameraCommon.exifOrientation);
      CameraCommon.metadataHolder.update();

      if (camera.captureInProgress) {
        if (CameraCommon.frontCamera) {
          if (HSCamera.resultBitmap != null) {
            HSCamera.resultBitmap.recycle();
            HSCamera.resultBitmap = null;
          }

          try {
            HSCamera.decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          } catch (Throwable e) {
            // A failed decode leaves no bitmap, so the transform below fails too and nothing is
            // saved; the capture still ends with 14 and 25.
            HSCamera.decodedBitmap = null;
          }

          // mirror the front camera image
          Matrix mx = new Matrix();
          // When not taking a picture, only the horizontal axis is flipped. Taking a picture in
          // mode 1 flips both axes, which amounts to a 180-degree turn. Taking a picture in mode 0
          // leaves the matrix as identity, so the image is copied unchanged.
          if (!CameraCommon.isTakingPicture)
            mx.setScale(-1, 1);
          else if (camera.orientationMode == 1)
            mx.setScale(-1, -1);

          try {
            HSCamera.resultBitmap = Bitmap.createBitmap(HSCamera.decodedBitmap, 0, 0, HSCamera.decodedBitmap.getWidth(), HSCamera.decodedBitmap.getHeight(), mx, true);
          } catch (Throwable e) {
            HSCamera.resultBitmap = null;
            // When the transform fails, resultBitmap stays null, so nothing is saved after
            // afterCapture.
            System.gc();
            System.gc();
          }

          camera.afterCapture();

          if (HSCamera.resultBitmap != null) {
            camera.saveBitmap(HSCamera.resultBitmap, CameraCommon.metadataHolder);

            // decodedBitmap is recycled only after a successful transform has been saved.
            if (HSCamera.decodedBitmap != null) {
              HSCamera.decodedBitmap.recycle();
              HSCamera.decodedBitmap = null;
            }
          }

        } else {
          camera.afterCapture();

          // processing is cleared only on the back-camera path.
          camera.processing = false;

          if (camera.cameraCommon.isBullhead) {
            if (HSCamera.resultBitmap != null) {
              HSCamera.resultBitmap.recycle();
              HSCamera.resultBitmap = null;
            }

            try {
              HSCamera.resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            } catch (Throwable e) {
              camera.afterCapture();
            }

            HImageUtils.ROTATE180(HSCamera.resultBitmap);
            camera.afterCapture();

            if (HSCamera.resultBitmap != null)
              camera.saveBitmap(HSCamera.resultBitmap, CameraCommon.metadataHolder);

          } else {
            // Other back-camera devices save the JPEG bytes unchanged, with no decode.
            camera.saveJpeg(data);
          }
        }
        camera.handler.sendEmptyMessage(14);
        camera.captureInProgress = false;
      }
    }

    camera.handler.sendEmptyMessage(25);
  }
}
