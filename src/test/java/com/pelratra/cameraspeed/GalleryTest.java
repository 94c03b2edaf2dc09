/*
 * Exercises the picture gallery by starting the camera screen, writing solid-colour JPEGs into
 * CameraCommon.baseDir, and opening CozyImgViewer with the intent the camera's gallery button
 * sends. The viewer decodes pictures and thumbnails on its own threads, so waitFor polls a
 * condition with real sleeps and looper idling until it holds or eight seconds pass. Touch helpers
 * build raw MotionEvents for flings, timed drags and a two-finger pinch, and key() sends down/up
 * pairs. CameraCommon's static state (output URI, selected name, exit flag, popup) is reset around
 * each test, so no test leaks into the next.
 */
package com.pelratra.cameraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.android.camera.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gallery, opened from the camera's BtnGallery over pictures saved in the picture folder. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Gives each test a fresh directory that is deleted afterwards; it holds the output file of
	 * the share test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The digits after CM order the names; the viewer lists newest first, so NEW shows as 1/3 and
	 * OLD as 3/3.
	 */
	static final String OLD = "CM240305-101010001.jpg", MID = "CM240306-101010002.jpg", NEW = "CM240307-101010003.jpg";
	private ActivityController<CozyImgViewer> controller;
	private CozyImgViewer viewer;

	@Before
	public void setUp() throws Exception {
		CameraCommon.autoSave = false;
		// External storage is reported as mounted before any screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		resetShared();
	}

	/** The shared state that other screens' runs in this JVM may have left. */
	static void resetShared() {
		CameraCommon.getInstance(RuntimeEnvironment.getApplication()).outputUri = null;
		CameraCommon.getInstance(RuntimeEnvironment.getApplication()).selectedFileName = "";
		CameraCommon.exitRequested = false;
	}

	/**
	 * Unlike Runnable, this lets the lambdas that write pictures throw checked exceptions such as
	 * IOException.
	 */
	interface Pictures {
		void save() throws Exception;
	}

	@After
	public void tearDown() {
		// The popup is static on CameraCommon, so it is dismissed here or a question left open
		// would still show in the next test.
		CameraCommon.dismissPopup();
		if (controller != null) {
			controller.pause();
		}
		resetShared();
	}

	static void savePicture(String name, int w, int h, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Each picture is one flat colour, so a sample anywhere identifies it; quality 95 keeps it
		// close after JPEG.
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(new File(CameraCommon.baseDir, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/**
	 * Opens the camera screen, saves pictures into its picture folder, and starts the gallery with
	 * the intent that the camera's gallery button sends.
	 */
	private CozyImgViewer openGallery(Pictures pictures) throws Exception {
		Intent intent;
		ActivityController<? extends Activity> camera;
		try {
			// Any failure, an Error included, is rewrapped so the report names the screen that
			// failed.
			camera = AppStart.launch(null);
		} catch (Throwable cameraFailed) {
			throw new AssertionError("the camera screen did not start", cameraFailed);
		}
		File dir = new File(CameraCommon.baseDir);
		// listFiles returns null for a missing folder; the loop then walks an empty array.
		for (File old : dir.listFiles() != null ? dir.listFiles() : new File[0]) {
			old.delete();
		}
		// The folder is created first so that listFiles on the next line does not return null.
		new File(CameraCommon.thumbDir).mkdirs();
		for (File old : new File(CameraCommon.thumbDir).listFiles()) {
			old.delete();
		}
		// Pictures are written only after both folders are cleared, so the gallery sees exactly
		// these files.
		pictures.save();
		try {
			camera.get().findViewById(R.id.BtnGallery).performClick();
			intent = shadowOf(camera.get()).getNextStartedActivity();
			// The camera is paused and stopped before the gallery is built, as when one screen
			// covers another.
			camera.pause().stop();
		} catch (Throwable cameraFailed) {
			throw new AssertionError("the camera screen did not open the gallery", cameraFailed);
		}
		assertEquals(CozyImgViewer.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(CozyImgViewer.class, intent).setup();
		viewer = controller.get();
		// Only first posted work runs here; pictures may still be decoding, so tests follow with
		// waitShown.
		idle(50);
		return viewer;
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// The deadline is wall-clock time; each round sleeps 20 ms for the worker threads and
		// advances the looper 20 ms.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle(20);
		}
	}

	/** The big picture; the viewer shows a picture turned by 90 degrees. */
	Bitmap shown() {
		// Null while no bitmap drawable is set, for instance before the first decode finishes.
		return viewer.viewerImage.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) viewer.viewerImage.getDrawable()).getBitmap() : null;
	}

	void waitShown(int w, int h, String position) throws Exception {
		// Width and height are swapped because the picture is shown turned: a 96x32 file shows as
		// 32x96. Recycled bitmaps are skipped, since the viewer may replace one mid-check.
		waitFor(w + "x" + h + " at " + position, () -> shown() != null && !shown().isRecycled()
				&& shown().getWidth() == h && shown().getHeight() == w
				&& position.equals(viewer.positionText.getText().toString()));
	}

	void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The vertical centre is kept on all three events, so the gesture is purely horizontal.
		float y = viewer.viewerImage.getHeight() / 2f;
		// Down, move and up span only 20 ms, so the gesture is read as a fast fling.
		viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	void key(int code) {
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void saveThree() throws Exception {
		// The three sizes differ, so waitShown can tell from the dimensions which picture is up.
		savePicture(OLD, 64, 48, Color.RED);
		savePicture(MID, 80, 40, Color.GREEN);
		savePicture(NEW, 96, 32, Color.BLUE);
	}

	@Test
	public void browsesNewestFirstWithFlingsAndFullscreen() throws Exception {
		openGallery(this::saveThree);
		waitShown(96, 32, "1/3");
		assertEquals(3, viewer.gallery.getCount());
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.imgNoPhoto).getVisibility());
		waitFor("thumbnails", () -> new File(CameraCommon.thumbDir, OLD).exists() && new File(CameraCommon.thumbDir, NEW).exists());

		int w = viewer.viewerImage.getWidth();
		// A right-to-left fling steps to the next older picture: 1/3 becomes 2/3.
		fling(w * 0.9f, w * 0.1f);
		waitShown(80, 40, "2/3");
		fling(w * 0.9f, w * 0.1f);
		waitShown(64, 48, "3/3");
		fling(w * 0.9f, w * 0.1f); // stays at the last
		idle(100);
		assertEquals("3/3", viewer.positionText.getText().toString());
		// A left-to-right fling steps back towards the newest.
		fling(w * 0.1f, w * 0.9f);
		waitShown(80, 40, "2/3");

		viewer.fullscreenButton.performClick();
		assertEquals(View.GONE, viewer.bottomLayout.getVisibility());
		assertEquals(View.GONE, viewer.buttonLayout.getVisibility());
		assertEquals(View.GONE, viewer.fullscreenButton.getVisibility());
		// In fullscreen, Back only brings the bars back and leaves the viewer open.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, viewer.bottomLayout.getVisibility());
		assertEquals(View.VISIBLE, viewer.fullscreenButton.getVisibility());
		assertFalse(viewer.isFinishing());
		// Menu hides the button row; after it, only the second of the two Backs below finishes the
		// viewer.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, viewer.buttonLayout.getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(viewer.isFinishing());
	}

	/** One finger from (x1, y1) to (x2, y2) in ms milliseconds, then a pause, so no double tap. */
	void swipe(float x1, float y1, float x2, float y2, int ms) {
		long t = SystemClock.uptimeMillis();
		viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Rounds 1..3 send MOVE and round 4 sends UP, each ms/4 apart on a straight line; 2000 ms
		// gives 500 ms steps (a slow drag), 20 ms gives 5 ms steps (a fling).
		for (int i = 1; i <= 4; i++) {
			viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 4, i < 4 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		idle(400);
	}

	/** Two fingers at the view's centre, spread from 100 to 500 px apart: twice the zoom. */
	void pinchOpen() {
		float x = viewer.viewerImage.getWidth() / 2f, y = viewer.viewerImage.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The second finger's index, 1, is packed into the action, as POINTER_DOWN and POINTER_UP
		// require.
		int[] actions = { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) };
		viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 50, y, 0));
		for (int i = 0; i < 3; i++) {
			MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			// Round 0 puts the fingers 100 px apart (half = 50) as the second one lands; the move
			// and the lift use 500 px (half = 250).
			float half = i == 0 ? 50 : 250;
			for (int p = 0; p < 2; p++) {
				props[p].id = p;
				coords[p].x = p == 0 ? x - half : x + half;
				coords[p].y = y;
			}
			// Two pointers, then metaState 0, buttonState 0, precision 1 on both axes, and zero
			// for device, edge flags, source and flags.
			viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * (i + 1), actions[i], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The remaining first finger lifts where the move left it, at x - 250.
		viewer.viewerImage.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x - 250, y, 0));
		idle(400);
	}

	@Test
	public void upwardFlingOnAZoomedPictureGoesOnOnceItsBottomEdgeIsIn() throws Exception {
		openGallery(this::saveThree);
		waitShown(96, 32, "1/3");
		pinchOpen();
		assertEquals(200, viewer.imageController.getZoomPercent());
		float x = viewer.viewerImage.getWidth() / 2f, h = viewer.viewerImage.getHeight();
		swipe(x, h * 0.7f, x, h * 0.1f, 2000); // a slow drag up, to the picture's bottom edge
		// A slow drag pans the zoomed picture and does not change the picture.
		assertEquals("1/3", viewer.positionText.getText().toString());
		// Once the bottom edge is in, a fast 20 ms swipe up steps on to the next picture.
		swipe(x, h * 0.9f, x, h * 0.1f, 20);
		assertEquals("2/3", viewer.positionText.getText().toString());
	}

	@Test
	public void aPictureWithoutThumbnailClearsTheReusedCell() throws Exception {
		openGallery(() -> {
			saveThree();
			new File(CameraCommon.baseDir, "CM240301-101010004.jpg").createNewFile(); // empty: no thumbnail
		});
		waitShown(96, 32, "1/4");
		// With no view to reuse, the newest picture's cell gets its thumbnail; reusing that cell
		// for position 3, the empty file, must clear the old drawable.
		android.widget.ImageView cell = (android.widget.ImageView) viewer.adapter.getView(0, null, viewer.gallery);
		assertNotNull(cell.getDrawable());
		assertEquals(cell, viewer.adapter.getView(3, cell, viewer.gallery));
		assertEquals(null, cell.getDrawable());
	}

	@Test
	public void emptyGalleryShowsNoPhotoAndPopupWhoseOkLeaves() throws Exception {
		openGallery(() -> { });
		// Idled longer than elsewhere before the empty-gallery image is checked.
		idle(1200);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgNoPhoto).getVisibility());
		// With no pictures, share asks the empty-gallery question, and its OK leaves the viewer.
		viewer.shareButton.performClick();
		assertTrue(CameraCommon.popupWindow.isShowing());
		assertEquals(viewer.getString(R.string.strEmptyGallery),
				((android.widget.TextView) CameraCommon.popupView.findViewById(R.id.TextOXQuestion)).getText().toString());
		CameraCommon.popupOkView.performClick();
		idle(50);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void lyingFlatOnTheQuarterTurnedTabletKeepsPortrait() throws Exception {
		// The device is set before the viewer starts, so its orientation handling applies from the
		// first reading.
		ShadowBuild.setDevice("lt03wifikx");
		openGallery(() -> { });
		assertEquals(1, viewer.orientation);
		viewer.orientationListener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
		// An unknown reading keeps the current orientation and the position text.
		assertEquals(1, viewer.orientation);
		assertEquals(View.VISIBLE, viewer.positionText.getVisibility());
		viewer.orientationListener.onOrientationChanged(0); // 270 on this tablet
		assertEquals(0, viewer.orientation);
	}

	@Test
	public void deleteAsksThenRemovesFileAndThumbnailAndShowsNext() throws Exception {
		openGallery(this::saveThree);
		String path = CameraCommon.baseDir + "/" + NEW;
		waitShown(96, 32, "1/3");
		waitFor("thumbnail", () -> new File(CameraCommon.thumbDir, NEW).exists());

		// Delete asks first through the static popup and hides the button frame meanwhile.
		viewer.deleteButton.performClick();
		assertTrue(CameraCommon.popupWindow.isShowing());
		assertEquals(View.GONE, viewer.buttonFrame.getVisibility());
		// Back on the question, through the popup's own window, keeps the picture and shows the buttons.
		backOnPopup();
		viewer.deleteButton.performClick();
		assertTrue(new File(path).exists()); // nothing happens before OK
		// On this host BitmapFactory.decodeFile creates a missing file as an empty one, so the
		// viewer's decoder thread (decodeCurrentImage, synchronized on the viewer) is held off
		// while the deletion is checked: it may still be decoding the deleted path.
		synchronized (viewer) {
			CameraCommon.popupOkView.performClick();
			idle(50);
			assertFalse(new File(path).exists());
			assertFalse(new File(CameraCommon.thumbDir, NEW).exists());
		}
		// Only the deleted name leaves fileNames; the rest keep newest-first order, so MID is now
		// 1/2.
		assertEquals(Arrays.asList(MID, OLD), viewer.fileNames);
		waitShown(80, 40, "1/2");

		// Cancel keeps the picture and steps on while there is a next one.
		CameraCommon.popupCancelView.performClick();
		waitShown(64, 48, "2/2");
		assertTrue(new File(CameraCommon.baseDir, MID).exists());
		assertTrue(CameraCommon.popupWindow.isShowing());
		backOnPopup(); // also after Cancel left the question open
		viewer.deleteButton.performClick();
		CameraCommon.popupCancelView.performClick(); // no next picture: the question closes
		idle(50);
		assertFalse(CameraCommon.popupWindow.isShowing());
		assertEquals(View.VISIBLE, viewer.buttonFrame.getVisibility());
		assertEquals(2, viewer.gallery.getCount());
	}

	private void backOnPopup() {
		idle(50);
		// The key goes to the popup window's own root view, not the activity, so Back reaches the
		// popup.
		View popup = CameraCommon.popupWindow.getContentView().getRootView();
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(50);
		assertFalse(CameraCommon.popupWindow.isShowing());
		assertEquals(View.VISIBLE, viewer.buttonFrame.getVisibility());
	}

	@Test
	public void deletingTheLastPictureShowsTheEmptyGallery() throws Exception {
		openGallery(() -> savePicture(OLD, 64, 48, Color.RED));
		waitShown(64, 48, "1/1");
		// The thumbnail worker, too, decodes the picture; it is done once the thumbnail is there.
		waitFor("thumbnail", () -> new File(CameraCommon.thumbDir, OLD).exists());
		viewer.deleteButton.performClick();
		synchronized (viewer) { // the decoder thread held off, as in the test above
			CameraCommon.popupOkView.performClick();
			idle(50);
			assertFalse(new File(CameraCommon.baseDir, OLD).exists());
		}
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgNoPhoto).getVisibility());
		// Deleting the last picture replaces the delete question with the empty-gallery question
		// in the same popup.
		assertTrue(CameraCommon.popupWindow.isShowing());
		assertEquals(viewer.getString(R.string.strEmptyGallery),
				((android.widget.TextView) CameraCommon.popupView.findViewById(R.id.TextOXQuestion)).getText().toString());
		CameraCommon.popupCancelView.performClick(); // stays
		idle(50);
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void shareOpensChooserOrReturnsPictureToCaller() throws Exception {
		openGallery(this::saveThree);
		waitShown(96, 32, "1/3");
		viewer.shareButton.performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("file://" + CameraCommon.baseDir + "/" + NEW), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Opened by another app for a picture: the share button returns the picture to it.
		Uri output = Uri.fromFile(new File(tmp.getRoot(), "out.jpg"));
		ByteArrayOutputStream returned = new ByteArrayOutputStream();
		// Anything written to this URI through the content resolver lands in the returned buffer.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(output, returned);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		viewer.appConfig.setActivity(caller);
		viewer.appConfig.outputUri = output;
		viewer.shareButton.performClick();
		assertNotNull(returned.toByteArray());
		Bitmap result = BitmapFactory.decodeByteArray(returned.toByteArray(), 0, returned.size());
		// The picture is returned unturned at its stored 96x32.
		assertEquals(96, result.getWidth());
		assertEquals(32, result.getHeight());
		assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
		assertTrue(CameraCommon.exitRequested);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void cropAndSaveShowTheNewPicture() throws Exception {
		openGallery(this::saveThree);
		waitShown(96, 32, "1/3");
		viewer.cropButton.performClick();
		ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
		// The crop screen is started for a result with request code 2, on the shown picture's URI.
		assertEquals(2, request.requestCode);
		assertEquals("com.android.camera.CropImage", request.intent.getComponent().getClassName());
		assertEquals(Uri.parse("file://" + CameraCommon.baseDir + "/" + NEW), request.intent.getData());
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop result goes to a new CM-named file in the picture folder.
		assertTrue(out.getPath().startsWith(CameraCommon.baseDir + "/CM"));

		// The crop screen (the library's stand-in) writes its result and returns.
		controller.pause().stop();
		Activity crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
		assertTrue(crop.isFinishing());
		// The crop screen's own result code is delivered to the viewer; restart and resume make it
		// list the new file first.
		shadowOf(viewer).receiveResult(request.intent, shadowOf(crop).getResultCode(), null);
		controller.restart().resume();
		waitShown(96, 32, "1/4");
		assertEquals(new File(out.getPath()).getName(), viewer.fileNames.get(0));

		// Save writes the shown picture as a new one.
		viewer.findViewById(R.id.BtnSave).performClick();
		// The toast's prefix is stripped before it is compared with the success string.
		assertEquals(viewer.getString(R.string.strSuccessSave), ShadowToast.getTextOfLatestToast().replace("[CozyCamera] ", ""));
		// Five files: the three saved, the crop result and the one just saved.
		assertEquals(5, viewer.fileNames.size());
		Bitmap saved = BitmapFactory.decodeFile(CameraCommon.baseDir + "/" + viewer.fileNames.get(0));
		assertEquals(96, saved.getWidth());
		assertEquals(32, saved.getHeight());
	}

	/** A GIF of two 8x4 frames (red, then blue), written without compression. */
	static byte[] gif() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write("GIF89a".getBytes(), 0, 6);
		b.write(new byte[] { 8, 0, 4, 0, (byte) 0x81, 0, 0 }, 0, 7); // 4-colour global table
		b.write(new byte[] { (byte) 255, 0, 0, 0, 0, (byte) 255, 0, 0, 0, 0, 0, 0 }, 0, 12);
		byte[] loop = { 0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0 };
		b.write(loop, 0, loop.length);
		for (int colour = 0; colour < 2; colour++) {
			b.write(new byte[] { 0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0 }, 0, 8); // 100 ms
			b.write(new byte[] { 0x2C, 0, 0, 0, 0, 8, 0, 4, 0, 0, 2 }, 0, 11);
			// 3-bit codes: clear (4) before every pixel, end (5) at the end; packed LSB first
			long bits = 0;
			int n = 0;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// Rounds 0..31 cover the 8x4 = 32 pixels with two codes each; round 32 adds the end
			// code. That is 65 codes of 3 bits, 195 bits.
			for (int i = 0; i <= 32; i++) {
				int[] codes = i < 32 ? new int[] { 4, colour } : new int[] { 5 };
				for (int code : codes) {
					// Codes are added above the bits still pending, so the earliest code sits in
					// the lowest bits.
					bits |= (long) code << n;
					n += 3;
					// Whole bytes leave as soon as 8 bits are pending: 195 bits give 24 bytes here
					// and 3 bits left over.
					while (n >= 8) {
						data.write((int) (bits & 0xFF));
						bits >>= 8;
						n -= 8;
					}
				}
			}
			// The leftover 3 bits go out as a last partial byte, making 25 bytes.
			if (n > 0) data.write((int) bits);
			// The data is written as one sub-block, prefixed by its length and followed by the
			// zero terminator at the end of the round; 25 fits well under the 255-byte limit.
			b.write(data.size());
			b.write(data.toByteArray(), 0, data.size());
			b.write(0);
		}
		b.write(0x3B);
		return b.toByteArray();
	}

	@Test
	public void effectOpensFreezeViewerAndGifPlaysTurned() throws Exception {
		openGallery(() -> {
			savePicture(NEW, 64, 48, Color.RED);
			try (FileOutputStream out = new FileOutputStream(new File(CameraCommon.baseDir, "CM240301-101010004.gif"))) {
				out.write(gif());
			}
		});
		waitShown(64, 48, "1/2");
		// The effect button passes the shown picture turned a quarter, so the 64x48 file arrives
		// 48 wide.
		viewer.effectButton.performClick();
		Intent effect = shadowOf(viewer).getNextStartedActivity();
		assertEquals(FreezeViewer.class.getName(), effect.getComponent().getClassName());
		assertTrue(effect.getBooleanExtra("CALLED", false));
		assertEquals(48, CameraCommon.scratchBitmap.getWidth());

		int w = viewer.viewerImage.getWidth();
		fling(w * 0.9f, w * 0.1f);
		// A started player thread and a hidden crop button mark that the GIF is now in play mode.
		waitFor("GIF player", () -> viewer.scanThread != null && viewer.cropButton.getVisibility() == View.GONE);
		assertEquals("2/2", viewer.positionText.getText().toString());
		// The effect button is dimmed to 0.1 for a GIF rather than hidden.
		assertEquals(0.1f, viewer.effectButton.getAlpha(), 0.001f);
		viewer.shareButton.performClick();
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/gif", send.getType());
		viewer.effectButton.performClick(); // GIFs have no effects
		assertEquals(null, shadowOf(viewer).getNextStartedActivity());

		// Robolectric has no native Movie decoder, so the player stops at once; here its frame
		// (left half red, right half blue) is handed over with its message 8, and it is shown
		// turned right.
		viewer.scanThread.join(2000);
		Bitmap frame = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// Columns 0..3 become red and 4..7 stay blue.
		for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) frame.setPixel(x, y, Color.RED);
		com.selsara.Common.AnimatedGifThread.frame = frame;
		viewer.handler.sendEmptyMessage(8);
		idle(20);
		// Turned right, 8x4 becomes 4x8 and (x, y) goes to (3-y, x): red columns 0..3 fill rows
		// 0..3, so (2,1) is red and (2,6) blue.
		assertEquals(4, shown().getWidth());
		assertEquals(8, shown().getHeight());
		assertEquals(Color.RED, shown().getPixel(2, 1));
		assertEquals(Color.BLUE, shown().getPixel(2, 6));
	}

	@Test
	public void gifButtonCollectsTheJpegRunAndOpensGifCreator() throws Exception {
		// Three pictures of one day a second apart form a run; OLD is from another day.
		String a = "CM240307-101010001.jpg", b = "CM240307-101011002.jpg", c = "CM240307-101012003.jpg";
		openGallery(() -> {
			savePicture(OLD, 64, 48, Color.RED); // another day: not in the run
			savePicture(a, 40, 30, Color.GREEN);
			savePicture(b, 40, 30, Color.BLUE);
			savePicture(c, 40, 30, Color.CYAN);
		});
		// The newest of the run is shown first, so the 40x30 picture is 1/4.
		waitShown(40, 30, "1/4");
		waitFor("GIF button", () -> viewer.gifButton.getVisibility() == View.VISIBLE);
		viewer.gifButton.performClick();
		Intent gif = shadowOf(viewer).getNextStartedActivity();
		assertEquals(GIFCreatorFromFiles.class.getName(), gif.getComponent().getClassName());
		// The run is handed over oldest first in burstFiles.
		assertEquals(Arrays.asList(a, b, c), viewer.appConfig.burstFiles);

		// The long press takes the JPEGs from the picture on, whatever their times.
		assertTrue(viewer.gifButton.performLongClick());
		assertEquals(GIFCreatorFromFiles.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(OLD, a, b, c), viewer.appConfig.burstFiles);

		int w = viewer.viewerImage.getWidth();
		// Three flings reach OLD at 4/4, which starts no run, so the GIF button hides.
		for (int i = 0; i < 3; i++) fling(w * 0.9f, w * 0.1f);
		waitShown(64, 48, "4/4");
		waitFor("GIF button hidden", () -> viewer.gifButton.getVisibility() == View.GONE);
	}
}
