/*
 * On any uncaught exception it logs the crash, releases the camera controller and tears down
 * CameraCommon, nulling each one that exists. It then finishes the activity and ends the process
 * with System.exit(0).
 */
package com.pelratra.cameraspeed;

import android.util.Log;

class CrashHandler4 implements Thread.UncaughtExceptionHandler
{
  final HSCamera camera;

  CrashHandler4(HSCamera camera)
  {
    this.camera = camera;
  }

  public void uncaughtException(Thread thread, Throwable ex)
  {
    Log.e("selsara", "***** UncaughtException has occured *****");
    if (camera.controller != null)
    {
      camera.controller.releaseCamera();
      camera.controller = null;
    }
    if (camera.cameraCommon != null)
    {
      camera.cameraCommon.destroyAll();
      camera.cameraCommon = null;
    }
    camera.finish();
    System.exit(0);
  }
}
