/*
 * Runs the camera screen as a message-driven state machine: each msg.what value selects one step,
 * and many steps queue further messages, some delayed, to chain work over time. A burst starts at
 * 33, which sets burstFramesLeft by shutter mode, installs a BurstShotTimerCallback and starts the
 * frame loop. That callback's endProcessing posts 35, which counts a frame down and schedules the
 * next shot through 34. On the last frame, 35 picks the finish path: GIF, auto-save, or the burst
 * viewer through 10. Message 32 drives the self-timer once a second. State lives in HSCamera
 * fields and CameraCommon statics, and any Exception thrown inside a step is caught and dropped.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.selsara.Common.HImageUtils;

class CameraHandler extends Handler
{
  HSCamera camera;

  public CameraHandler(HSCamera camera)
  {
    this.camera = camera;
  }

  public void handleMessage(final Message msg)
  {
    // Messages that arrive with no camera attached are ignored.
    if (camera == null)
    {
      return;
    }
    try
    {
      switch (msg.what)
      {
        case 1:
        {
          // On success the preview starts and message 6 refocuses after 500 ms. On failure the
          // back camera and a cleared preview size are saved to preferences and the activity
          // finishes.
          if (camera.openCamera())
          {
            camera.startPreview();

            camera.handler.sendEmptyMessageDelayed(6, 500);
            camera.statusText.setText("");
            camera.statusText.setGravity(Gravity.CENTER);
            camera.statusText.setTextColor(0xFFFF1010);
          }
          else
          {
            CameraCommon.frontCamera = false;
            CameraCommon.previewHeight = 0;
            CameraCommon.previewWidth = 0;
            CameraCommon.savePreferences();
            camera.finish();
          }
          break;
        }
        case 6:
        {
          camera.refocus();
          break;
        }
        case 7:
        {
          if (CameraCommon.autoFocus)
          {
            camera.preview.resetFocus();
            camera.focusBusy = false;
          }
          break;
        }
        case 4:
        {
          // burstFramesLeft counts down the frames still to capture; -1 means no burst is running.
          // Reaching 0 sets it to -1, and with no shots remaining message 17 re-enables the
          // shutter.
          if (CameraCommon.burstFramesLeft == -1)
          {
            CameraCommon.burstRunning = false;
            camera.updateCounter();
            break;
          }
          else if (CameraCommon.burstFramesLeft > 0)
          {
            // Message 4 is posted by MainShotTimerCallback.endProcessing. Starting from 2,
            // successive messages give 1, 0, then -1.
            CameraCommon.burstFramesLeft--;
          }
          else if (CameraCommon.burstFramesLeft == 0)
          {
            CameraCommon.burstFramesLeft = -1;
            if (camera.remainingShots == 0)
            {
              CameraCommon.burstRunning = false;
              camera.handler.sendEmptyMessage(17);
            }
          }
          camera.updateCounter();
          break;
        }
        case 2:
        {
          camera.toastPending = false;
          break;
        }
        case 33:
        {
          camera.shutterButton.setImageResource(R.drawable.img_btn_stop);
          camera.shutterButton.setVisibility(View.VISIBLE);
          camera.statusText.setText("");
          camera.statusText.setTextColor(0xFFFF1010);
          camera.statusText.setVisibility(View.VISIBLE);
          CameraCommon.burstRunning = true;
          CameraCommon.frameIndex = 0;
          // Frame budget per shutter mode: 1 takes 10, 2 takes 20, 5 takes 5, 6 takes 1, and 0, 4
          // and the GIF modes use the default cache size. Any other mode keeps its previous
          // burstFramesLeft.
          switch (CameraCommon.shutterMode)
          {
            case 0:
            case 4:
            case 7:
            case 8:
            case 9:
            {
              CameraCommon.burstFramesLeft = CameraCommon.defaultCacheSize;
              break;
            }
            case 1:
            {
              CameraCommon.burstFramesLeft = 10;
              break;
            }
            case 2:
            {
              CameraCommon.burstFramesLeft = 20;
              break;
            }
            case 5:
            {
              CameraCommon.burstFramesLeft = 5;
              break;
            }
            case 6:
            {
              CameraCommon.burstFramesLeft = 1;
              break;
            }
          }
          // Replacing the frame listener makes each frame's end post 35 instead of 4.
          camera.preview.setFrameListener(new BurstShotTimerCallback(this));
          camera.startFrameLoop();
          // Message 15 after 1 s hides the status text and, outside auto-save, ends the burst
          // state. Message 28 after 500 ms restores the saved volume.
          camera.handler.sendEmptyMessageDelayed(15, 1000);
          camera.handler.sendEmptyMessageDelayed(28, 500);
          break;
        }
        case 34:
        {
          // The timestamp is taken just before firing, and message 35 uses it to pace GIF shots.
          camera.lastShotTime = System.currentTimeMillis();
          camera.fireShot();
          break;
        }
        case 35:
        {
          if (CameraCommon.burstFramesLeft > 0)
          {
            CameraCommon.burstFramesLeft--;
            if (CameraCommon.burstRunning)
            {
              if (CameraCommon.shutterMode == 7 || CameraCommon.shutterMode == 8 || CameraCommon.shutterMode == 9)
              {
                // GIF shots are spaced 1000 / burstCount ms apart, using integer division, e.g. a
                // burstCount of 5 gives 200 ms. If 120 ms have passed since the last shot, the
                // next one waits 80 ms. If it is already late, it fires at once.
                long delay = camera.lastShotTime + (1000 / CameraCommon.burstCount) - System.currentTimeMillis();
                if (delay > 0)
                {
                  sendEmptyMessageDelayed(34, delay);
                }
                else
                {
                  sendEmptyMessage(34);
                }
              }
              else
              {
                // Other modes wait a fixed burstDelay between shots: 0, 100 or 200 ms.
                sendEmptyMessageDelayed(34, CameraCommon.burstDelay);
              }
            }
          }
          else
          {
            camera.shutterButton.setImageResource(R.drawable.button_center_hs);
            CameraCommon.burstFramesLeft = -1;
            // The drain runs before the count check, so the finish path below depends on what
            // secondaryBuffers holds after it. With nothing there, no viewer opens.
            CameraCommon.secondaryBuffers.drainFrom(CameraCommon.primaryBuffers);
            camera.finishBurst();
            if (CameraCommon.centerHd)
            {
              camera.shutterButton.clearAnimation();
              camera.shutterButton.setVisibility(View.GONE);
            }
            if (CameraCommon.secondaryBuffers.count() > 0)
            {
              if (CameraCommon.shutterMode == 7 || CameraCommon.shutterMode == 8 || CameraCommon.shutterMode == 9)
              {
                camera.finishGif();
              }
              else if (CameraCommon.shutterMode == 5 || CameraCommon.shutterMode == 6)
              {
                // The auto-save thread starts only when the primary buffer is not full. It is
                // wired to messages 18 and 19: 18 updates the counter and thumbnail, and 19 shows
                // the pulse and gallery button.
                if (CameraCommon.primaryBuffers.isFull() == false)
                {
                  camera.cameraCommon.startAutoSaveThread();
                  camera.cameraCommon.queueAutoSave(camera.handler, 18, 19);
                  camera.cameraCommon.resumeAutoSave();
                }
                camera.statusText.setVisibility(View.INVISIBLE);
                if (CameraCommon.shutterEnabled)
                {
                  camera.updateShutterView(false);
                }
                else
                {
                  camera.updateCaptureView(false);
                  if (CameraCommon.centerHd)
                  {
                    camera.shutterButton.clearAnimation();
                    camera.shutterButton.setVisibility(View.GONE);
                  }
                }
                camera.pulseView.clearAnimation();
                camera.pulseView.setVisibility(View.INVISIBLE);
                camera.autoFocusPending = false;
              }
              else
              {
                camera.handler.sendEmptyMessage(10);
              }
            }
          }
          break;
        }
        case 3:
        {
          // A frozen frame opens the freeze viewer instead of being saved. Otherwise
          // clearSaveState resets resultSaved once before the bitmap is saved.
          if (camera.frozen)
          {
            openFreezeViewer();
            break;
          }
          if (CameraCommon.clearSaveState)
          {
            camera.resultSaved = false;
            CameraCommon.clearSaveState = false;
          }
          if (CameraCommon.scratchBitmap != null)
          {
            camera.saveCapturedBitmap(CameraCommon.scratchBitmap, CameraCommon.metadataHolder);
            camera.handler.sendEmptyMessage(14);
            camera.updateSaveState(camera.resultSaved);
          }
          else
          {
            Log.e("selsara", "EMPTY mBmpPreview");
          }
          break;
        }
        case 5:
        {
          // pictureInFlight blocks a second takePicture until message 25 restarts the preview and
          // clears it. The preview callback is detached before the still capture.
          if (camera.pictureInFlight == false && CameraController.inUse)
          {
            camera.pictureInFlight = true;
            camera.controller.camera.setPreviewCallback(null);
            camera.controller.camera.takePicture(null, null, camera.pictureCallback);
          }
          break;
        }
        case 8:
        {
          camera.stopBurstTimer();
          break;
        }
        case 10:
        {
          // Burst and conversion counters are reset before the burst viewer opens. The thumbnail
          // is then reloaded in the background.
          CameraCommon.burstEnabled = true;
          CameraCommon.burstIndex = 0;
          CameraCommon.convertedFrameCount = 0;
          camera.statusText.setVisibility(View.INVISIBLE);
          camera.cameraActive = false;
          Intent intent = new Intent(camera.context, BurstShotViewer.class);
          if (intent != null)
          {
            intent.putExtra("CALLED", true);
            camera.startActivity(intent);
            camera.overridePendingTransition(0, 0);
          }
          camera.cameraCommon.loadThumbnailAsync(camera.thumbnailView);
          break;
        }
        case 11:
        {
          camera.stopBurstTimer();
          camera.statusText.setVisibility(View.INVISIBLE);
          camera.cameraActive = false;
          Intent intent = new Intent(camera.context, GIFCreatorFromBuffer.class);
          if (intent != null)
          {
            // The GIF creator gets the per-frame time in milliseconds, e.g. a burstCount of 4
            // gives 250.
            intent.putExtra("DELAY_TIME", 1000 / CameraCommon.burstCount);
            camera.startActivity(intent);
            camera.overridePendingTransition(0, 0);
          }
          camera.cameraCommon.loadThumbnailAsync(camera.thumbnailView);
          break;
        }
        case 12:
        {
          camera.rotateOrientationView(camera.orientationView, true);
          break;
        }
        case 14:
        {
          // animation
          AnimationSet anim = new AnimationSet(true);
          ScaleAnimation zoom = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          anim.addAnimation(zoom);
          anim.setDuration(100);
          camera.thumbnailView.startAnimation(anim);
          break;
        }
        case 15:
        {
          camera.statusText.setVisibility(View.INVISIBLE);
          if (CameraCommon.autoSave)
          {
            CameraCommon.primaryBuffers.reset();
            camera.updateCounter();
          }
          else
          {
            camera.autoFocusPending = false;
            CameraCommon.burstRunning = false;
            CameraCommon.frameIndex = -1;
            camera.updateShutterView(CameraCommon.shutterEnabled);
          }
          break;
        }
        case 17:
        {
          if (CameraCommon.shutterEnabled == false)
          {
            CameraCommon.shutterEnabled = true;
            camera.resetShutter();
            camera.shutterButton.setEnabled(true);
            camera.shutterButton.setVisibility(View.VISIBLE);
          }
          break;
        }
        case 18:
        {
          // The counter shows the saved index out of capacity - 1, e.g. capacity 21 and arg1 7
          // give "7/20". The thumbnail shows the latest cached bitmap.
          camera.counterText.setText((msg.arg1) + "/" + (CameraCommon.primaryBuffers.capacity() - 1));
          camera.progressBar.setProgress(msg.arg1);
          camera.thumbnailView.setImageBitmap(CameraCommon.cachedBitmap);
          // animation
          AnimationSet anim = new AnimationSet(true);
          ScaleAnimation zoom = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          anim.addAnimation(zoom);
          anim.setDuration(10);
          camera.thumbnailView.startAnimation(anim);
          camera.cameraCommon.selectedFileName = "";
          break;
        }
        case 19:
        {
          if (CameraCommon.shutterEnabled)
          {
            Animation anim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            camera.pulseView.setVisibility(View.VISIBLE);
            camera.pulseView.startAnimation(anim);
          }
          camera.galleryButton.setVisibility(View.VISIBLE);
          camera.updateShutterView(CameraCommon.shutterEnabled);
          break;
        }
        case 9:
        {
          camera.counterText.setText((msg.arg1) + "/" + (CameraCommon.primaryBuffers.capacity() - 1));
          camera.progressBar.setProgress(msg.arg1);
          camera.statusText.setText("" + msg.arg1);
          break;
        }
        case 21:
        {
          CameraCommon.enabled = false;
          // The bar's maximum is capacity - 1, the same denominator the counters in 9 and 18 show.
          camera.progressBar.setMax(CameraCommon.primaryBuffers.capacity() - 1);
          camera.progressBar.setProgress(CameraCommon.primaryBuffers.count());
          break;
        }
        case 22:
        {
          try
          {
            // dismiss can throw IllegalArgumentException; it is caught so that message 17 still
            // re-enables the shutter.
            camera.dialog.dismiss();
          }
          catch (IllegalArgumentException e)
          {
          }
          camera.handler.sendEmptyMessage(17);
          break;
        }
        case 23:
        {
          // Messages 23 and 24 are opposites. 23 forces the scene mode to auto and reapplies the
          // stored colour effect. 24 clears the effect and reapplies the stored scene mode.
          camera.controller.setSceneMode("auto");
          camera.cameraCommon.sceneMode = "auto";
          camera.controller.setColorEffect(camera.cameraCommon.colorEffect);
          break;
        }
        case 24:
        {
          camera.controller.setColorEffect("none");
          camera.cameraCommon.colorEffect = "none";
          camera.controller.setSceneMode(camera.cameraCommon.sceneMode);
          break;
        }
        case 25:
        {
          try
          {
            // Restarts the preview after a still capture and restores the torch state. When
            // isBlocked is set it pauses 200 ms, then clears pictureInFlight so message 5 may
            // shoot again.
            camera.preview.cameraController.startPreviewWithRetry();
            camera.preview.setTorch(camera.torchOn);
            if (camera.cameraCommon.isBlocked)
            {
              Thread.sleep(200);
            }
            camera.pictureInFlight = false;
          }
          catch (Throwable t)
          {
          }
          break;
        }
        case 26:
        {
          camera.hideOptions();
          break;
        }
        case 28:
        {
          CameraCommon.setVolume(CameraCommon.savedVolume);
          break;
        }
        case 29:
        {
          // Duplicate queued 29s are removed, so only one fade runs.
          camera.handler.removeMessages(29);
          Animation anim = new AlphaAnimation(1.0f, 0.0f);
          anim.setDuration(300);
          anim.setFillAfter(true);
          camera.focusIndicator.startAnimation(anim);
          // A gone view still draws while its animation runs, so the fade shows to its end.
          camera.focusIndicator.setVisibility(View.GONE);
          break;
        }
        case 30:
        {
          camera.animateRootView(camera.rootView);
          break;
        }
        case 31:
        {
          camera.refreshDisplay();
          break;
        }
        case 32:
        {
          if (CameraCommon.timerSecondsLeft > 0)
          {
            // One countdown step per second: beeps at 2 and 1, and at 0 runs the action chosen by
            // timerAction (2 single picture, 3 burst, 4 freeze).
            CameraCommon.timerSecondsLeft--;
            String time = "" + CameraCommon.timerSecondsLeft;
            camera.countdownText.setText(time);
            camera.handler.sendEmptyMessageDelayed(32, 1000);
            // Beep
            if (CameraCommon.timerSecondsLeft == 1 || CameraCommon.timerSecondsLeft == 2)
            {
              if (CameraCommon.soundOn)
              {
                // The current volume is stored in savedVolume before the beep, and message 28 sets
                // the volume back to it.
                CameraCommon.savedVolume = CameraCommon.getVolume();
                CameraCommon.playSound(R.raw.camera_focus);
              }
            }
            if (CameraCommon.timerSecondsLeft == 0)
            {
              camera.cancelCountdown();
              // Click Sound
              if (CameraCommon.soundOn)
              {
                CameraCommon.playSound(R.raw.camera_click);
              }
              switch (CameraCommon.timerAction)
              {
                case 2:
                {
                  // Action 2 sets captureInProgress first, so the button and touch listeners
                  // ignore input while message 5 takes the still picture.
                  camera.captureInProgress = true;
                  camera.handler.sendEmptyMessage(5);
                  camera.resetShutter();
                  break;
                }
                case 3:
                {
                  // Action 3 prepares the capture and starts a burst through message 33, the same
                  // path a burst takes without a timer.
                  camera.prepareCapture();
                  camera.handler.sendEmptyMessage(33);
                  break;
                }
                case 4:
                {
                  camera.startFreeze();
                  break;
                }
              }
            }
          }
          break;
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Turns the torch off and shows the rotate label. When a frozen bitmap exists, it is rotated
   * right once each time this runs before FreezeViewer starts.
   */
  public void openFreezeViewer()
  {
    camera.torchOn = false;
    camera.preview.setTorch(camera.torchOn);
    camera.rotateViewsLabel.setVisibility(View.VISIBLE);
    // Without a frozen bitmap the freeze viewer opens all the same and says there is no picture.
    if (CameraCommon.scratchBitmap != null)
    {
      Log.d("selsara", "### BmpPreview.width2 = " + CameraCommon.scratchBitmap.getWidth());
      Log.d("selsara", "### BmpPreview.height2 = " + CameraCommon.scratchBitmap.getHeight());
      CameraCommon.scratchBitmap = HImageUtils.BmpRotateRight(CameraCommon.scratchBitmap);
    }
    Intent intent = new Intent(camera.context, FreezeViewer.class);
    if (intent != null)
    {
      intent.putExtra("CALLED", true);
      camera.startActivity(intent);
      camera.overridePendingTransition(0, 0);
    }
  }
}
