/*
 * Listener for the brightness seek bar. brightnessTracking is true while the user holds the bar.
 * Progress changes pass the same guards as the zoom listener before scheduling message 7 and
 * calling setBrightness.
 */
package com.pelratra.cameraspeed;

import android.widget.SeekBar;

class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {
  final HSCamera camera;

  SeekBarTrackingListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    camera.brightnessTracking = true;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    camera.brightnessTracking = false;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (camera.controller != null && camera.controller.previewSize != null)
      if (!camera.captureInProgress && !camera.processing) {
        if (camera.continuousFocus)
          camera.handler.sendEmptyMessageDelayed(7, 500);

        camera.setBrightness(progress);
      }
  }
}
