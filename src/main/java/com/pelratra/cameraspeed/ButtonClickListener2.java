/*
 * Handles taps on the camera screen's buttons, picking the action by view id. Each action changes
 * shared settings in CameraCommon statics and calls into HSCamera. A single guard drops every tap
 * while the preview is missing or a shutter, focus or capture step is busy. Several buttons cycle
 * a value through a fixed set and then refresh the matching icon or label: brightness 0 to 3,
 * burst delay 0/100/200 and timer 0/3/6/10. Mode buttons set CameraCommon.shutterMode, leave GIF
 * mode (7 to 9) through exitGifMode where needed, and end with updateModeUi. Work that completes
 * later goes to camera.handler as numbered messages that match CameraHandler's cases.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class ButtonClickListener2 implements View.OnClickListener
{
  final HSCamera camera;

  ButtonClickListener2(HSCamera camera)
  {
    this.camera = camera;
  }

  public void onClick(View v)
  {
    // Every button is blocked by this check, so no second action can start while a shot, a focus
    // pass or a capture is still running.
    if (camera.preview == null || camera.shutterBusy || camera.focusBusy || camera.captureInProgress)
    {
      return;
    }
    switch (v.getId())
    {

      case R.id.BtnGallery:
      {
        // A positive CameraCommon.timerSecondsLeft means the self-timer is set, so a pending countdown
        // is cancelled before leaving the screen.
        if (CameraCommon.timerSecondsLeft > 0)
        {
          camera.cancelCountdown();
        }
        // The viewer opens only when auto-save is off or the primary buffer is empty. With
        // auto-save on and frames buffered, the tap does nothing after the countdown is cancelled.
        // cameraActive is cleared before the activity is left.
        if (!CameraCommon.autoSave || CameraCommon.primaryBuffers.count() <= 0)
        {
          camera.cameraActive = false;
          Intent intent = new Intent(camera.context, CozyImgViewer.class);
          if (intent != null)
          {
            intent.putExtra("CALLED", true);
            camera.startActivity(intent);
            camera.overridePendingTransition(0, 0);
          }
        }
        break;
      }
      case R.id.BtnSave:
      {
        // Saving applies only to a frozen frame, whose image sits in CameraCommon.scratchBitmap.
        // Message 14 then pulses the thumbnail to confirm the save.
        if (camera.frozen)
        {
          Bitmap BmpPreview = CameraCommon.scratchBitmap;
          if (BmpPreview != null)
          {
            // The EXIF orientation is set before reset() is called on the metadata holder.
            CameraCommon.metadataHolder.setOrientation(CameraCommon.exifOrientation);
            CameraCommon.metadataHolder.reset();
            camera.saveCapturedBitmap(BmpPreview, CameraCommon.metadataHolder);
            camera.handler.sendEmptyMessage(14);
          }
        }
        break;
      }
      case R.id.BtnSound:
      {
        CameraCommon.soundOn = !CameraCommon.soundOn;
        camera.updateSoundIcon(CameraCommon.soundOn);
        break;
      }
      case R.id.BtnHelp:
      {
        camera.showHelp(camera.rootView);
        break;
      }
      case R.id.BtnSettings:
      {
        camera.showSettingsDialog(camera.rootView);
        break;
      }
      case R.id.BtnBright:
      {
        // Brightness steps through 0, 1, 2, 3 and wraps around, e.g. 3 + 1 = 4 and 4 % 4 = 0. The
        // views are rotated again after the level changes.
        CameraCommon.brightness = (CameraCommon.brightness + 1) % 4;
        CameraCommon.setBrightnessLevel(camera, CameraCommon.brightness);
        camera.rotateViews(camera.orientationView);
        break;
      }
      case R.id.BtnEffect:
      {
        camera.showEffectDialog(camera.rootView);
        break;
      }
      case R.id.BtnSpeed:
      {
        // Burst delay cycles 0 → 100 → 200 → 0. Any other stored value falls back to 0, so after
        // this chain the delay is always one of the three values.
        if (CameraCommon.burstDelay == 0)
        {
          CameraCommon.burstDelay = 100;
        }
        else if (CameraCommon.burstDelay == 100)
        {
          CameraCommon.burstDelay = 200;
        }
        else if (CameraCommon.burstDelay == 200)
        {
          CameraCommon.burstDelay = 0;
        }
        else
        {
          CameraCommon.burstDelay = 0;
        }
        camera.updateSpeedIcon();
        // Because burstDelay is now 0, 100 or 200, one case below always sets the label: 0 is
        // burst, 100 is fast and 200 is normal.
        String label = "";
        switch (CameraCommon.burstDelay)
        {
          case 0:
            label = camera.getResources().getString(R.string.strBurstShot);
            break;
          case 100:
            label = camera.getResources().getString(R.string.strFastShot);
            break;
          case 200:
            label = camera.getResources().getString(R.string.strNormalShot);
            break;
        }
        Toast.makeText(camera, label, Toast.LENGTH_SHORT).show();
        break;
      }
      case R.id.BtnGifRewind:
      {
        if (CameraCommon.timerSecondsLeft > 0)
        {
          camera.cancelCountdown();
        }
        // With burst frames in secondaryBuffers, a converter thread is started and wired to
        // messages 9 and 11. In CameraHandler, 9 shows conversion progress and 11 opens
        // GIFCreatorFromBuffer. imageSaved is cleared before the thread starts.
        if (CameraCommon.secondaryBuffers.count() > 0)
        {
          camera.prepareCapture();
          camera.statusText.setVisibility(View.VISIBLE);
          camera.cameraCommon.startConverterThread();
          camera.cameraCommon.converterThread.scheduleMessages(camera.handler, 9, 11);
          CameraCommon.imageSaved = false;
          camera.cameraCommon.converterThread.start();
        }
        else
        {
          Toast.makeText(camera, camera.getResources().getString(R.string.strNoBurstShots), Toast.LENGTH_SHORT).show();
        }
        break;
      }
      case R.id.BtnFocusType:
      {
        // Without continuous focus the button just refocuses once. With continuous focus it
        // toggles modes. Manual mode refocuses now. Auto mode queues message 7 after 500 ms, and
        // AutoFocusListener re-queues 7 every 5 s while autoFocus stays true.
        if (CameraPreview.isContinuousFocus() == false)
        {
          camera.refocus();
        }
        else
        {
          if (CameraCommon.autoFocus)
          {
            CameraCommon.autoFocus = false;
            camera.focusButton.setImageResource(R.drawable.img_btn_manual_focus);
            camera.refocus();
            Toast.makeText(camera, camera.getResources().getString(R.string.strManualFocus), Toast.LENGTH_SHORT).show();
          }
          else
          {
            CameraCommon.autoFocus = true;
            camera.focusButton.setImageResource(R.drawable.img_btn_auto_focus);
            camera.handler.sendEmptyMessageDelayed(7, 500);
            Toast.makeText(camera, camera.getResources().getString(R.string.strAutoFocus), Toast.LENGTH_SHORT).show();
          }
        }
        break;
      }
      case R.id.BtnFlashlight:
      {
        camera.toggleFlashlight();
        break;
      }
      case R.id.BtnSwitch:
      {
        // Any queued message 26, which hides the options panel, is dropped first. The stored
        // preview size is then zeroed and preferences are saved before restartCamera opens the
        // other camera.
        camera.handler.removeMessages(26);
        CameraCommon.frontCamera = !CameraCommon.frontCamera;
        CameraCommon.previewHeight = 0;
        CameraCommon.previewWidth = 0;
        CameraCommon.savePreferences();
        camera.restartCamera();
        break;
      }
      case R.id.BtnFreeze:
      {
        // frozen is set in both branches. CameraHandler's message 3 checks it to open the freeze
        // viewer instead of saving the frame.
        camera.frozen = true;
        // With the timer set, the freeze waits for the countdown: timerAction 4 makes message 32
        // call startFreeze when it reaches 0.
        if (CameraCommon.timerSecondsLeft > 0)
        {
          CameraCommon.timerAction = 4;
          camera.shutterButton.setVisibility(View.INVISIBLE);
          camera.prepareCapture();
          camera.handler.sendEmptyMessage(32);
        }
        else
        {
          camera.preview.setFrameListener(camera.freezeListener);
          camera.startFreeze();
        }
        break;
      }
      case R.id.BtnTimer:
      {
        // The timer cycles 0 → 3 → 6 → 10 → 0. Any value other than 3, 6 or 10 becomes 3; that
        // includes 0 and any value left mid-countdown, e.g. 4 → 3. The same field is both the
        // setting and the live count that message 32 decrements.
        switch (CameraCommon.timerSecondsLeft)
        {
          case 3:
            CameraCommon.timerSecondsLeft = 6;
            break;
          case 6:
            CameraCommon.timerSecondsLeft = 10;
            break;
          case 10:
            CameraCommon.timerSecondsLeft = 0;
            break;
          default:
            CameraCommon.timerSecondsLeft = 3;
            break;
        }
        camera.updateTimerLabel(CameraCommon.timerSecondsLeft);
        // A set timer shows the icon and the starting number, centred. The sound icon is refreshed
        // because the countdown beeps only when soundOn is true.
        if (CameraCommon.timerSecondsLeft > 0)
        {
          String time = "" + CameraCommon.timerSecondsLeft;
          camera.timerIcon.setVisibility(View.VISIBLE);
          camera.countdownText.setText(time);
          camera.countdownText.setGravity(Gravity.CENTER);
          camera.updateSoundIcon(CameraCommon.soundOn);
        }
        else
        {
          camera.timerIcon.setVisibility(View.INVISIBLE);
        }
        break;
      }
      case R.id.BtnOption:
      {
        // Opening the panel first drops any pending message 26, so a queued auto-hide cannot close
        // the panel just opened.
        if (CameraCommon.optionsShown == true)
        {
          CameraCommon.optionsShown = false;
          camera.hideOptions();
        }
        else
        {
          camera.handler.removeMessages(26);
          CameraCommon.optionsShown = true;
          camera.showOptions();
        }
        break;
      }
      case R.id.BtnAutoSave1:
      {
        CameraCommon.autoSave = true;
        Toast.makeText(camera, camera.getResources().getString(R.string.strAutoSaveMode), Toast.LENGTH_SHORT).show();
        // Modes 7 to 9 are GIF modes, so GIF mode is left before the switch to auto-save mode 5.
        // Every other mode switches directly.
        switch (CameraCommon.shutterMode)
        {
          case 7:
          case 8:
          case 9:
            CameraCommon.shutterMode = 5;
            camera.exitGifMode();
            break;
          default:
            CameraCommon.shutterMode = 5;
            break;
        }
        camera.updateModeUi();
        break;
      }
      case R.id.BtnAutoSave12:
      {
        CameraCommon.autoSave = true;
        Toast.makeText(camera, camera.getResources().getString(R.string.strInfiniteSaveMode), Toast.LENGTH_SHORT).show();
        // Same as the single auto-save button, but with mode 6. CameraHandler gives mode 6 a frame
        // budget of 1 and mode 5 a budget of 5.
        switch (CameraCommon.shutterMode)
        {
          case 7:
          case 8:
          case 9:
            CameraCommon.shutterMode = 6;
            camera.exitGifMode();
            break;
          default:
            CameraCommon.shutterMode = 6;
            break;
        }
        camera.updateModeUi();
        break;
      }
      case R.id.BtnSelect1:
      {
        CameraCommon.autoSave = false;
        // From auto-save (5, 6) or GIF (7 to 9), the remembered hsShutter mode is restored. From
        // any other mode, enterSelectMode decides the mode. Afterwards hsShutter stores the
        // resulting mode, so the next return to selection restores it.
        switch (CameraCommon.shutterMode)
        {
          case 5:
          case 6:
          {
            CameraCommon.shutterMode = CameraCommon.hsShutter;
            Toast.makeText(camera, camera.getResources().getString(R.string.strSelectionMode), Toast.LENGTH_SHORT).show();
            break;
          }
          case 7:
          case 8:
          case 9:
          {
            CameraCommon.shutterMode = CameraCommon.hsShutter;
            camera.exitGifMode();
            Toast.makeText(camera, camera.getResources().getString(R.string.strSelectionMode), Toast.LENGTH_SHORT).show();
            break;
          }
          default:
          {
            camera.enterSelectMode();
            break;
          }
        }
        CameraCommon.hsShutter = CameraCommon.shutterMode;
        camera.updateModeUi();
        break;
      }
      case R.id.BtnGIFMode:
      {
        CameraCommon.autoSave = false;
        // Inside GIF mode the button toggles between 8 and 9. From any other mode it enters GIF
        // mode at 9 and shows the toast.
        switch (CameraCommon.shutterMode)
        {
          case 8:
          {
            CameraCommon.shutterMode = 9;
            break;
          }
          case 9:
          {
            CameraCommon.shutterMode = 8;
            break;
          }
          default:
          {
            CameraCommon.shutterMode = 9;
            Toast.makeText(camera, camera.getResources().getString(R.string.strGIFMode), Toast.LENGTH_SHORT).show();
            camera.enterGifMode();
            break;
          }
        }
        camera.updateModeUi();
        break;
      }
      case R.id.BtnUpload:
      {
        // Upload applies only when an output URI was given. The scratch bitmap is handed to
        // saveResult, exitRequested is set, and the activity finishes.
        if (camera.cameraCommon.outputUri != null)
        {
          Bitmap BmpPreview = CameraCommon.scratchBitmap;
          if (BmpPreview != null)
          {
            camera.cameraCommon.saveResult(camera.activity, BmpPreview);
            CameraCommon.exitRequested = true;
            camera.finish();
          }
        }
        break;
      }
      default:
      {
        break;
      }
    }
  }
}
