/*
 * Turns touches on the preview into focus and zoom. A one-finger press refocuses, cancelling a
 * running autofocus first. Two fingers set the zoom from how far the pinch has spread. pinchActive
 * marks a pinch, so the first single-finger press after it only clears the flag. Every event is
 * consumed, and none acts while no controller exists or a capture is running.
 */
package com.pelratra.cameraspeed;

import android.view.MotionEvent;
import android.view.View;

class PinchZoomTouchListener implements View.OnTouchListener
{
  final HSCamera camera;

  PinchZoomTouchListener(HSCamera camera)
  {
    this.camera = camera;
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    if (camera.preview == null || camera.preview.cameraController == null)
    {
      return true;
    }
    if (camera.captureInProgress)
    {
      return true;
    }
    if (event.getPointerCount() == 1)
    {
      if (camera.shutterBusy)
      {
        return true;
      }
      if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
      {
        if (camera.pinchActive)
        {
          camera.pinchActive = false;
        }
        else
        {
          // Pending focus reset (7) and indicator fade (29) are dropped so they do not act on the
          // new focus pass. The 100 ms pause gives the cancelled autofocus time before refocusing.
          camera.handler.removeMessages(7);
          camera.handler.removeMessages(29);
          if (camera.focusBusy)
          {
            camera.focusBusy = false;
            camera.cancelAutoFocus();
            try
            {
              Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
          }
          camera.refocus();
        }
      }
    }
    else if (event.getPointerCount() == 2)
    {
      camera.pinchActive = true;
      if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
      {
        camera.pinchStartDistance = pointerDistance(event);
        camera.pinchStartZoom = CameraCommon.zoom;
      }
      else
      {
        // The change in spread is scaled to screen width, so a full-width spread adds 100. E.g. a
        // start of 200 px, now 470 px, width 1080 and start zoom 30 give 270 * 100 / 1080 = 25, so
        // 55, clamped to 0 to 100. The zoom is applied through zoomBar.
        int pos = (pointerDistance(event) - camera.pinchStartDistance) * 100 / camera.cameraCommon.screenSize.x + camera.pinchStartZoom;
        if (pos > 100)
        {
          pos = 100;
        }
        else if (pos < 0)
        {
          pos = 0;
        }
        camera.zoomBar.setProgress(pos);
      }
    }
    return true;
  }

  int pointerDistance(MotionEvent event)
  {
    int dx = (int) ((event.getX(0) - event.getX(1)));
    int dy = (int) ((event.getY(0) - event.getY(1)));
    return (int) Math.sqrt(dx * dx + dy * dy);
  }
}
