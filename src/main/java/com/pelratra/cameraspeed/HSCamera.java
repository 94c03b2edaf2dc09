/*
 * Drives the camera screen: onResume asks the CameraHandler to open the camera (message 1),
 * startPreview then sizes the preview, frame caches and camera settings, and onPause releases the
 * camera, drops pending timer and focus messages, ends any burst and saves preferences. Most
 * settings and burst state live in static CameraCommon fields shared with the handler, the preview
 * and the listener classes, while this class keeps the booleans that stop shots from overlapping.
 * A high-speed press runs prepareCapture and message 33; startFrameLoop, armFrame and fireShot
 * fill one ring-buffer slot per preview frame until finishBurst. HD shots go through message 5,
 * the timer through 32, and single preview frames come through one-shot callbacks into the frame
 * listener set on the preview.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.selsara.Common.AdHelper;
import com.selsara.Common.SaveCallback;

import java.util.List;

/**
 * The launcher and camera screen. CameraController opens the camera, CameraPreview shows it,
 * CameraHandler runs the steps (message numbers), and the listeners in their own classes handle
 * the buttons, the keys of the dialogs and the frames.
 */
public class HSCamera extends Activity
{
  static Bitmap resultBitmap = null;
  static Bitmap decodedBitmap = null;

  Activity activity = this;
  Context context = this;
  CameraCommon cameraCommon;
  CameraController controller;
  CameraPreview preview;
  CameraHandler handler;
  Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
  // Frame listener of the single shots from the preview: a finished frame sends message 3.
  FrameListener mainShotListener = new MainShotTimerCallback(this);
  /**
   * The same object as mainShotListener; startFreeze installs it under this name.
   */
  FrameListener freezeListener = mainShotListener;
  OrientationTracker2 orientationTracker;

  View rootView;
  View orientationView;
  View modeAnchor;
  FrameLayout previewFrame;
  View gridView;
  ViewGroup optionPanel;
  ImageButton galleryButton;
  ImageButton thumbnailView;
  ImageButton saveButton;
  ImageButton soundButton;
  ImageButton helpButton;
  ImageButton settingsButton;
  ImageButton brightButton;
  ImageButton effectButton;
  ImageButton speedButton;
  ImageButton gifRewindButton;
  ImageButton focusButton;
  ImageButton focusTypeButton;
  ImageButton flashlightButton;
  ImageButton switchButton;
  ImageButton freezeButton;
  ImageButton timerButton;
  ImageButton optionButton;
  ImageButton autoSave1Button;
  ImageButton autoSave12Button;
  ImageButton select1Button;
  ImageButton gifModeButton;
  ImageButton uploadButton;
  ImageButton gridButton;
  ImageButton mainShutterButton;
  ImageButton subShutterButton;
  ImageButton shutterButton;
  ImageView focusIndicator;
  ImageView pulseView;
  ImageView timerIcon;
  TextView statusText;
  TextView countdownText;
  TextView counterText;
  TextView rotateViewsLabel;
  ProgressBar progressBar;
  SeekBar zoomBar;
  SeekBar brightnessBar;

  Dialog dialog;
  Dialog rateDialog;

  /**
   * True from the end of startPreview until stopPreview, restartCamera or onPause; shutters and
   * volume keys do nothing while it is false.
   */
  boolean cameraActive = false;
  /**
   * Blocks further HD shots once one is started; onResume clears it.
   */
  boolean captureInProgress = false;
  boolean processing = false;
  boolean pictureInFlight = false;
  /**
   * Set for a running burst or HD shot; it blocks the volume keys and is cleared by resetShutter
   * and finishBurst.
   */
  boolean shutterBusy = false;
  /**
   * Allows one autofocus at a time; cleared on a failed request, on pause and on camera restart.
   */
  boolean focusBusy = false;
  boolean isFocusing = false;
  boolean isZooming = false;
  boolean frozen = false;
  boolean torchOn = false;
  boolean autoFocusPending = false;
  boolean resultSaved = false;
  boolean toastPending = false;
  boolean continuousFocus = false;
  boolean brightnessTracking = false;
  boolean isBurstRunning = false;
  boolean pinchActive = false;
  boolean closing = false;
  boolean showAd = true;
  boolean adLoading = false;
  int pinchStartDistance = 0;
  int pinchStartZoom = 0;
  int brightnessBase = 50;
  /**
   * Old and new brightness progress handed to LumaAdaptationTask on cameras without an exposure
   * range.
   */
  int brightnessFrom = 50;
  int brightnessTo = 50;
  int remainingShots = 0;
  // Buttons upright (0) or turned by -90 degrees; orientationMode is 1 in portrait, 0 in landscape.
  int orientation = 0;
  int orientationMode = 1;
  /**
   * Time the current burst's frame loop started.
   */
  long lastShotTime = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Set on the calling (main) thread only, not as the default for all threads.
    Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler4(this));
    // Reset on each create so an exit asked for earlier does not make onResume finish this new
    // screen.
    CameraCommon.exitRequested = false;
    cameraCommon = CameraCommon.getInstance(this);
    cameraCommon.setActivity(this);
    cameraCommon.loadPreferences();
    cameraCommon.setStorageLocation(CameraCommon.picsStorage);
    // Screen size kept for startPreview, which turns it into a landscape size.
    getWindowManager().getDefaultDisplay().getSize(cameraCommon.screenSize);
    CameraCommon.runCount++;
    // The run count is saved at once, so the rate prompt below sees the same count on the next
    // run.
    CameraCommon.savePreferences();
    handler = new CameraHandler(this);

    Intent intent = getIntent();
    // Cleared first so a plain launch never keeps an old target; only an image-capture intent sets
    // it, and it stays null if the intent carries no output extra.
    cameraCommon.outputUri = null;
    if (intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()))
    {
      cameraCommon.outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    setContentView(R.layout.hscamera);
    rootView = findViewById(R.id.camera_root);
    // Several fields are aliases of one view: orientationView is rootView, thumbnailView is the
    // gallery button, focusTypeButton is focusButton and shutterButton is the main shutter.
    orientationView = rootView;
    modeAnchor = findViewById(R.id.camera_mode_anchor);
    previewFrame = (FrameLayout) findViewById(R.id.camera_preview_frame);
    gridView = findViewById(R.id.camera_grid);
    optionPanel = (ViewGroup) findViewById(R.id.camera_options);
    focusIndicator = (ImageView) findViewById(R.id.camera_focus);
    pulseView = (ImageView) findViewById(R.id.camera_pulse);
    timerIcon = (ImageView) findViewById(R.id.camera_timer_icon);
    statusText = (TextView) findViewById(R.id.camera_status);
    countdownText = (TextView) findViewById(R.id.camera_countdown);
    counterText = (TextView) findViewById(R.id.camera_counter);
    rotateViewsLabel = (TextView) findViewById(R.id.camera_rotate_label);
    progressBar = (ProgressBar) findViewById(R.id.camera_progress);
    zoomBar = (SeekBar) findViewById(R.id.camera_zoom);
    brightnessBar = (SeekBar) findViewById(R.id.camera_exposure);

    galleryButton = button(R.id.BtnGallery);
    thumbnailView = galleryButton;
    saveButton = button(R.id.BtnSave);
    soundButton = button(R.id.BtnSound);
    helpButton = button(R.id.BtnHelp);
    settingsButton = button(R.id.BtnSettings);
    brightButton = button(R.id.BtnBright);
    effectButton = button(R.id.BtnEffect);
    speedButton = button(R.id.BtnSpeed);
    gifRewindButton = button(R.id.BtnGifRewind);
    focusButton = button(R.id.BtnFocusType);
    focusTypeButton = focusButton;
    flashlightButton = button(R.id.BtnFlashlight);
    switchButton = button(R.id.BtnSwitch);
    freezeButton = button(R.id.BtnFreeze);
    timerButton = button(R.id.BtnTimer);
    optionButton = button(R.id.BtnOption);
    autoSave1Button = button(R.id.BtnAutoSave1);
    autoSave12Button = button(R.id.BtnAutoSave12);
    select1Button = button(R.id.BtnSelect1);
    gifModeButton = button(R.id.BtnGIFMode);
    uploadButton = button(R.id.BtnUpload);
    gridButton = button(R.id.BtnGrid);
    mainShutterButton = button(R.id.BtnMainShutter);
    subShutterButton = button(R.id.BtnSubShutter);
    shutterButton = mainShutterButton;
    // Only the effect and GIF rewind buttons react to long presses.
    ButtonLongClickListener longClick = new ButtonLongClickListener(this);
    effectButton.setOnLongClickListener(longClick);
    gifRewindButton.setOnLongClickListener(longClick);

    preview = new CameraPreview(this);
    previewFrame.addView(preview, 0);
    preview.setOnTouchListener(new PinchZoomTouchListener(this));
    // Zoom works in percent; setZoom scales it to the camera's own zoom steps.
    zoomBar.setMax(100);
    zoomBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
    brightnessBar.setMax(100);
    brightnessBar.setOnSeekBarChangeListener(new SeekBarTrackingListener(this));
    orientationTracker = new OrientationTracker2(this, this, SensorManager.SENSOR_DELAY_NORMAL);

    adLoading = true;
    // Kept in the static AdHelper field so finish can show it when the screen closes.
    AdHelper.interstitial = new InterstitialAd(this);
    AdHelper.interstitial.setAdUnitId(AdHelper.INTERSTITIAL_UNIT_ID);
    AdHelper.interstitial.setAdListener(new InterstitialAdListener3(this));
    AdHelper.interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

    // The buttons show the saved settings before the camera has opened.
    CameraCommon.setBrightnessLevel(this, CameraCommon.brightness);
    updateSoundIcon(CameraCommon.soundOn);
    updateSpeedIcon();
    updateTimerLabel(CameraCommon.timerSecondsLeft);
    updateModeUi();
    setGridVisible(CameraCommon.showGrid);
    refreshCenterMode();
    focusButton.setImageResource(CameraCommon.autoFocus ? R.drawable.img_btn_auto_focus : R.drawable.img_btn_manual_focus);
    uploadButton.setVisibility(View.GONE);
    // Every tenth run while no star was given: runs 10, 20, 30 and so on.
    if (!CameraCommon.gaveStar && CameraCommon.runCount % 10 == 0)
    {
      showRateDialog();
    }
    if (CameraCommon.needFirstHelp)
    {
      showHelp(rootView);
    }
    // Any startup screen but the camera (1) opens the share screen over the camera.
    if (CameraCommon.startupScreen != 1)
    {
      startActivity(new Intent(this, CozyImgShare.class));
    }
  }

  /**
   * Each button gets its own click and touch listener instances; the id must name an ImageButton
   * in the layout.
   */
  ImageButton button(int id)
  {
    ImageButton b = (ImageButton) findViewById(id);
    b.setOnClickListener(new ButtonClickListener2(this));
    b.setOnTouchListener(new ButtonTouchAnimationListener(this));
    return b;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // A screen that is closing, or an app-wide exit request, finishes here instead of opening the
    // camera.
    if (CameraCommon.exitRequested || closing)
    {
      finish();
      return;
    }
    cameraCommon.setActivity(this);
    orientationTracker.enable();
    frozen = false;
    captureInProgress = false;
    // The shutter is reset and the HD lock cleared before message 1 starts the camera.
    resetShutter();
    handler.sendEmptyMessage(1);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    orientationTracker.disable();
    // Messages 6, 7 and 32 (the timer step) are dropped so none of them runs after the camera is
    // released.
    handler.removeMessages(6);
    handler.removeMessages(7);
    handler.removeMessages(32);
    // Tells running work to stop; startPreview and prepareCapture clear the flag again.
    CameraCommon.abortRequested = true;
    stopBurstTimer();
    // A burst cut off by the pause ends here, so the shutter starts a new one afterwards.
    if (CameraCommon.burstRunning)
    {
      CameraCommon.burstFramesLeft = -1;
      finishBurst();
    }
    // A running countdown is stopped and armed again with the full setting.
    if (CameraCommon.timerSecondsLeft > 0)
    {
      cancelCountdown();
    }
    // The torch flag is cleared too, so startPreview turns the torch off after resume.
    if (torchOn)
    {
      torchOn = false;
      preview.setTorch(false);
    }
    if (controller != null)
    {
      controller.releaseCamera();
    }
    cameraActive = false;
    focusBusy = false;
    pictureInFlight = false;
    CameraCommon.savePreferences();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Removes every pending message and posted runnable.
    handler.removeCallbacksAndMessages(null);
    handler.camera = null; // what threads still send finds no screen
    // Shared resources are freed only when the screen really finishes, not when it is recreated.
    if (isFinishing() && cameraCommon != null)
    {
      cameraCommon.destroyAll();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      {
        // hdVolumeUp: volume up takes an HD picture and volume down toggles the flashlight;
        // otherwise the other way round.
        if (event.getRepeatCount() == 0 && cameraActive && !shutterBusy && !captureInProgress)
        {
          // Booleans compared: with hdVolumeUp false, volume down gives false == false, so it
          // takes the HD picture and volume up toggles the flashlight.
          if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) == CameraCommon.hdVolumeUp)
          {
            takeHdPicture();
          }
          else
          {
            toggleFlashlight();
          }
        }
        // The key is consumed even when ignored, so the system volume never changes on this
        // screen.
        return true;
      }
      case KeyEvent.KEYCODE_BACK:
      {
        // Back first closes the options; with a star given it closes at once, marking closing so
        // finish may show the interstitial; otherwise it asks.
        if (CameraCommon.optionsShown)
        {
          CameraCommon.optionsShown = false;
          hideOptions();
        }
        else if (CameraCommon.gaveStar)
        {
          closing = true;
          finish();
        }
        else
        {
          showExitDialog();
        }
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Key releases are consumed as well, matching onKeyDown.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
    {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  // ---- camera start and stop ----

  boolean openCamera()
  {
    // One controller is kept and reused for every open; the facing comes from the saved
    // frontCamera setting.
    if (controller == null)
    {
      controller = new CameraController(this);
    }
    return controller.openCamera(this, CameraCommon.frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  /**
   * Sets up the opened camera: preview size (saved or the best for the screen), frame caches,
   * focus, effects, zoom and exposure, then starts the preview on the preview surface.
   */
  void startPreview()
  {
    preview.setController(controller);
    preview.startPreview(controller.camera);
    controller.setNv21PreviewFormat();
    // The saved size is tried first; if none is saved or the camera rejects it, the best size for
    // the screen is chosen with the longer side as width, e.g. 1080 x 1920 becomes 1920 x 1080,
    // and saved.
    if (CameraCommon.previewWidth == 0 || CameraCommon.previewHeight == 0 || !controller.setPreviewSize(CameraCommon.previewWidth, CameraCommon.previewHeight))
    {
      android.graphics.Point screen = new android.graphics.Point(Math.max(cameraCommon.screenSize.x, cameraCommon.screenSize.y), Math.min(cameraCommon.screenSize.x, cameraCommon.screenSize.y));
      Camera.Size size = controller.chooseOptimalPreviewSize(screen, controller.getPreviewSizes());
      if (size != null && controller.setPreviewSize(size.width, size.height))
      {
        CameraCommon.previewWidth = controller.previewSize.width;
        CameraCommon.previewHeight = controller.previewSize.height;
        CameraCommon.savePreferences();
      }
    }
    // If no size could be set, the camera's current preview size is used.
    if (controller.previewSize == null)
    {
      controller.previewSize = controller.getParameters().getPreviewSize();
    }
    int w = controller.previewSize.width;
    int h = controller.previewSize.height;
    controller.setPictureSize(8000000, controller.previewSize);
    // The burst frames are preview frames: the viewer decodes them at this size.
    cameraCommon.pictureSize = controller.previewSize;
    preview.requestLayout();

    // Frame caches: one NV21 frame per slot, as many slots as the memory allows.
    if (CameraCommon.scratchBitmap == null || CameraCommon.scratchBitmap.isRecycled() || CameraCommon.scratchBitmap.getWidth() != w || CameraCommon.scratchBitmap.getHeight() != h)
    {
      CameraCommon.scratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    // An NV21 frame needs w * h * 3 / 2 bytes, e.g. 640 x 480 gives 460800; a new size drops every
    // cached slot so none has the old length.
    if (CameraCommon.cacheEntrySize != w * h * 3 / 2)
    {
      for (int i = 0; i < CameraCommon.frameCache.length; i++)
      {
        CameraCommon.frameCache[i] = null;
      }
      CameraCommon.cacheEntrySize = w * h * 3 / 2;
    }
    CameraCommon.defaultCacheSize = cameraCommon.calcMaxBufferCount(w, h);
    // One slot more than the count: if memory allows 30 frames the ring gets 31, and updateCounter
    // shows n/30.
    CameraCommon.primaryBuffers.init(CameraCommon.defaultCacheSize + 1);
    // Cleared before PreloadRunnable starts, since restartPreview and onPause set it.
    CameraCommon.abortRequested = false;
    new Thread(new PreloadRunnable(this)).start();

    // The camera's own focus mode is read, stored and written back.
    CameraCommon.defaultFocusMode = controller.getFocusMode();
    Camera.Parameters p = controller.getParameters();
    if (CameraCommon.defaultFocusMode != null)
    {
      p.setFocusMode(CameraCommon.defaultFocusMode);
      controller.applyParameters(p);
    }
    continuousFocus = CameraPreview.isContinuousFocus();
    preview.configureParameters(false);
    preview.applyWhiteBalance();
    if (cameraCommon.colorEffect != null)
    {
      controller.setColorEffect(cameraCommon.colorEffect);
    }
    controller.setSceneMode(cameraCommon.sceneMode);
    controller.enableShutterSound(false);
    // A camera without zoom hides the bar, but setZoom still records the value.
    zoomBar.setVisibility(CameraCommon.zoomSupported ? View.VISIBLE : View.INVISIBLE);
    zoomBar.setProgress(CameraCommon.zoom);
    setZoom(CameraCommon.zoom);
    brightnessBar.setProgress(CameraCommon.exposure);
    flashlightButton.setEnabled(CameraCommon.torchSupported);

    // Until a frame has come back in a buffer of our own, bursts copy every frame (FrameProcessCallback).
    if (!CameraCommon.bufferedPreviewOk)
    {
      controller.camera.addCallbackBuffer(new byte[CameraCommon.cacheEntrySize]);
      controller.camera.setPreviewCallbackWithBuffer(preview.bufferedCallback);
    }
    // The torch state is applied again once the preview has started.
    controller.startPreviewWithRetry();
    preview.setTorch(torchOn);
    cameraActive = true;
    pictureInFlight = false;
    updateCounter();
    // The thumbnail of the latest picture loads in the background.
    cameraCommon.loadThumbnailAsync(thumbnailView);
  }

  void stopPreview()
  {
    if (controller != null)
    {
      controller.stopPreviewWithRetry();
    }
    cameraActive = false;
  }

  void restartPreview()
  {
    // Work in progress is told to stop before the preview goes down and comes back.
    CameraCommon.abortRequested = true;
    stopPreview();
    startPreview();
  }

  void restartCamera()
  {
    // Releasing the camera also drops the torch, so the flag and icon are reset first.
    torchOn = false;
    preview.setTorch(false);
    updateFlashIcon();
    if (controller != null)
    {
      controller.releaseCamera();
    }
    cameraActive = false;
    // Any focus request of the released camera is treated as ended, and message 1 opens the camera
    // again.
    focusBusy = false;
    handler.removeMessages(6);
    handler.removeMessages(7);
    handler.sendEmptyMessage(1);
  }

  // ---- focus ----

  void refocus()
  {
    // Needs an open camera known to both the preview and this screen; a request still running
    // makes this a no-op.
    if (preview.cameraController == null || controller == null || controller.camera == null || focusBusy)
    {
      return;
    }
    focusBusy = true;
    isFocusing = true;
    try
    {
      preview.autoFocus(false, new AutoFocusListener(this));
    }
    catch (Exception e)
    {
      // focusBusy is cleared only when the request fails here; otherwise it stays set until
      // something else clears it.
      focusBusy = false;
    }
  }

  void cancelAutoFocus()
  {
    // Any exception, including one from a camera that is not open, is ignored.
    try
    {
      controller.camera.cancelAutoFocus();
    }
    catch (Exception e)
    {
    }
  }

  // ---- shutter ----

  /**
   * HD press: the timer has its own path (message 32); otherwise the picture is taken, or with a
   * capture request from another app a preview frame is kept (message 3) to hand back.
   */
  void pressHdShutter(ImageButton button, AnimationSet anim)
  {
    button.startAnimation(anim);
    takeHdPicture();
  }

  void takeHdPicture()
  {
    // Ignored while an HD shot is running or the camera is closed.
    if (captureInProgress || !cameraActive)
    {
      return;
    }
    if (CameraCommon.timerSecondsLeft > 0)
    {
      // timerAction 2 marks the countdown as an HD shot; the main shutter stays hidden until
      // resetShutter.
      CameraCommon.timerAction = 2;
      mainShutterButton.setVisibility(View.INVISIBLE);
      handler.sendEmptyMessage(32);
      return;
    }
    if (CameraCommon.soundOn)
    {
      CameraCommon.playSound(R.raw.camera_click);
    }
    // For a capture request only the next preview frame is taken, through the bitmap callback into
    // mainShotListener; no busy flag is set on this path.
    if (cameraCommon.outputUri != null)
    {
      frozen = false;
      CameraCommon.clearSaveState = true;
      preview.setFrameListener(mainShotListener);
      controller.camera.setOneShotPreviewCallback(preview.bitmapCallback);
      return;
    }
    // Flags are set before message 5, so a second press or volume key does nothing until the shot
    // ends.
    captureInProgress = true;
    shutterBusy = true;
    processing = true;
    handler.sendEmptyMessage(5);
  }

  /**
   * High-speed press: the burst starts (message 33) and runs as the shutter mode says.
   */
  void pressHsShutter(ImageButton button, AnimationSet anim)
  {
    button.startAnimation(anim);
    // Ignored with the camera closed or a burst already running.
    if (!cameraActive || CameraCommon.burstRunning)
    {
      return;
    }
    if (CameraCommon.soundOn)
    {
      CameraCommon.playSound(R.raw.camera_click);
    }
    // The panels, pending messages and buffers are reset before message 33 starts the burst.
    prepareCapture();
    handler.sendEmptyMessage(33);
  }

  /**
   * Release of a high-speed shutter: a burst without a fixed frame count (modes 0 and 4) ends here.
   */
  boolean releaseHsShutter(ImageButton button, AnimationSet anim)
  {
    button.clearAnimation();
    // Setting burstFramesLeft to 0 ends a hold-to-shoot burst; modes with a fixed count keep going
    // after release.
    if (CameraCommon.burstRunning && (CameraCommon.shutterMode == 0 || CameraCommon.shutterMode == 4) && CameraCommon.burstFramesLeft > 0)
    {
      CameraCommon.burstFramesLeft = 0;
    }
    // Always true, so the touch is consumed.
    return true;
  }

  void prepareCapture()
  {
    hideOptions();
    handler.removeMessages(6);
    handler.removeMessages(7);
    handler.removeMessages(29);
    focusIndicator.clearAnimation();
    focusIndicator.setVisibility(View.GONE);
    shutterBusy = true;
    CameraCommon.abortRequested = false;
    // Each burst starts with an empty ring buffer.
    CameraCommon.primaryBuffers.reset();
  }

  void startFrameLoop()
  {
    lastShotTime = System.currentTimeMillis();
    isBurstRunning = true;
    // The first frame takes the next slot without push; later frames come through fireShot.
    CameraCommon.frameIndex = CameraCommon.primaryBuffers.nextSlot();
    armFrame();
  }

  /**
   * Keeps the frame just taken and arms the camera for the next one.
   */
  void fireShot()
  {
    // push keeps the frame just written and returns the slot for the next one.
    CameraCommon.frameIndex = CameraCommon.primaryBuffers.push();
    armFrame();
  }

  void armFrame()
  {
    // With buffered preview confirmed and a slot array present, the slot itself is given to the
    // camera, so the frame lands straight in the cache; otherwise a one-shot callback delivers a
    // camera-owned array.
    cameraCommon.ensureCacheSlot(CameraCommon.frameIndex);
    if (CameraCommon.bufferedPreviewOk && CameraCommon.frameCache[CameraCommon.frameIndex] != null)
    {
      controller.camera.addCallbackBuffer(CameraCommon.frameCache[CameraCommon.frameIndex]);
      controller.camera.setPreviewCallbackWithBuffer(preview.frameCallback);
    }
    else
    {
      controller.camera.setOneShotPreviewCallback(preview.frameCallback);
    }
  }

  void stopBurstTimer()
  {
    // Burst timing messages 34, 35 and 15 are dropped; the preview callback is cleared only while
    // the camera is in use.
    handler.removeMessages(34);
    handler.removeMessages(35);
    handler.removeMessages(15);
    if (controller != null && controller.camera != null && CameraController.inUse)
    {
      controller.camera.setPreviewCallback(null);
    }
  }

  void finishBurst()
  {
    stopBurstTimer();
    CameraCommon.burstRunning = false;
    isBurstRunning = false;
    shutterBusy = false;
    // The single-shot listener replaces the burst listener so later frames are no longer taken as
    // burst frames.
    preview.setFrameListener(mainShotListener);
    updateCounter();
  }

  void finishGif()
  {
    statusText.setVisibility(View.VISIBLE);
    // The converter is told which handler and messages (9 and 11) to use before it is started.
    cameraCommon.startConverterThread();
    cameraCommon.converterThread.scheduleMessages(handler, 9, 11);
    cameraCommon.converterThread.start();
  }

  void startFreeze()
  {
    // Marks the freeze, then takes one preview frame into freezeListener.
    frozen = true;
    preview.setFrameListener(freezeListener);
    controller.camera.setOneShotPreviewCallback(preview.bitmapCallback);
  }

  void afterCapture()
  {
    processing = false;
    resetShutter();
  }

  void resetShutter()
  {
    shutterBusy = false;
    refreshCenterMode();
    mainShutterButton.setVisibility(View.VISIBLE);
    subShutterButton.setVisibility(View.VISIBLE);
  }

  void refreshCenterMode()
  {
    // centerHd chooses which shutter is in the centre; the side button always shows the other
    // kind.
    mainShutterButton.setImageResource(CameraCommon.centerHd ? R.drawable.button_center_hd : R.drawable.button_center_hs);
    subShutterButton.setImageResource(CameraCommon.centerHd ? R.drawable.button_side_hs : R.drawable.button_side_hd);
  }

  void updateShutterState()
  {
    // While frames remain, the main shutter shows a stop icon.
    if (CameraCommon.burstFramesLeft > 0)
    {
      mainShutterButton.setImageResource(R.drawable.img_btn_stop);
    }
    else
    {
      refreshCenterMode();
    }
  }

  void updateShutterView(boolean enabled)
  {
    shutterBusy = false;
    resetShutter();
    mainShutterButton.setEnabled(enabled);
    subShutterButton.setEnabled(enabled);
  }

  void updateCaptureView(boolean show)
  {
    counterText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  void updateCounter()
  {
    // Capacity holds one spare slot: 12 frames in a ring of 31 reads 12/30.
    int count = CameraCommon.primaryBuffers.count();
    counterText.setText(count + "/" + (CameraCommon.primaryBuffers.capacity() - 1));
    progressBar.setProgress(count);
  }

  // ---- saving ----

  void saveJpeg(byte[] data)
  {
    // The thumbnail is shown only when the save returned one.
    Bitmap thumb = CameraCommon.saveWithExif(CameraCommon.baseDir, CameraCommon.thumbDir, data, CameraCommon.metadataHolder);
    showThumbnail(thumb);
  }

  void saveBitmap(Bitmap bitmap, SaveCallback meta)
  {
    showThumbnail(CameraCommon.saveBitmapWithThumb(CameraCommon.baseDir, CameraCommon.thumbDir, bitmap, 0, meta));
  }

  /**
   * Saves a preview frame (sensor orientation), turned upright for the way the phone is held.
   */
  void saveCapturedBitmap(Bitmap bitmap, SaveCallback meta)
  {
    // Rotation mode 1 turns back-camera frames by 90 and front-camera frames by 270 degrees; any
    // other mode saves them as taken.
    int rotation = 0;
    if (CameraCommon.rotationMode == 1)
    {
      rotation = CameraCommon.frontCamera ? 270 : 90;
    }
    Bitmap thumb = CameraCommon.saveBitmapWithThumb(CameraCommon.baseDir, CameraCommon.thumbDir, bitmap, rotation, meta);
    // resultSaved means a thumbnail came back from the save.
    resultSaved = thumb != null;
    showThumbnail(thumb);
  }

  void showThumbnail(Bitmap thumb)
  {
    if (thumb != null)
    {
      CameraCommon.cachedBitmap = thumb;
      thumbnailView.setImageBitmap(thumb);
    }
  }

  void updateSaveState(boolean saved)
  {
    // The upload button shows only for a capture request whose result was saved.
    uploadButton.setVisibility(cameraCommon.outputUri != null && saved ? View.VISIBLE : View.GONE);
  }

  // ---- controls ----

  void toggleFlashlight()
  {
    // On a camera without a torch the toggle does nothing.
    if (!CameraCommon.torchSupported)
    {
      return;
    }
    torchOn = !torchOn;
    preview.setTorch(torchOn);
    updateFlashIcon();
  }

  void updateFlashIcon()
  {
    flashlightButton.setImageResource(torchOn ? R.drawable.img_btn_flash_on : R.drawable.img_btn_flash_off);
  }

  void setZoom(int progress)
  {
    CameraCommon.zoom = progress;
    Camera.Parameters p = controller.getParameters();
    if (p != null && CameraCommon.zoomSupported)
    {
      // Integer scaling: progress 50 with a maximum zoom of 30 gives step 15.
      p.setZoom(progress * p.getMaxZoom() / 100);
      controller.applyParameters(p);
    }
  }

  /**
   * 0..100 onto the exposure compensation range, or stepwise luma adaptation on cameras without
   * one.
   */
  void setBrightness(int progress)
  {
    Camera.Parameters p = controller.getParameters();
    if (p == null)
    {
      return;
    }
    if (CameraCommon.exposureRangeSupported)
    {
      int max = p.getMaxExposureCompensation();
      int min = p.getMinExposureCompensation();
      // Integer scaling: min -12, max 12 and progress 25 give -12 + 25 * 24 / 100 = -6; progress
      // 100 gives the maximum.
      p.setExposureCompensation(min + progress * (max - min) / 100);
      controller.applyParameters(p);
    }
    else
    {
      // The old value is read before CameraCommon.exposure is overwritten below, so the task knows
      // the starting point.
      brightnessFrom = CameraCommon.exposure;
      brightnessTo = progress;
      handler.post(new LumaAdaptationTask(this, p));
    }
    CameraCommon.exposure = progress;
  }

  void setGridVisible(boolean visible)
  {
    gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  void updateSoundIcon(boolean on)
  {
    soundButton.setImageResource(on ? R.drawable.img_btn_sound_on : R.drawable.img_btn_sound_off);
  }

  void updateTimerLabel(int seconds)
  {
    // The setting is stored for cancelCountdown; only 3, 6 and 10 have icons, and any other value
    // shows the off icon.
    CameraCommon.timerSec = seconds;
    switch (seconds)
    {
      case 3:
        timerButton.setImageResource(R.drawable.img_btn_timer_3);
        break;
      case 6:
        timerButton.setImageResource(R.drawable.img_btn_timer_6);
        break;
      case 10:
        timerButton.setImageResource(R.drawable.img_btn_timer_10);
        break;
      default:
        timerButton.setImageResource(R.drawable.img_btn_timer_off);
        break;
    }
    countdownText.setVisibility(seconds > 0 ? View.VISIBLE : View.INVISIBLE);
    timerIcon.setVisibility(seconds > 0 ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Stops a running countdown and arms the timer again with its setting.
   */
  void cancelCountdown()
  {
    handler.removeMessages(32);
    // Re-arms the countdown with the full setting.
    CameraCommon.timerSecondsLeft = CameraCommon.timerSec;
    countdownText.setText("" + CameraCommon.timerSec);
    resetShutter();
  }

  void updateSpeedIcon()
  {
    // A burst delay of 100 shows fast, 200 normal, and any other value the burst icon.
    switch (CameraCommon.burstDelay)
    {
      case 100:
        speedButton.setImageResource(R.drawable.img_btn_speed_fast);
        break;
      case 200:
        speedButton.setImageResource(R.drawable.img_btn_speed_normal);
        break;
      default:
        speedButton.setImageResource(R.drawable.img_btn_speed_burst);
        break;
    }
  }

  void updateModeUi()
  {
    int mode = CameraCommon.shutterMode;
    // Mode 5 and mode 6 each have a button, modes 7 to 9 are GIF modes and every mode below 5 is a
    // selection mode.
    autoSave1Button.setSelected(mode == 5);
    autoSave12Button.setSelected(mode == 6);
    gifModeButton.setSelected(mode == 7 || mode == 8 || mode == 9);
    select1Button.setSelected(mode < 5);
    gifRewindButton.setVisibility(mode == 7 || mode == 8 || mode == 9 ? View.VISIBLE : View.INVISIBLE);
    // GIF modes 8 and 9 shoot 5 and 10 frames per second.
    if (mode == 8)
    {
      CameraCommon.burstCount = 5;
    }
    else if (mode == 9 || mode == 7)
    {
      CameraCommon.burstCount = 10;
    }
    // Modes other than 7, 8 and 9 leave burstCount as it was.
    CameraCommon.savePreferences();
  }

  void enterGifMode()
  {
    // Each entry to GIF mode starts with an empty secondary buffer.
    CameraCommon.secondaryBuffers.reset();
    gifRewindButton.setVisibility(View.VISIBLE);
  }

  void exitGifMode()
  {
    gifRewindButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Selection modes: 10 frames (1), 20 frames (2) and frames while held (0), in turn.
   */
  void enterSelectMode()
  {
    // Cycles 1 to 2 to 0 to 1; any other mode, such as 5, goes to 1, and the toast shows the new
    // number.
    switch (CameraCommon.shutterMode)
    {
      case 1:
        CameraCommon.shutterMode = 2;
        break;
      case 2:
        CameraCommon.shutterMode = 0;
        break;
      default:
        CameraCommon.shutterMode = 1;
        break;
    }
    CameraCommon.showToast(this, getString(R.string.strSelectionMode) + ": " + CameraCommon.shutterMode, android.widget.Toast.LENGTH_SHORT);
  }

  void showOptions()
  {
    optionPanel.setVisibility(View.VISIBLE);
    Animation anim = new AlphaAnimation(0.0f, 1.0f);
    anim.setDuration(200);
    anim.setAnimationListener(new OptionAnimationListener(this));
    optionButton.startAnimation(anim);
    // Any earlier hide is removed, so only one hide is pending, due 6000 ms after the latest show.
    handler.removeMessages(26);
    handler.sendEmptyMessageDelayed(26, 6000);
  }

  void hideOptions()
  {
    // Cancels the pending auto-hide so it cannot fire later.
    handler.removeMessages(26);
    CameraCommon.optionsShown = false;
    optionPanel.setVisibility(View.GONE);
  }

  // ---- orientation and display ----

  void rotateOrientationView(View view, boolean animated)
  {
    // Portrait (1) keeps buttons upright (0); landscape turns them (1).
    orientation = orientationMode == 1 ? 0 : 1;
    rotateButtons(view, animated);
  }

  void rotateViews(View view)
  {
    rotateButtons(view, false);
  }

  void rotateButtons(View view, boolean animated)
  {
    // Walks the tree: visible image buttons are turned, groups are searched and other views are
    // left alone.
    if (view instanceof ImageButton && view.getVisibility() == View.VISIBLE)
    {
      CameraCommon.rotateViewBack(view, orientation, animated);
    }
    else if (view instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++)
      {
        rotateButtons(group.getChildAt(i), animated);
      }
    }
  }

  void animateRootView(View view)
  {
    Animation anim = new AlphaAnimation(0.3f, 1.0f);
    anim.setDuration(300);
    view.startAnimation(anim);
  }

  void refreshDisplay()
  {
    CameraCommon.setBrightnessLevel(this, CameraCommon.brightness);
    preview.requestLayout();
    updateCounter();
  }

  // ---- dialogs ----

  Dialog newDialog(View content, View.OnKeyListener backKey)
  {
    // The content takes focus in touch mode so its key listener receives the back key.
    Dialog d = new KeyFilterDialog(this, this, android.R.style.Theme_Dialog);
    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    d.setContentView(content);
    content.setFocusableInTouchMode(true);
    content.setOnKeyListener(backKey);
    return d;
  }

  ListView listView(String[] items, android.widget.AdapterView.OnItemClickListener listener)
  {
    ListView list = new ListView(this);
    list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    list.setOnItemClickListener(listener);
    return list;
  }

  /**
   * Settings: preview sizes of the camera, picture storage, centre button and volume keys. The
   * dialog closes after 3 s without a touch (message 22).
   */
  void showSettingsDialog(View anchor)
  {
    View content = View.inflate(this, R.layout.camera_settings, null);
    List sizes = controller.getPreviewSizes();
    // The list is kept on CameraCommon; the click listener gets the current size as well.
    cameraCommon.previewSizes = sizes;
    String[] labels = new String[sizes.size()];
    for (int i = 0; i < labels.length; i++)
    {
      Camera.Size s = (Camera.Size) sizes.get(i);
      labels[i] = s.width + " x " + s.height;
    }
    ListView list = (ListView) content.findViewById(R.id.settings_sizes);
    list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    list.setOnItemClickListener(new PreviewSizeItemClickListener(this, CameraCommon.previewWidth, CameraCommon.previewHeight));
    list.setOnTouchListener(new IdleTimerTouchListener(this));
    content.setOnTouchListener(new TouchActivityListener(this));

    Button storage = (Button) content.findViewById(R.id.BtnStorage);
    Button center = (Button) content.findViewById(R.id.BtnCenter);
    Button volumeUp = (Button) content.findViewById(R.id.BtnVolumeUp);
    Button volumeDown = (Button) content.findViewById(R.id.BtnVolumeDown);
    // Storage 1 is internal, 2 external and any other value DCIM.
    storage.setText(CameraCommon.picsStorage == 1 ? R.string.strInternal : CameraCommon.picsStorage == 2 ? R.string.strExternal : R.string.strDCIM);
    center.setText(CameraCommon.centerHd ? R.string.strCenterHD : R.string.strCenterHS);
    volumeUp.setText(CameraCommon.hdVolumeUp ? R.string.strHDPicture : R.string.strFlashlight);
    volumeDown.setText(CameraCommon.hdVolumeUp ? R.string.strFlashlight : R.string.strHDPicture);
    SettingsButtonClickListener click = new SettingsButtonClickListener(this, storage, volumeUp, volumeDown, center);
    storage.setOnClickListener(click);
    center.setOnClickListener(click);
    volumeUp.setOnClickListener(click);
    volumeDown.setOnClickListener(click);

    dialog = newDialog(content, new SettingsBackKeyListener(this));
    dialog.show();
    // Any earlier close message is removed, so only one timer runs.
    handler.removeMessages(22);
    handler.sendEmptyMessageDelayed(22, 3000);
  }

  /**
   * Colour effects of the camera (none, mono, negative, sepia first); message 23 applies one.
   */
  void showEffectDialog(View anchor)
  {
    // A camera without effect labels shows an empty list.
    String[] labels = preview.colorEffectLabels == null ? new String[0] : preview.colorEffectLabels;
    ListView list = listView(labels, new SelectionItemClickListener(this));
    dialog = newDialog(list, new DialogBackKeyListener(this));
    dialog.show();
  }

  /**
   * Scene modes of the camera (auto, portrait, landscape, night first); message 24 applies one.
   */
  void showModeDialog(View anchor)
  {
    String[] labels = preview.sceneModeLabels == null ? new String[0] : preview.sceneModeLabels;
    ListView list = listView(labels, new OptionItemClickListener(this));
    dialog = newDialog(list, new CameraBackKeyListener(this));
    dialog.show();
  }

  void showHelp(View anchor)
  {
    View content = View.inflate(this, R.layout.camera_help, null);
    Button plus = (Button) content.findViewById(R.id.help_plus);
    plus.setOnClickListener(new RateAppClickListener3(this, plus));
    // The first-run help is marked as seen as soon as it opens.
    CameraCommon.needFirstHelp = false;
    dialog = newDialog(content, new BackKeyNavigationListener(this));
    dialog.show();
  }

  void showRateDialog()
  {
    View content = View.inflate(this, R.layout.camera_rate, null);
    Button rate = (Button) content.findViewById(R.id.rate_ok);
    Button feedback = (Button) content.findViewById(R.id.rate_feedback);
    ImageView close = (ImageView) content.findViewById(R.id.rate_close);
    rate.setOnClickListener(new RateAppClickListener2(this, rate));
    feedback.setOnClickListener(new DismissButtonClickListener(this, feedback));
    close.setOnClickListener(new DismissScaleClickListener(this, close));
    rateDialog = newDialog(content, new BackKeyDismissListener(this));
    rateDialog.show();
  }

  void showExitDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.cam_exit_question);
    builder.setPositiveButton(R.string.cam_exit, new FinishClickListener(this));
    builder.setNeutralButton(R.string.cam_feedback, new ExitConfirmListener(this));
    builder.setOnCancelListener(new CancelFinishListener(this));
    dialog = builder.create();
    dialog.show();
  }

  @Override
  public void finish()
  {
    // On the way out a loaded interstitial is shown once; closing it comes back here.
    if (closing && showAd && AdHelper.interstitial != null && AdHelper.interstitial.isLoaded())
    {
      // Cleared before showing, so the next finish call, from afterInterstitial, closes the screen
      // instead of showing the ad again.
      showAd = false;
      AdHelper.beforeShow(this);
      AdHelper.interstitial.show();
      return;
    }
    super.finish();
  }

  void afterInterstitial()
  {
    // AdHelper is told the ad closed before finish runs again, this time with showAd false.
    AdHelper.afterClose(this);
    finish();
  }
}
