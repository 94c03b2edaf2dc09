/*
 * Builds the GIF screen from frames already converted into CameraCommon's caches, and keeps the
 * user's choices in plain fields. onCreate wires the toolbar, the seek bars, the frame strip and
 * the ads, then sets the range to all convertedFrameCount frames. Each onResume starts a daemon
 * ImageUpdateThread3. onPause stops the preview animation and then the update thread with
 * stopAndWait. startPreview runs an AnimationThread that notifies uiHandler with message 7, and a
 * long press on a strip item opens a popup whose buttons set the start or end frame.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selsara.Common.AdHelper;
import com.selsara.Common.HGallery;
import com.selsara.Common.PreviewLoader;

/**
 * Makes an animated GIF from the burst frames in memory (CameraCommon.thumbCache, converted
 * before this screen opens): start/end (long press), delay, skip, direction and rotation are
 * chosen, previewed and saved.
 */
public class GIFCreatorFromBuffer extends Activity implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Static, so each onCreate overwrites it with the current shared state.
	 */
	static CameraCommon settings;
	static Bitmap cachedBitmap = null;
	/**
	 * Drawn by refreshPreview only while non-null and not recycled; onDestroy clears both bitmaps.
	 */
	static Bitmap previewBitmap = null;

	MessageHandler uiHandler;
	PreviewLoader imageRenderer;
	ImageView imageView;
	HGallery gallery;
	SpinnerAdapter galleryAdapter;
	LinearLayout galleryLayout;
	LinearLayout adLayout;
	TextView countDownLabel;
	TextView delayLabel;
	TextView skipFramesLabel;
	SeekBar delaySeekBar;
	SeekBar skipSeekBar;
	Button previewButton;
	ImageButton rotateButton;
	ImageButton saveButton;
	ImageButton directionButton;
	PopupWindow startEndPopup;
	View startButton;
	View endButton;
	VolumeKeyDialog2 progressDialog;
	InterstitialAd interstitialAd;
	/**
	 * loadInterstitialAd requests only while this is false and then sets it, so one request is
	 * made.
	 */
	boolean adRequested = false;

	AnimationThread previewThread;
	ImageUpdateThread3 updateThread;
	GifSaveThread saveThread;

	final Object frameLock = new Object();
	final Object bufferLock = new Object();

	/**
	 * startIndex and endIndex bound the frames used, both inclusive: with 10 converted frames they
	 * start as 0 and 9.
	 */
	int startIndex = 0;
	int endIndex = 0;
	/**
	 * The long-pressed strip position, or -1 before any long press.
	 */
	int longPressIndex = -1;
	int selectedFrame = -1;
	int currentFrame = -1;
	int newFrame = -1;
	int skipFrames = 0; // frames skipped between frames used
	int direction = 0; // 0 forwards, 1 reverse, 2 forwards then reverse
	/**
	 * In milliseconds, always a multiple of 10 from 10 upward, because it is derived from the seek
	 * bar progress.
	 */
	int delayTime = 100;
	int zoomPercent = 100; // of the preview
	int countdownTotal = 0;
	/**
	 * Raised by countSavedFrame once for each frame written.
	 */
	int savedCount = 0;

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gif_creator);

		settings = CameraCommon.getInstance(this);
		uiHandler = new MessageHandler(this);

		imageView = (ImageView) findViewById(R.id.imgViewer);
		gallery = (HGallery) findViewById(R.id.gallery);
		galleryLayout = (LinearLayout) findViewById(R.id.layoutGallery);
		adLayout = (LinearLayout) findViewById(R.id.layoutAdmob);
		countDownLabel = (TextView) findViewById(R.id.textCountDown);
		delayLabel = (TextView) findViewById(R.id.textDelay);
		skipFramesLabel = (TextView) findViewById(R.id.textSkipFrames);
		delaySeekBar = (SeekBar) findViewById(R.id.seekDelay);
		skipSeekBar = (SeekBar) findViewById(R.id.seekSkipFrames);
		previewButton = (Button) findViewById(R.id.BtnPreview);
		rotateButton = (ImageButton) findViewById(R.id.BtnRotate);
		saveButton = (ImageButton) findViewById(R.id.BtnSave);
		directionButton = (ImageButton) findViewById(R.id.BtnDirection);

		ToolbarClickListener clickListener = new ToolbarClickListener(this);
		ButtonTouchAnimator touchListener = new ButtonTouchAnimator(this);
		View[] buttons = { previewButton, rotateButton, saveButton, directionButton };
		for (View button : buttons) {
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
		}

		// The delay starts at the capture spacing the camera passes (1000 / burstCount ms).
		int delay = getIntent().getIntExtra("DELAY_TIME", 100);
		// The listener is attached before setProgress, so that call can already reach it.
		delaySeekBar.setOnSeekBarChangeListener(new DelaySeekListener(this));
		// Maps milliseconds to progress steps of 10 ms from 10: a delay of 100 gives progress 9,
		// and 125 gives 11. A delay below 10 gives a negative value, which SeekBar clamps to 0.
		delaySeekBar.setProgress((delay - 10) / 10);
		// Read back from the bar so rounding and clamping apply: progress 11 gives 11 × 10 + 10 =
		// 120 ms, not 125.
		delayTime = delaySeekBar.getProgress() * 10 + 10;
		delayLabel.setText(delayTime + " ms");
		skipSeekBar.setOnSeekBarChangeListener(new FrameCountSeekListener(this));
		skipFramesLabel.setText(skipFrames + " frame(s)");

		imageRenderer = new PreviewLoader(this, imageView);
		// Scale gestures reach uiHandler with code 2.
		imageRenderer.setScaleListener(uiHandler, 2);

		galleryAdapter = new FrameThumbnailAdapter(this, this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemLongClickListener(this);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AdHelper.INTERSTITIAL_UNIT_ID);
		interstitialAd.setAdListener(new InterstitialAdListener2(this));
		loadInterstitialAd();
		// Message 8 is sent only when Play services are available.
		if (CameraCommon.playServicesAvailable) {
			uiHandler.sendEmptyMessage(8);
		}

		// The frames come converted (CameraCommon.thumbCache, convertedFrameCount of them): all are used
		// at first.
		startIndex = 0;
		// With no converted frames, 0 − 1 = −1 is raised to 0, so endIndex never goes negative.
		endIndex = Math.max(0, CameraCommon.convertedFrameCount - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler2(this));
		if (CameraCommon.exitRequested) {
			finish();
			return;
		}
		// Reset on every resume, before the new update thread starts.
		currentFrame = -1;
		updateThread = new ImageUpdateThread3(this);
		updateThread.setName("GIFCreatorFromBuffer-ImageUpdateThread");
		updateThread.setDaemon(true);
		updateThread.start();
	}

	@Override
	protected void onPause() {
		// The animation stops first; then the update thread is waited on and dropped before the
		// crash handler is restored.
		stopPreview();
		if (updateThread != null) {
			updateThread.stopAndWait();
			updateThread = null;
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		// Only a popup opened by a long press exists to dismiss.
		if (startEndPopup != null) {
			startEndPopup.dismiss();
		}
		imageRenderer.clear();
		cachedBitmap = null;
		previewBitmap = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedFrame = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * A long press marks the frame and offers it as start or end frame.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		longPressIndex = position;
		((android.widget.BaseAdapter) galleryAdapter).notifyDataSetChanged();
		View popupView = View.inflate(this, R.layout.popup_start_end, null);
		// A new focusable popup is made on every long press and replaces the field. Focus is what
		// lets popupView's key listener receive Back.
		startEndPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Scales from 80% to 100% about the centre over 200 ms; the same animation is handed to
		// both button listeners.
		Animation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		startButton = popupView.findViewById(R.id.BtnStartFrame);
		endButton = popupView.findViewById(R.id.BtnEndFrame);
		startButton.setOnClickListener(new SetStartFrameClickListener(this, animation));
		endButton.setOnClickListener(new SetEndFrameClickListener(this, animation));
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new BackKeyListener(this));
		startEndPopup.showAtLocation(gallery, Gravity.CENTER, 0, 0);
		return true;
	}

	void refreshPreview() {
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			imageRenderer.setBitmap(previewBitmap, 0, zoomPercent, 100, 400);
		}
	}

	/**
	 * Called by the save thread after each frame written.
	 */
	void countSavedFrame() {
		// Runs on the save thread; the label update is posted to the UI thread through
		// CountdownTask.
		savedCount++;
		runOnUiThread(new CountdownTask(this));
	}

	void startPreview() {
		// A new thread is made on every start. The notifier is set before start() so the thread
		// sees it, and the strip is hidden while the preview plays.
		previewThread = new AnimationThread(this);
		previewThread.setNotifier(uiHandler, 7);
		previewThread.setName("GIFCreatorFromBuffer-AnimationThread");
		previewThread.setDaemon(true);
		previewButton.setText(getString(R.string.strGifStop));
		galleryLayout.setVisibility(View.GONE);
		previewThread.start();
	}

	void stopPreview() {
		// Does nothing when no preview has ever started.
		if (previewThread != null) {
			previewThread.stopAndWait();
		}
	}

	void showProgressDialog() {
		// Any earlier dialog is dismissed first; cancelling the new one runs
		// CancelMessageListener.
		hideProgressDialog();
		progressDialog = new VolumeKeyDialog2(this, this, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(new ProgressBar(this));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new CancelMessageListener(this));
		progressDialog.show();
	}

	void hideProgressDialog() {
		if (progressDialog != null) {
			try {
				// A dismiss failure is ignored, and the field is cleared regardless.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	void loadInterstitialAd() {
		if (!adRequested) {
			adRequested = true;
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	void setupAd(LinearLayout layout) {
		// Adds a banner AdView to the given layout and requests an ad for it.
		AdView adView = new AdView(this);
		adView.setAdUnitId(AdHelper.INTERSTITIAL_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
