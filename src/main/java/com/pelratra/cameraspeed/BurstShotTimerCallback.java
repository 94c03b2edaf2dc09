package com.pelratra.cameraspeed;

/**
 * Frame listener for bursts: each finished frame sends 35, which counts down burstFramesLeft and
 * schedules the next shot.
 */
class BurstShotTimerCallback implements FrameListener
{
  final CameraHandler handler;

  BurstShotTimerCallback(CameraHandler handler)
  {
    this.handler = handler;
  }

  public void beginProcessing()
  {
    handler.camera.handler.removeMessages(15);
  }

  public void endProcessing()
  {
    // Removing a queued 35 before sending a new one means one countdown step per processing pass.
    handler.camera.handler.removeMessages(35);
    handler.camera.handler.sendEmptyMessage(35);
  }

  public void finishFrame()
  {
    handler.camera.handler.sendEmptyMessage(3);
  }
}
