/*
 * Sets up the burst browser and ties its background work to the activity lifecycle. onCreate wires
 * the buttons, the thumbnail strip and the preview loader. When secondaryBuffers holds frames, it
 * starts the shared converter thread; that thread sends viewerHandler message 5 after each frame,
 * with the count in arg1, and message 12 once every frame is done, but only if it was not stopped.
 * Each onResume starts a fresh daemon DecodeThread, and onPause calls stopAndWait on it before
 * restoring the previous crash handler. onDestroy stops the converter and drops the static
 * bitmaps.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selsara.Common.HGallery;
import com.selsara.Common.PreviewLoader;
import com.selsara.Common.SaveCallback;

/**
 * Browses the burst frames in CameraCommon's caches: a thumbnail strip, the selected frame decoded
 * full size, and saving one frame, all frames or collages of them.
 */
public class BurstShotViewer extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Static, so each onCreate overwrites the value left by an earlier viewer instance.
	 */
	static CameraCommon sharedState;
	static Bitmap workBitmap = null;
	/**
	 * Shown by drawBurstPreview only while it is non-null and not recycled; onDestroy clears it
	 * along with workBitmap, cachedBitmap and oldestBitmap.
	 */
	static Bitmap burstBitmap = null;
	static Bitmap cachedBitmap = null;
	static Bitmap oldestBitmap = null;
	/**
	 * Holds the thumbnail from the last successful saveBitmapWithTime, and onDestroy leaves it in
	 * place.
	 */
	static Bitmap savedBitmap = null;

	Context appContext;
	ViewerHandler viewerHandler;
	PreviewLoader previewLoader;
	ImageView imageView;
	HGallery gallery;
	SpinnerAdapter thumbnailAdapter;
	TextView countLabel;
	TextView countDownLabel;
	ImageButton shareButton;
	ImageButton galleryButton;
	ImageButton saveButton;
	ImageButton saveAllButton;
	ImageButton collageButton;
	ImageButton gifButton;
	ViewerKeyDialog progressDialog;
	OrientationTracker orientationTracker;

	DecodeThread decodeThread;
	SaveThread saveTask;
	CompositeThread collageTask;

	final Object frameLock = new Object();
	final Object bufferLock = new Object();

	/**
	 * Read once when the activity is constructed, then passed to rotateButtons on every onResume.
	 */
	int orientation = CameraCommon.rotationMode;
	/**
	 * Set by onItemSelected to the strip position, and stays -1 until the first selection.
	 */
	int selectedIndex = -1;
	int currentIndex = -1;
	/**
	 * Reset to -1 on each onResume, just before the new decode thread starts.
	 */
	int previousIndex = -1;
	/**
	 * The zoom passed to previewLoader.setBitmap; 100 unless changed.
	 */
	int zoomPercent = 100;

	/**
	 * Saved in onResume and put back in onPause, so CrashHandler5 is the default handler only
	 * while the viewer is resumed.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.burst_shot_viewer);

		appContext = this;
		sharedState = CameraCommon.getInstance(this);
		viewerHandler = new ViewerHandler(this);

		imageView = (ImageView) findViewById(R.id.imgViewer);
		gallery = (HGallery) findViewById(R.id.gallery);
		countLabel = (TextView) findViewById(R.id.textCount);
		countDownLabel = (TextView) findViewById(R.id.textCountDown);
		shareButton = (ImageButton) findViewById(R.id.BtnShare);
		galleryButton = (ImageButton) findViewById(R.id.BtnGallery);
		saveButton = (ImageButton) findViewById(R.id.BtnSave);
		saveAllButton = (ImageButton) findViewById(R.id.BtnSaveAll);
		collageButton = (ImageButton) findViewById(R.id.BtnSaveCollage);
		gifButton = (ImageButton) findViewById(R.id.BtnAnimatedGIF);

		View.OnClickListener clickListener = new BurstShotClickListener(this);
		shareButton.setOnClickListener(clickListener);
		galleryButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		saveAllButton.setOnClickListener(clickListener);
		collageButton.setOnClickListener(clickListener);
		gifButton.setOnClickListener(clickListener);

		thumbnailAdapter = new ThumbnailAdapter(this, this);
		gallery.setAdapter(thumbnailAdapter);
		gallery.setOnItemSelectedListener(this);

		previewLoader = new PreviewLoader(this, imageView);
		// Scale gestures reach viewerHandler with code 2 and taps with code 3.
		previewLoader.setScaleListener(viewerHandler, 2);
		previewLoader.setTapListener(viewerHandler, 3);

		orientationTracker = new OrientationTracker(this, this, SensorManager.SENSOR_DELAY_NORMAL);

		// The buttons that need every frame converted appear with message 12.
		gifButton.setVisibility(View.GONE);
		galleryButton.setVisibility(View.GONE);
		collageButton.setVisibility(View.GONE);
		countLabel.setVisibility(View.VISIBLE);

		if (CameraCommon.secondaryBuffers.count() == 0) {
			// Nothing to browse: cancelling the notice closes the viewer.
			ViewerKeyDialog notice = new ViewerKeyDialog(this, this, android.R.style.Theme_Dialog);
			TextView text = new TextView(this);
			text.setText(R.string.strNoBurstShots);
			notice.setContentView(text);
			notice.setOnCancelListener(new ViewerCancelListener(this));
			notice.show();
			// Returning here leaves the converter unstarted for this viewer, and no handler is
			// scheduled.
			return;
		}
		// startConverterThread must come first because converterThread is read on the next two
		// lines. The handler is set before start(), so Thread.start makes those writes visible to
		// the converter's run().
		sharedState.startConverterThread();
		sharedState.converterThread.scheduleMessages(viewerHandler, 5, 12);
		sharedState.converterThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keep the current default handler so onPause can restore it.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler5(this));
		// A pending exit closes the screen before sensors or threads start; onPause still copes,
		// since decodeThread stays null.
		if (CameraCommon.exitRequested) {
			finish();
			return;
		}
		// With an outputUri set, the share button shows the upload icon instead.
		if (sharedState.outputUri != null) {
			shareButton.setImageResource(R.drawable.img_btn_upload);
		} else {
			shareButton.setImageResource(R.drawable.img_btn_share);
		}
		orientationTracker.enable();
		rotateButtons(orientation);
		previousIndex = -1;
		decodeThread = new DecodeThread(this);
		decodeThread.setName("BurstShotViewer-DecodeThread");
		decodeThread.setDaemon(true);
		decodeThread.start();
	}

	@Override
	protected void onPause() {
		orientationTracker.disable();
		if (decodeThread != null) {
			// Wait for the decode thread to end before dropping the reference, so none is left
			// running while paused.
			decodeThread.stopAndWait();
			decodeThread = null;
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismiss any progress dialog before the window is destroyed.
		hideProgress();
		// Checked against null because onDestroy can run on a path where sharedState was never
		// set.
		if (sharedState != null) {
			sharedState.stopConverterThread();
		}
		previewLoader.clear();
		workBitmap = null;
		burstBitmap = null;
		cachedBitmap = null;
		oldestBitmap = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	void drawBurstPreview() {
		if (burstBitmap != null && !burstBitmap.isRecycled()) {
			previewLoader.setBitmap(burstBitmap, 0, zoomPercent, 100, 400);
		}
	}

	/**
	 * Turns the buttons for the orientation (0 landscape, 1 portrait) and shows them opaque.
	 */
	void rotateButtons(int orientation) {
		View[] buttons = { shareButton, galleryButton, saveButton, saveAllButton, collageButton, gifButton };
		for (View button : buttons) {
			button.setAlpha(1.0f);
			CameraCommon.rotateViewAnimated(button, orientation, false);
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so progressDialog refers to at most one dialog.
	 * Cancelling the new one runs BurstCancelListener.
	 */
	void showProgress() {
		hideProgress();
		progressDialog = new ViewerKeyDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(new ProgressBar(this));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new BurstCancelListener(this));
		progressDialog.show();
	}

	void hideProgress() {
		if (progressDialog != null) {
			// A failure to dismiss is ignored, and the field is cleared anyway, so a second call
			// does nothing.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	/**
	 * Stamps the save with the current time; on success it shows a toast and sends viewerHandler
	 * message 6, on failure only an error toast.
	 */
	void saveBitmap(Bitmap bitmap, SaveCallback meta) {
		Time now = new Time();
		now.setToNow();
		if (saveBitmapWithTime(now, bitmap, meta)) {
			Toast.makeText(this, getString(R.string.strSuccessSave), Toast.LENGTH_SHORT).show();
			viewerHandler.sendEmptyMessage(6);
		} else {
			Toast.makeText(this, getString(R.string.strErrSave), Toast.LENGTH_SHORT).show();
		}
	}

	boolean saveBitmapWithTime(Time time, Bitmap bitmap, SaveCallback meta) {
		// Saved with rotation 0; a null thumbnail counts as failure and leaves savedBitmap
		// unchanged.
		Bitmap thumb = CameraCommon.saveBitmapAt(time, CameraCommon.baseDir, CameraCommon.thumbDir, bitmap, 0, meta);
		if (thumb == null) {
			return false;
		}
		savedBitmap = thumb;
		return true;
	}
}
