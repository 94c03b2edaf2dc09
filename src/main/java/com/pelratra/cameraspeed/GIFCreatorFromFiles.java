/*
 * Runs the GIF editing screen for frames decoded from files: it wires the preview image, the
 * thumbnail gallery, the delay and skip seek bars and four action buttons to their helper
 * listeners, then decodes the files on a daemon thread behind a cancellable progress dialog. The
 * GifMessageHandler on the UI thread is where worker threads report back. The preview loader is
 * registered with what 2, playback with 7, each saved frame posts 3, and 8 is sent only when Play
 * services are available. The image update thread lives from onResume to onPause, and playback is
 * stopped before it. currentBitmap, nextBitmap and appState are static, so the helper classes
 * reach them without a reference to this screen.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.selsara.Common.AdHelper;
import com.selsara.Common.HGallery;
import com.selsara.Common.PreviewLoader;

/**
 * Makes an animated GIF from the saved JPEGs picked in the gallery (appState.burstFiles): they
 * are loaded into CameraCommon.thumbCache first (LoadFramesTask), then edited, previewed and saved
 * as on GIFCreatorFromBuffer.
 */
public class GIFCreatorFromFiles extends Activity implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Shared app state, set in onCreate; the static field lets the helper listeners and threads
	 * read burstFiles and the caches.
	 */
	static CameraCommon appState;
	/**
	 * Frame the preview shows; loadPreview draws it only while it is not null and not recycled,
	 * and onDestroy drops both static references so they do not outlive the screen.
	 */
	static Bitmap currentBitmap = null;
	static Bitmap nextBitmap = null;

	Handler uiHandler;
	PreviewLoader imageLoader;
	ImageView imageView;
	HGallery gallery;
	SpinnerAdapter galleryAdapter;
	LinearLayout layoutGallery;
	LinearLayout layoutAdmob;
	TextView labelCountDown;
	TextView txtDelay;
	TextView txtSkipFrames;
	SeekBar seekBarDelay;
	SeekBar seekBarSkip;
	Button btnPreview;
	ImageButton btnRotate;
	ImageButton saveButton;
	ImageButton btnDirection;
	PopupWindow popupWindow;
	View btnStart;
	View btnEnd;
	VolumeKeyBlockDialog progressDialog;

	PlaybackThread previewThread;
	ImageUpdateThread4 updateThread;
	GifEncodeThread saveThread;

	final Object frameLock = new Object();
	final Object bufferLock = new Object();

	/**
	 * Inclusive range of burstFiles used for the GIF; onCreate sets 0 and size - 1, so 12 files
	 * give 0..11 and an empty list gives 0..-1.
	 */
	int startIndex = 0;
	int endIndex = 0;
	/**
	 * Position of the long-pressed thumbnail, -1 for none; the adapter is refreshed after it
	 * changes so the gallery views are bound again.
	 */
	int longPressPosition = -1;
	/**
	 * Gallery selection, shown image and requested image all use -1 for none; onResume resets
	 * currentImage so no image counts as shown when a new update thread starts.
	 */
	int selectedImage = -1;
	int currentImage = -1;
	int newImage = -1;
	int direction = 0; // 0 forwards, 1 reverse, 2 forwards then reverse
	int skipFrames = 0;
	int delayTime = 100;
	int zoomPercent = 100; // of the preview
	int rotation = 0;
	/**
	 * countSavedFrame reports totalCount - sentCount as frames still to write, e.g. 20 total after
	 * 3 saved gives 17.
	 */
	int totalCount = 0;
	int sentCount = 0;

	/**
	 * Handler that was installed before onResume, put back in onPause.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gif_creator);

		appState = CameraCommon.getInstance(this);
		uiHandler = new GifMessageHandler(this);

		imageView = (ImageView) findViewById(R.id.imgViewer);
		gallery = (HGallery) findViewById(R.id.gallery);
		layoutGallery = (LinearLayout) findViewById(R.id.layoutGallery);
		layoutAdmob = (LinearLayout) findViewById(R.id.layoutAdmob);
		labelCountDown = (TextView) findViewById(R.id.textCountDown);
		txtDelay = (TextView) findViewById(R.id.textDelay);
		txtSkipFrames = (TextView) findViewById(R.id.textSkipFrames);
		seekBarDelay = (SeekBar) findViewById(R.id.seekDelay);
		seekBarSkip = (SeekBar) findViewById(R.id.seekSkipFrames);
		btnPreview = (Button) findViewById(R.id.BtnPreview);
		btnRotate = (ImageButton) findViewById(R.id.BtnRotate);
		saveButton = (ImageButton) findViewById(R.id.BtnSave);
		btnDirection = (ImageButton) findViewById(R.id.BtnDirection);

		MainButtonClickListener clickListener = new MainButtonClickListener(this);
		ButtonTouchListener touchListener = new ButtonTouchListener(this);
		View[] buttons = { btnPreview, btnRotate, saveButton, btnDirection };
		for (View button : buttons) {
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
		}

		seekBarDelay.setOnSeekBarChangeListener(new DelaySeekListener2(this));
		// The bar counts 10 ms steps above 10 ms: the default 100 ms is progress (100 - 10) / 10 =
		// 9.
		seekBarDelay.setProgress((delayTime - 10) / 10);
		txtDelay.setText(delayTime + " ms");
		seekBarSkip.setOnSeekBarChangeListener(new FrameCountSeekListener2(this));
		txtSkipFrames.setText(skipFrames + " frame(s)");

		imageLoader = new PreviewLoader(this, imageView);
		imageLoader.setScaleListener(uiHandler, 2);

		galleryAdapter = new FrameThumbnailAdapter2(this, this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemLongClickListener(this);

		if (CameraCommon.playServicesAvailable) {
			uiHandler.sendEmptyMessage(8);
		}

		// The chosen files are decoded into the frame cache first; cancelling closes the screen.
		startIndex = 0;
		// With an empty file list endIndex becomes -1, so the range holds no frame.
		endIndex = appState.burstFiles.size() - 1;
		progressDialog = new VolumeKeyBlockDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(new ProgressBar(this));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new FinishOnCancelListener2(this));
		progressDialog.show();
		Thread loader = new Thread(new LoadFramesTask(this));
		loader.setName("GIFCreatorFromFiles-LoadFramesTask");
		// Daemon threads do not keep the process alive if the screen goes away mid-load.
		loader.setDaemon(true);
		loader.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installed in onResume and restored in onPause, so the crash handler only replaces the
		// default while this screen is in front.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler3(this));
		// Finishing here also skips creating the update thread; onPause still runs and finds
		// updateThread null.
		if (CameraCommon.exitRequested) {
			finish();
			return;
		}
		currentImage = -1;
		// A new thread object each resume, because a Java thread can be started only once.
		updateThread = new ImageUpdateThread4(this);
		updateThread.setName("GIFCreatorFromFiles-ImageUpdateThread");
		updateThread.setDaemon(true);
		updateThread.start();
	}

	@Override
	protected void onPause() {
		// Playback is stopped before the update thread, and both waits finish before
		// super.onPause.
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
		// Dismisses a dialog still open at this point, such as the loading one when the screen is
		// closed mid-load.
		hideProgress();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		imageLoader.clear();
		currentBitmap = null;
		nextBitmap = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after finish, so the screen closes without an exit animation.
		overridePendingTransition(0, 0);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedImage = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * A long press marks the picture and offers it as start or end frame.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored before notifyDataSetChanged so the rebound views see the new position; the popup
		// is created focusable so its view gets the back key through BackKeyListener2.
		longPressPosition = position;
		((BaseAdapter) galleryAdapter).notifyDataSetChanged();
		View popupView = View.inflate(this, R.layout.popup_start_end, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Animation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		btnStart = popupView.findViewById(R.id.BtnStartFrame);
		btnEnd = popupView.findViewById(R.id.BtnEndFrame);
		btnStart.setOnClickListener(new SetStartFrameListener(this, animation));
		btnEnd.setOnClickListener(new SetEndFrameListener(this, animation));
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new BackKeyListener2(this));
		popupWindow.showAtLocation(gallery, Gravity.CENTER, 0, 0);
		return true;
	}

	void loadPreview() {
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			imageLoader.setBitmap(currentBitmap, 0, zoomPercent, 100, 400);
		}
	}

	/**
	 * Called by the save thread after each frame written: counts down the frames left.
	 */
	void countSavedFrame() {
		// Called from the save thread; the count goes to the UI through the handler as arg1 of
		// message 3, never by touching views here.
		sentCount++;
		uiHandler.sendMessage(uiHandler.obtainMessage(3, totalCount - sentCount, 0));
	}

	void startPreview() {
		// A new PlaybackThread is built on each start, since a stopped thread cannot be restarted.
		previewThread = new PlaybackThread(this);
		previewThread.setNotifier(uiHandler, 7);
		previewThread.setName("GIFCreatorFromFiles-PlaybackThread");
		previewThread.setDaemon(true);
		// While playing, the button reads as stop and the gallery is hidden.
		btnPreview.setText(getString(R.string.strGifStop));
		layoutGallery.setVisibility(View.GONE);
		previewThread.start();
	}

	/**
	 * Safe to call with no playback; the field is not cleared, so a finished thread stays
	 * referenced until the next start.
	 */
	void stopPreview() {
		if (previewThread != null) {
			previewThread.stopAndWait();
		}
	}

	void showProgress() {
		// Any earlier dialog is closed first so only one progress dialog exists; cancelling this
		// one sends a message instead of closing the screen as the load dialog does.
		hideProgress();
		progressDialog = new VolumeKeyBlockDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(new ProgressBar(this));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new CancelMessageListener2(this));
		progressDialog.show();
	}

	void hideProgress() {
		if (progressDialog != null) {
			// Any exception from dismiss is ignored; the field is cleared either way.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	void loadAds(LinearLayout layout) {
		// The banner view is added to the layout before the ad request is made.
		AdView adView = new AdView(this);
		adView.setAdUnitId(AdHelper.INTERSTITIAL_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
