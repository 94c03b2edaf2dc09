/*
 * Shows the photos listed from CameraCommon.baseDir and keeps the large view in step through a
 * background update thread. loadImage runs on that thread: it decodes the path in pendingPath,
 * scaled to the display, into nextBitmap under syncLock, then sends message 5.
 * updateFromCurrentImage moves nextBitmap into currentBitmap and the preview. Each onResume clears
 * lastPath and starts a new ImageUpdateThread, which onPause stops with awaitStop. Back opens
 * either a rating prompt or the exit dialog, and onCreate requests one interstitial ad.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selsara.Common.AdHelper;
import com.selsara.Common.HGallery;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.PreviewLoader;

import java.util.ArrayList;

/**
 * Share screen shown over the camera: a strip of the saved photos, the selected one large with its
 * position, share and go-to-camera buttons.
 */
public class CozyImgShare extends Activity {

	/**
	 * The activity itself, used where a Context is needed, such as for the dp conversion.
	 */
	Context context = this;
	public CameraCommon appState;
	MainHandler handler;
	InterstitialAd interstitialAd;
	/**
	 * Set just before loadAd in onCreate.
	 */
	boolean adRequested = false;

	ArrayList<String> photoList;
	HGallery gallery;
	ImageView imageViewer;
	PreviewLoader imageLoader;
	ImageView noPhotoView;
	ImageButton shareButton;
	ImageButton cameraButton;
	TextView positionText;
	TextView positionTextAlt;

	/**
	 * The path the update thread should decode next; an empty string means there is nothing to
	 * show.
	 */
	String pendingPath = "";
	int selectedIndex = 0;
	/**
	 * The last path loadImage took. Clearing it in onResume makes the current photo decode again
	 * after the screen returns.
	 */
	String lastPath = "";
	/**
	 * Touched on the UI side; nextBitmap is the hand-off slot that the update thread fills under
	 * syncLock.
	 */
	Bitmap currentBitmap;
	Bitmap nextBitmap;
	boolean updating = false;
	Object syncLock = new Object();

	// 0 = landscape, 1 = portrait
	int orientation = 1;
	/**
	 * A square thumbnail size: 64 dp converted to pixels for this screen.
	 */
	int thumbWidth;
	int thumbHeight;

	ImageUpdateThread loaderThread;
	ScreenOrientationListener orientationListener;
	AlertDialog.Builder exitBuilder;
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_share);

		appState = CameraCommon.getInstance(this);
		handler = new MainHandler(this);

		gallery = (HGallery) findViewById(R.id.gallery);
		imageViewer = (ImageView) findViewById(R.id.imgViewer);
		imageLoader = new PreviewLoader(this, imageViewer);
		// Fling directions reach the handler as codes 12, 13, 15 and 14, and taps as code 3.
		imageLoader.setFlingListener(handler, 12, 13, 15, 14);
		imageLoader.setTapListener(handler, 3);
		noPhotoView = (ImageView) findViewById(R.id.imgNoPhoto);
		shareButton = (ImageButton) findViewById(R.id.BtnShare);
		cameraButton = (ImageButton) findViewById(R.id.BtnGoCamera);
		positionText = (TextView) findViewById(R.id.textPosition);
		positionTextAlt = (TextView) findViewById(R.id.textPostionR);

		ButtonClickListener clickListener = new ButtonClickListener(this);
		ShareButtonTouchListener touchListener = new ShareButtonTouchListener(this);
		shareButton.setOnClickListener(clickListener);
		cameraButton.setOnClickListener(clickListener);
		shareButton.setOnTouchListener(touchListener);
		cameraButton.setOnTouchListener(touchListener);

		thumbWidth = CameraCommon.dpToPx(context, 64);
		thumbHeight = thumbWidth;
		orientationListener = new ScreenOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

		// The exit dialog can be cancelled (which also exits) only a second after the screen opens.
		exitBuilder = new AlertDialog.Builder(this);
		exitBuilder.setMessage(R.string.strShareExit);
		exitBuilder.setPositiveButton(R.string.strOK, new ExitDialogOkListener(this));
		exitBuilder.setNegativeButton(R.string.strShareCancel, null);
		exitBuilder.setOnCancelListener(new ExitDialogCancelListener(this));
		exitBuilder.setCancelable(false);
		new DialogHandler(this, this, exitBuilder).sendEmptyMessageDelayed(0, 1000);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AdHelper.INTERSTITIAL_UNIT_ID);
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		adRequested = true;
		// The ad is requested once per onCreate, and InterstitialAdListener receives its results.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Kept until onPause, which restores the previous default handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// A requested exit closes the screen before anything is started.
		if (CameraCommon.exitRequested) {
			finish();
			return;
		}
		orientationListener.enable();
		// Message 4 is sent on every resume, before the loader thread starts.
		handler.sendEmptyMessage(4);

		lastPath = "";
		loaderThread = new ImageUpdateThread(this);
		loaderThread.start();
		// animate is false, so the buttons take the orientation at once on return.
		updateButtons(orientation, false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		orientationListener.disable();
		if (loaderThread != null) {
			// Waits for the loader so loadImage is not running while the screen is paused.
			loaderThread.awaitStop();
			loaderThread = null;
		}
	}

	@Override
	public void onDestroy() {
		// The view's image is recycled first, then the field is dropped so nothing keeps the
		// recycled bitmap.
		CameraCommon.recycleImageView(imageViewer);
		currentBitmap = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is taken on key-up and consumed, so the default back handling does not run; the
		// dialogs decide whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/* Back asks for a rating on every third run until the user rated, else asks to exit */
	void showExitDialog() {
		// For example, runCount 3, 6 or 9 shows the rating prompt, while 4 or 0 shows the exit
		// dialog; once gaveStar is set, the rating prompt never shows.
		if (!CameraCommon.gaveStar && CameraCommon.runCount > 0 && CameraCommon.runCount % 3 == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.strShareRate);
			builder.setPositiveButton(R.string.strShareRateNow, new RateAppClickListener(this));
			builder.setNeutralButton(R.string.strShareRatePlus, new RatePlusAppClickListener(this));
			builder.setNegativeButton(R.string.strShareExitNow, new ExitDialogClickListener(this));
			builder.setOnCancelListener(new ExitOnCancelListener(this));
			builder.show();
		}
		else {
			exitBuilder.show();
		}
	}

	/* Lists the saved photos and fills the strip; without photos a notice leads back to the camera */
	void startThumbnailTask() {
		// Only a null result takes the empty branch; a non-null list, even an empty one, goes on
		// to the adapter.
		photoList = HImageUtils.listImageFiles(CameraCommon.baseDir);
		if (photoList == null) {
			noPhotoView.setVisibility(View.VISIBLE);
			gallery.setAdapter(null);
			pendingPath = "";
			setPositionText("");
			VolumeKeyDialog notice = new VolumeKeyDialog(this, this, android.R.style.Theme_Dialog);
			notice.setTitle(R.string.strEmptyGallery);
			notice.setOnCancelListener(new FinishOnCancelListener(this));
			notice.show();
			return;
		}
		noPhotoView.setVisibility(View.INVISIBLE);
		// Keeps the selection in range after photos disappear: index 5 with 3 files falls back to
		// 0.
		if (selectedIndex >= photoList.size()) {
			selectedIndex = 0;
		}
		gallery.setAdapter(new ImageGridAdapter(this, this));
		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
		// Restores the previous selection after the adapter is replaced.
		gallery.setSelection(selectedIndex);
	}

	/* Runs on the update thread: decodes the selected photo when it changed, then asks for message 5 */
	void loadImage() {
		String path = pendingPath;
		// Skips work when the same path is asked for twice in a row.
		if (path == null || path.length() == 0 || path.equals(lastPath)) {
			return;
		}
		// lastPath is set before decoding, so a path that fails or decodes to null is not retried
		// until another path is picked or onResume clears it.
		lastPath = path;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample size can be chosen from the
			// display width and height before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = HImageUtils.calculateInSampleSize(options,
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				synchronized (syncLock) {
					// If the UI has not taken the previous bitmap yet, it is replaced by this
					// newer one.
					nextBitmap = bitmap;
				}
				handler.sendEmptyMessage(5);
			}
		} catch (Throwable t) {
			System.gc();
		}
	}

	/* Shows the photo the update thread decoded last */
	void updateFromCurrentImage() {
		synchronized (syncLock) {
			if (nextBitmap != null) {
				// Taking the bitmap and clearing the slot under the lock makes a repeated message
				// 5 do nothing.
				currentBitmap = nextBitmap;
				nextBitmap = null;
				imageLoader.setBitmap(currentBitmap, 0, 100, 100, 400);
			}
		}
	}

	/* Saves the shown photo as a new picture */
	void saveBitmap() {
		if (currentBitmap != null) {
			// Does nothing without a shown photo; it saves with rotation 0 and the shared metadata
			// holder.
			CameraCommon.saveBitmapWithThumb(CameraCommon.baseDir, CameraCommon.thumbDir, currentBitmap, 0,
					CameraCommon.metadataHolder);
		}
	}

	void setPositionText(String position) {
		positionText.setText(position);
		// Both labels carry the text, and updateButtons decides which one is visible.
		positionTextAlt.setText(position);
	}

	/* Turns the buttons to the orientation and shows the matching position label */
	void updateButtons(int orientation, boolean animate) {
		CameraCommon.rotateViewAnimated(shareButton, orientation, animate);
		CameraCommon.rotateViewAnimated(cameraButton, orientation, animate);
		// Orientation 0 (landscape) shows positionTextAlt; any other value shows positionText.
		if (orientation == 0) {
			positionText.setVisibility(View.GONE);
			positionTextAlt.setVisibility(View.VISIBLE);
		} else {
			positionTextAlt.setVisibility(View.GONE);
			positionText.setVisibility(View.VISIBLE);
		}
		// Rebinds the strip items after a turn; it is skipped while no photo list is set.
		if (gallery.getAdapter() != null) {
			((ImageGridAdapter) gallery.getAdapter()).notifyDataSetChanged();
		}
	}
}
