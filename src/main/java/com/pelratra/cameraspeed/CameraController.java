/*
 * Wraps the legacy android.hardware.Camera API for one open camera. It opens a camera by facing
 * direction, starts and stops the preview with one retry, picks and applies preview and picture
 * sizes, and sets other parameters. Each setter reads the current Camera.Parameters, changes one
 * value and writes it back through applyParameters, which serialises writes on
 * CameraCommon.syncLock. The static inUse flag is shared by every instance, so openCamera opens
 * nothing while any controller holds a camera, until releaseCamera clears the flag. Methods that
 * use the camera return false, null or a default when camera is null or a call fails.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraController {

  Context context;
  CameraCommon settings;

  static String TAG = "camlog";
  /**
   * Static, so every controller shares it; openCamera skips Camera.open while it is true, and
   * releaseCamera sets it back to false.
   */
  public static boolean inUse = false;

  public int cameraId;
  public Camera camera;

  public Camera.Size previewSize;
  Point screenSize = new Point();

  /**
   * Set true by startPreviewWithRetry and false by stopPreviewWithRetry.
   */
  public boolean previewing = false;

  /**
   * openCamera installs this on each camera it opens; previewCallback is the handler that
   * requestOneShotPreview registers, and it ignores frames.
   */
  Camera.ErrorCallback errorCallback = new CameraErrorHandler(this);
  Camera.PreviewCallback previewCallback = new NoopPreviewCallback(this);

  public CameraController(Context context) {
    this.context = context;
    settings = CameraCommon.getInstance(this.context);
  }

  /**
   * cameraId is overwritten even when inUse is already true; in that case the method returns true
   * without opening a camera or changing the camera field. If Camera.open throws, it returns false
   * and inUse stays false.
   */
  public boolean openCamera(Activity activity, int cameraFacingMode) {
    cameraId = findCameraId(cameraFacingMode);

    if (inUse == false) {
      try {
        camera = Camera.open(cameraId);
      } catch (Exception e) {
        return false;
      }
      // The display orientation is set before inUse is worked out and before the error callback is
      // attached.
      setDisplayOrientation(activity, cameraId, camera);
      inUse = (camera != null);

      if (inUse) {
        camera.setErrorCallback(errorCallback);
      }
    }

    return inUse;
  }

  /**
   * Returns the index of the first camera whose facing matches. For example, with camera 0 facing
   * back and camera 1 facing front, asking for CAMERA_FACING_FRONT gives 1. When nothing matches
   * it falls back to 0.
   */
  public int findCameraId(int cameraFacingMode) {
    int cameraId = 0;

    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i += 1) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == cameraFacingMode) {
        cameraId = i;
        break;
      }
    }

    return cameraId;
  }

  public void releaseCamera() {
    releaseCamera(camera);
  }

  /**
   * Callbacks are cleared in one try and stop/release run in a second, so a failure while clearing
   * callbacks does not prevent the release. inUse is cleared even when c is null.
   */
  public void releaseCamera(Camera c) {
    if (c != null) {
      try {
        c.cancelAutoFocus();
        c.setErrorCallback(null);
        c.setOneShotPreviewCallback(null);
        c.setPreviewCallback(null);
        c.setPreviewCallbackWithBuffer(null);
        c.setZoomChangeListener(null);
      } catch (Exception e) {
      }

      try {
        c.stopPreview();
        c.release();
      } catch (Exception e) {
      }
    }

    inUse = false;
  }

  /**
   * If the first start fails, it waits 100 ms, stops the preview, waits another 100 ms and tries
   * once more, blocking the calling thread for about 200 ms. It returns false when the retry also
   * fails or when there is no camera.
   */
  public boolean startPreviewWithRetry() {
    boolean result = false;

    if (camera != null) {
      try {
        camera.startPreview();
        previewing = true;

      } catch (Exception e) {
        try {
          Thread.sleep(100);
          previewing = false;

          camera.stopPreview();
          Thread.sleep(100);

          camera.startPreview();
          previewing = true;

        } catch (Exception e2) {
          Log.e(TAG, "fail : startPreview()");
          return false;
        }
      }

      result = true;
    }

    return result;
  }

  /**
   * previewing is cleared before the stop, so it reads false even if stopping fails. On a failure
   * it retries once after 300 ms; only InterruptedException is caught around the retry, so an
   * exception from the second stopPreview reaches the caller.
   */
  public boolean stopPreviewWithRetry() {
    boolean result = false;

    if (camera != null) {
      try {
        previewing = false;
        camera.stopPreview();

      } catch (Exception e) {
        try {
          Thread.sleep(300);
          camera.stopPreview();
        } catch (InterruptedException e2) {
          Log.e(TAG, "fail : stopPreview()");
          return false;
        }
      }

      Log.d(TAG, "success : stopPreview()");
      result = true;
    }

    return result;
  }

  /**
   * Sorts the supported sizes with PreviewSizeComparator and keeps those for which
   * settings.calcMaxBufferCount allows at least 5 buffers. It returns null when there is no
   * camera, no parameters or no sizes, and an empty list when no size passes the filter.
   */
  public List getPreviewSizes() {
    List result = null;

    if (camera != null) {
      Camera.Parameters p;
      try {
        p = camera.getParameters();
        if (p == null) return null;
      } catch (Exception e) {
        return null;
      }

      List sizes = p.getSupportedPreviewSizes();
      List filteredSizes = new ArrayList();
      if (sizes == null || sizes.size() == 0) return null;
      else {
        // The list returned by getSupportedPreviewSizes is sorted in place.
        Collections.sort(sizes, new PreviewSizeComparator(this));

        for (Object size1 : sizes) {
          Camera.Size size = (Camera.Size) size1;
          int count = settings.calcMaxBufferCount(size.width, size.height);
          if (count >= 5)
            filteredSizes.add(size);
        }
        result = filteredSizes;
      }
    }

    return result;
  }

  public boolean setNv21PreviewFormat() {
    boolean result = false;

    if (camera != null) {
      try {
        Camera.Parameters p = camera.getParameters();
        if (p != null) {
          p.setPreviewFormat(ImageFormat.NV21);
          result = applyParameters(p);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  /**
   * After applying the size, it reads the parameters again so previewSize holds what the camera
   * reports rather than the requested values. A rejected size shows the strErrPictureSize toast
   * and returns false, leaving previewSize as it was.
   */
  public boolean setPreviewSize(int width, int height) {
    boolean result = false;

    if (camera != null) {
      try {
        Camera.Parameters p = camera.getParameters();
        if (p == null) return result;

        p.setPreviewSize(width, height);
        if (!applyParameters(p)) throw new RuntimeException("setParameters failed");

      } catch (Exception e) {
        Toast.makeText(context, context.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
        return result;
      }

      Camera.Parameters p;
      try {
        p = camera.getParameters();
        if (p == null) return result;
      } catch (Exception e) {
        return result;
      }

      previewSize = p.getPreviewSize();

      result = true;
    }

    return result;
  }

  /**
   * Walks choices in the order given and stops at the first size that is within factor times the
   * screen in both dimensions, is within 0.2 of the screen's aspect ratio and allows at least 20
   * buffers. Failing that, it returns the first size within the bounds, or null. For a 1920x1080
   * screen with factor 1.4, the bounds are 2688x1512 and the ratio is 1.78. A 1920x1080 size
   * (1.78) wins if its buffer count is 20 or more, while 1440x1080 (1.33) can only be the
   * fallback.
   */
  public Camera.Size chooseOptimalPreviewSize(Point screenSize, List choices) {
    Camera.Size result = null;

    // Allowed size of the preview relative to the screen
    float factor = 1.4f;
    // The three listed manufacturers get the larger bound of 1.5 times the screen.
    String manufacturer = Build.MANUFACTURER;
    if (manufacturer.equalsIgnoreCase("SAMSUNG")
      || manufacturer.equalsIgnoreCase("LG")
      || manufacturer.equalsIgnoreCase("PANTECH"))
      factor = 1.5f;

    if (choices != null) {
      Camera.Size size;
      float ratioDevice = (float) screenSize.x / (float) screenSize.y;

      for (Object choice : choices) {
        size = (Camera.Size) choice;

        if (size.width <= (screenSize.x * factor) && size.height <= (screenSize.y * factor)) {
          if (result == null)
            result = size;

          float ratioSize = (float) size.width / (float) size.height;

          if (ratioSize > ratioDevice - 0.2 && ratioSize < ratioDevice + 0.2) {
            int count = settings.calcMaxBufferCount(size.width, size.height);
            if (count >= 20) {
              result = size;
              Log.d(TAG, "Preview Size = [" + size.width + ", " + size.height + "]");
              break;
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Hands the supported focus modes and a preference list to CameraCommon.findSettableValue. If
   * getParameters throws, the result is FOCUS_MODE_AUTO; with no camera or null parameters it is
   * null.
   */
  @SuppressLint("InlinedApi")
  public String getFocusMode() {
    String result = null;

    if (camera != null) {
      Camera.Parameters p;
      try {
        p = camera.getParameters();
        if (p == null) return result;
      } catch (Exception e) {
        return Camera.Parameters.FOCUS_MODE_AUTO;
      }

      result = CameraCommon.findSettableValue(
        p.getSupportedFocusModes(),
        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
        Camera.Parameters.FOCUS_MODE_AUTO,
        Camera.Parameters.FOCUS_MODE_INFINITY,
        Camera.Parameters.FOCUS_MODE_FIXED
      );
    }

    return result;
  }

  /**
   * Sorts the supported sizes with PictureSizeComparator and takes the first whose pixel count is
   * at most threshold and whose width/height is within 0.1 of targetSize's ratio. For example,
   * with a 1920x1080 target (1.78) and a threshold of 8,000,000, a 4000x3000 size (12M pixels) is
   * passed over and 3264x1836 (about 5.99M pixels, 1.78) is chosen. If nothing matches, it uses
   * the first sorted size, which may exceed threshold. When the camera gives no size list,
   * targetSize itself is applied.
   */
  @SuppressLint("DefaultLocale")
  public boolean setPictureSize(int threshold, Camera.Size targetSize) {
    boolean result = false;

    if (camera == null) return result;
    if (targetSize == null) return result;

    Camera.Parameters p;
    try {
      p = camera.getParameters();
      if (p == null) return false;
    } catch (Exception e) {
      return result;
    }

    List sizes = p.getSupportedPictureSizes();
    if (sizes == null) {
      p.setPictureSize(targetSize.width, targetSize.height);
      applyParameters(p);

      Log.d(TAG, "getSupportedPictureSizes() = NULL");
      Log.d(TAG, "Camera Picture Size = Screen Size[" + targetSize.width + ", " + targetSize.height + "]");

      result = true;
    } else {
      Collections.sort(sizes, new PictureSizeComparator(this));

      double ratioTarget = (double) targetSize.width / targetSize.height;
      Camera.Size size = null;
      Camera.Size firstSize = null;

      try {
        boolean found = false;

        for (Object size1 : sizes) {
          size = (Camera.Size) size1;
          if (firstSize == null)
            firstSize = size;

          if (size.height * size.width <= threshold) {
            if (firstSize == null)
              firstSize = size;

            double ratioSize = (double) size.width / size.height;
            if (Math.abs(ratioTarget - ratioSize) < 0.1f) {
              found = true;
              break;
            }
          }
        }

        // without a size of matching ratio, fall back to the first one
        if (!found)
          size = firstSize;
      } catch (Exception e) {
        size = firstSize;
      }

      // size can only be null here when the supported list is empty.
      if (size == null) {
        Toast.makeText(context, context.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
        result = false;

      } else {
        try {
          // On the SC-04E device, sizes above 4128x2322 are capped to that size, and the chosen
          // Camera.Size object is changed in place.
          if (Build.DEVICE.equalsIgnoreCase("SC-04E") && size.width * size.height > 4128 * 2322) {
            size.width = 4128;
            size.height = 2322;
          }

          p.setPictureSize(size.width, size.height);
          if (!applyParameters(p)) throw new RuntimeException("setParameters failed");

        } catch (Exception e) {
          Toast.makeText(context, context.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
          return false;
        }

        Log.d(TAG, "Camera Picture Size = [" + size.width + ", " + size.height + "]");
        result = true;
      }
    }


    return result;
  }

  public boolean setColorEffect(String effect) {
    boolean result = false;

    if (camera != null) {
      try {
        Camera.Parameters p = camera.getParameters();
        if (p != null) {
          p.setColorEffect(effect);
          result = applyParameters(p);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  public boolean setSceneMode(String sceneMode) {
    boolean result = false;

    if (camera != null) {
      // A null scene mode falls back to SCENE_MODE_AUTO.
      if (sceneMode == null) sceneMode = Camera.Parameters.SCENE_MODE_AUTO;

      try {
        Camera.Parameters p = camera.getParameters();
        if (p != null) {
          p.setSceneMode(sceneMode);
          result = applyParameters(p);
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  /**
   * Computes the clockwise display rotation from the sensor mount angle and the screen rotation.
   * For a front camera with sensor 270 and screen 0, the sum is 270, which is mirrored to 90. For
   * a back camera with sensor 90 and screen 0, the result is 90.
   */
  public void setDisplayOrientation(Activity activity, int cameraId, Camera camera) {
    Camera.CameraInfo info = new Camera.CameraInfo();

    int degree = 0;
    int result = 0;

    Camera.getCameraInfo(cameraId, info);

    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

    switch (rotation) {
      case Surface.ROTATION_0:
        degree = 0;
        break;
      case Surface.ROTATION_90:
        degree = 90;
        break;
      case Surface.ROTATION_180:
        degree = 180;
        break;
      case Surface.ROTATION_270:
        degree = 270;
        break;
    }

    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + degree) % 360;
      result = (360 - result) % 360; // compensate the mirror
    } else { // back-facing
      result = (info.orientation - degree + 360) % 360;
    }

    camera.setDisplayOrientation(result);

    Camera.Parameters cParams = camera.getParameters();
    cParams.setRotation(result);
  }

  /**
   * Returns the camera's maximum zoom index, or 1 when there is no camera or the parameters can't
   * be read.
   */
  public int getMaxZoom() {
    int result = 1;

    if (camera != null) {
      Camera.Parameters p;
      try {
        p = camera.getParameters();
        if (p == null) return 1;
      } catch (Exception e) {
        return 1;
      }

      result = p.getMaxZoom();
    }

    return result;
  }

  /**
   * Returns null when there is no camera or getParameters throws.
   */
  Camera.Parameters getParameters() {
    Camera.Parameters result = null;

    if (camera != null) {
      try {
        result = camera.getParameters();
      } catch (Exception e) {
      }
    }

    return result;
  }

  /**
   * Serialises setParameters with others holding CameraCommon.syncLock; false when the camera
   * rejects the parameters.
   */
  boolean applyParameters(Camera.Parameters p) {
    synchronized (CameraCommon.syncLock) {
      try {
        camera.setParameters(p);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * Returns false below API 17 or when there is no camera; otherwise it returns the camera's own
   * answer.
   */
  @SuppressLint("NewApi")
  public boolean enableShutterSound(boolean enabled) {
    boolean result = false;

    if (camera != null)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        result = camera.enableShutterSound(enabled);

    return result;
  }

  /**
   * Registers the no-op callback for the next preview frame; true means only that a camera exists.
   */
  public boolean requestOneShotPreview() {
    boolean result = false;

    if (camera != null) {
      camera.setOneShotPreviewCallback(previewCallback);
      result = true;
    }

    return result;
  }

}
