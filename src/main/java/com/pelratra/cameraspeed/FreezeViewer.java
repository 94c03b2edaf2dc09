/*
 * Sets up the effect screen around static bitmaps. onCreate wires four buttons, the effect strip
 * and the renderer. When scratchBitmap is present, it derives sourceBitmap and a list thumbnail
 * from it and selects CameraCommon.imageEffect in the strip. onResume starts a FreezeDelayThread
 * only when the adapter exists, and onPause clears busy and drops the thread reference. Renders
 * are requested through message 3 on uiHandler.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsara.Common.HGallery;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.PreviewLoader;

import java.io.File;

/**
 * Effects on one picture: CameraCommon.scratchBitmap (frozen from the camera or sent from the
 * gallery) is shown with the chosen preset, and can be flipped, turned, saved or shared.
 */
public class FreezeViewer extends Activity {

	/**
	 * These bitmaps are static, so they outlive the activity, and onDestroy does not clear them.
	 */
	static Bitmap effectBitmap = null;
	static Bitmap sourceBitmap = null;
	static Bitmap olderEffectBitmap = null;
	static Bitmap previousEffectBitmap = null;
	static Object lock = new Object();
	/**
	 * Cleared on each onResume.
	 */
	static boolean paused = false;

	public CameraCommon appSettings;
	Context context = this;
	FreezeHandler uiHandler;
	PreviewLoader effectRenderer;
	/**
	 * Volatile so other threads see changes made on the UI thread; onPause resets it to false.
	 */
	volatile boolean busy = false;
	// The orientation, 0 landscape and 1 portrait (see FreezeOrientationListener).
	int orientation = Configuration.ORIENTATION_PORTRAIT;
	Bitmap thumbnail;

	ImageView effectImage;
	HGallery effectList;
	FreezeEffectAdapter adapter;
	ImageButton shareButton;
	ImageButton saveButton;
	ImageButton flipHButton;
	ImageButton rotateButton;
	/**
	 * Volatile, so the null that onPause writes is seen by other threads without locking.
	 */
	volatile FreezeDelayThread delayThread;
	FreezeOrientationListener orientationListener;
	AlertDialog dialog;

	View.OnClickListener clickListener = new FreezeClickListener(this);
	View.OnTouchListener touchListener = new FreezeTouchListener(this);

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_freeze_viewer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		appSettings = CameraCommon.getInstance(this);
		// The shared rotation mode is set to this screen's starting orientation, which is 1, on
		// every create.
		CameraCommon.rotationMode = orientation;
		uiHandler = new FreezeHandler(this);
		// Both folders exist before any save; mkdirs does nothing when they are already there.
		new File(CameraCommon.thumbDir).mkdirs();
		new File(CameraCommon.cacheDir).mkdirs();

		orientationListener = new FreezeOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

		effectImage = (ImageView) findViewById(R.id.imgViewer);
		effectList = (HGallery) findViewById(R.id.gallery);
		shareButton = (ImageButton) findViewById(R.id.BtnShare);
		saveButton = (ImageButton) findViewById(R.id.BtnSave);
		flipHButton = (ImageButton) findViewById(R.id.BtnFlipH);
		rotateButton = (ImageButton) findViewById(R.id.BtnRotate);

		shareButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		flipHButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);
		shareButton.setOnTouchListener(touchListener);
		saveButton.setOnTouchListener(touchListener);
		flipHButton.setOnTouchListener(touchListener);
		rotateButton.setOnTouchListener(touchListener);

		effectRenderer = new PreviewLoader(this, effectImage);
		effectRenderer.setScaleListener(uiHandler, 1);
		effectRenderer.setTapListener(uiHandler, 2);

		// Nothing to edit: a message that closes the viewer when cancelled.
		if (CameraCommon.scratchBitmap == null) {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.strNoPicture).create();
			dialog.setOnCancelListener(new FreezeCancelListener(this));
			dialog.show();
			// Returning leaves adapter null, so onResume starts no delay thread for an empty
			// viewer.
			return;
		}

		// The preview source is capped at 1280 pixels, the list thumbnails at 96.
		sourceBitmap = HImageUtils.scaleBitmap(CameraCommon.scratchBitmap, 1280);
		thumbnail = HImageUtils.scaleBitmap(CameraCommon.scratchBitmap, 96);

		adapter = new FreezeEffectAdapter(this, this);
		effectList.setAdapter(adapter);
		effectList.setOnItemSelectedListener(new FreezeItemSelectedListener(this));
		// The strip opens on the effect last chosen.
		effectList.setSelection(CameraCommon.imageEffect);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new FreezeUncaughtHandler(this));

		if (CameraCommon.exitRequested) {
			finish();
			return;
		}
		// The upload icon replaces the share icon while an outputUri is set.
		if (appSettings.outputUri != null) {
			shareButton.setImageResource(R.drawable.img_btn_upload);
		} else {
			shareButton.setImageResource(R.drawable.img_btn_share);
		}
		orientationListener.enable();
		updateButtonStates(orientation, false);
		// Without a picture there is no adapter and nothing to render.
		if (adapter != null) {
			// The delay thread renders the current effect once it has settled.
			delayThread = new FreezeDelayThread(this);
			delayThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		orientationListener.disable();
		busy = false;
		// Only the reference is dropped; the thread is not joined here.
		delayThread = null;
	}

	@Override
	public void onDestroy() {
		// Drops any queued render so none runs after the activity is gone.
		uiHandler.removeMessages(3);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/** Shows the current effect again at its fitted size (double tap). */
	void applyEffect() {
		// Removing before sending collapses quick repeated taps into one pending message 3.
		uiHandler.removeMessages(3);
		uiHandler.sendEmptyMessage(3);
	}

	/** Turns the buttons for the orientation, 0 landscape and 1 portrait. */
	void updateButtonStates(int orientation, boolean animate) {
		CameraCommon.rotateViewAnimated(shareButton, orientation, animate);
		CameraCommon.rotateViewAnimated(saveButton, orientation, animate);
		CameraCommon.rotateViewAnimated(flipHButton, orientation, animate);
		CameraCommon.rotateViewAnimated(rotateButton, orientation, animate);
	}

	/** Saves the picture as a new JPEG with its thumbnail. */
	void saveBitmap(Bitmap bitmap) {
		// Saved with rotation 0 and the shared metadata. A null thumbnail means failure and shows
		// the error toast; success adds the app prefix to the toast.
		Bitmap thumb = CameraCommon.saveBitmapWithThumb(CameraCommon.baseDir, CameraCommon.thumbDir, bitmap, 0, CameraCommon.metadataHolder);
		if (thumb != null) {
			Toast.makeText(this, "[CozyCamera] " + getString(R.string.strSuccessSave), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.strErrSave), Toast.LENGTH_SHORT).show();
		}
	}
}
