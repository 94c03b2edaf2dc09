/*
 * Frame listener for ordinary shots: a frame start cancels pending message 15, each finished frame
 * posts 3, and processing end re-posts 4 once.
 */
package com.pelratra.cameraspeed;

class MainShotTimerCallback implements FrameListener
{
  final HSCamera camera;

  MainShotTimerCallback(HSCamera camera)
  {
    this.camera = camera;
  }

  public void beginProcessing()
  {
    camera.handler.removeMessages(15);
  }

  public void endProcessing()
  {
    camera.handler.removeMessages(4);
    camera.handler.sendEmptyMessage(4);
  }

  public void finishFrame()
  {
    camera.handler.sendEmptyMessage(3);
  }
}
