/*
 * Listener for the zoom seek bar. Once a preview size is known and no capture or processing is
 * running, each change schedules handler message 7 after 500 ms when continuous focus is on, then
 * applies the zoom through setZoom.
 */
package com.pelratra.cameraspeed;

import android.widget.SeekBar;

class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
  final HSCamera camera;

  SeekBarProgressListener(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Changes made while no preview size is set, or during a capture, are dropped rather than
    // queued.
    if (camera.controller != null && camera.controller.previewSize != null)
      if (!camera.captureInProgress && !camera.processing) {
        if (camera.continuousFocus)
          camera.handler.sendEmptyMessageDelayed(7, 500);

        camera.setZoom(progress);
      }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
