/*
 * Shows the autofocus result on the focus indicator with a good or bad image, then queues message
 * 29, which fades the indicator out after 500 ms. Either way it clears focusBusy and isFocusing
 * and reapplies white balance when a preview exists. In auto-focus mode it also queues message 7
 * after 5 seconds.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;
import android.view.View;

class AutoFocusListener implements Camera.AutoFocusCallback
{
  final HSCamera camera;

  AutoFocusListener(HSCamera camera)
  {
    this.camera = camera;
  }

  public void onAutoFocus(boolean success, Camera cam)
  {
    if (success)
    {
      camera.focusIndicator.clearAnimation();
      camera.focusIndicator.setImageResource(R.drawable.img_good_focus);
      camera.focusIndicator.setVisibility(View.VISIBLE);
      camera.handler.sendEmptyMessageDelayed(29, 500);
    }
    else
    {
      camera.focusIndicator.clearAnimation();
      camera.focusIndicator.setImageResource(R.drawable.img_bad_focus);
      camera.focusIndicator.setVisibility(View.VISIBLE);
      camera.handler.sendEmptyMessageDelayed(29, 500);
    }
    camera.focusBusy = false;
    camera.isFocusing = false;
    if (camera.preview != null)
    {
      camera.preview.applyWhiteBalance();
    }
    if (CameraCommon.autoFocus)
    {
      camera.handler.sendEmptyMessageDelayed(7, 5000);
    }
  }
}
