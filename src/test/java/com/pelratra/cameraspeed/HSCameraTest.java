/*
 * Robolectric tests of the camera screen started through AppStart.launch. They cover start-up
 * settings, storage folders, HD pictures with EXIF and thumbnails, the self-timer, on-screen
 * controls, settings dialogs written to preferences, bursts across a pause, the gallery button and
 * an image-capture request. The PictureCamera shadow supplies camera parameters and answers
 * takePicture at once with the static jpeg built in setUp, so a shutter press writes its file
 * before the touch helper returns. sounds counts MediaPlayer objects through a listener installed
 * in setUp. After each input, the tests read CameraCommon statics and the shadow camera's
 * parameters.
 */
package com.pelratra.cameraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The camera screen from the launcher, with a back and a front camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HSCameraTest.PictureCamera.class)
public class HSCameraTest {
	/**
	 * Static so that the shadow class and the MediaPlayer listener can reach them; setUp resets
	 * both before each test.
	 */
	static byte[] jpeg;
	static int sounds;

	/** The camera of the host, with zoom, effects and scene modes, torch and exposure range on the back one only, giving a real JPEG as the picture. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		@RealObject Camera real;

		@Implementation
		protected Camera.Parameters getParameters() {
			// The extra keys are added only when effect-values is missing, so on later calls they
			// do not write over values already present, such as the zoom the app sets.
			Camera.Parameters p = super.getParameters();
			if (p.get("effect-values") == null) {
				p.set("effect-values", "none,mono,negative,sepia,aqua");
				p.set("scene-mode-values", "auto,portrait,landscape,night");
				// Camera id 1 is the front camera. It gets only flash off and an exposure range of
				// 0 to 0, which the tests use to reach the torch-less and luma-adaptation cases.
				boolean front = ShadowCamera.getLastOpenedCameraId() == 1;
				p.set("flash-mode-values", front ? "off" : "off,on,auto,torch");
				p.set("max-exposure-compensation", front ? 0 : 6);
				p.set("min-exposure-compensation", front ? 0 : -6);
				p.set("focus-mode-values", "auto,continuous-picture");
				p.set("zoom-supported", "true");
				// Max zoom is 40, so a zoom bar at 50 in the pinch test gives zoom 20, half the
				// range.
				p.set("max-zoom", "40");
				p.set("zoom", "0");
			}
			return p;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			// Only the JPEG callback is used, and it runs synchronously with the static jpeg; the
			// shutter and raw callbacks are never called.
			if (jpg != null) jpg.onPictureTaken(jpeg, real);
		}
	}

	ActivityController<? extends Activity> ac;

	@Before
	public void setUp() {
		// Screens of earlier tests may have left the shared state on another application.
		CameraCommon.getInstance(RuntimeEnvironment.getApplication()).destroyAll();
		// inUse and timerSecondsLeft are static and would otherwise carry over from the previous
		// test.
		CameraController.inUse = false;
		CameraCommon.timerSecondsLeft = 0;
		// A 640 × 480 single-colour JPEG at quality 90; the HD test checks that the saved picture
		// keeps the 640 width.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpeg = out.toByteArray();
		// Every MediaPlayer data source gets media info with a 100 ms length, and each player
		// created counts as one sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
		// Reset after the listener is installed; the HD test expects exactly one.
		sounds = 0;
	}

	@After
	public void tearDown() {
		if (ac != null) {
			// bufferedPreviewOk is static and is set by a preview frame in the start-up test, so
			// it is cleared here.
			ac.get().finish();
			ac.pause().stop().destroy();
		}
		CameraCommon.bufferedPreviewOk = false;
	}

	HSCamera start(Intent intent) throws Exception {
		// A null intent is a plain launch; captureRequestReturnsThePicture passes an image-capture
		// intent instead.
		ac = AppStart.launch(intent);
		return (HSCamera) ac.get();
	}

	static void idle() {
		// Runs only main-looper tasks that are already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long ms) {
		// Advances the main looper's clock by ms and runs what falls due; the self-timer test
		// steps one second at a time this way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, int action) {
		// Events are at (5, 5) with time 0; only the action varies, and pending main-thread work
		// runs afterwards.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		idle();
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	static MotionEvent pinch(int action, float spread) {
		// Two pointers at y 100, at x 50 and x 50 + spread, so spread is their distance apart.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 50 + i * spread;
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The pictures of the folder, newest first. */
	static String[] jpegs() {
		// Sorted with the app's FileNameComparator; the tests take index 0 as the picture just
		// taken.
		String[] names = new File(CameraCommon.baseDir).list((d, n) -> n.endsWith(".jpg"));
		Arrays.sort(names, new FileNameComparator());
		return names;
	}

	static int thumbWidth(HSCamera cam) throws Exception {
		// Waits up to 200 rounds of 10 ms real sleep plus a looper idle for the gallery button to
		// show a bitmap 200 pixels wide. On timeout it returns the width it has, so the assertion
		// reports the actual value.
		for (int i = 0; i < 200; i++) {
			Drawable d = cam.galleryButton.getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 200) return 200;
			Thread.sleep(10);
			idle();
		}
		return ((BitmapDrawable) cam.galleryButton.getDrawable()).getBitmap().getWidth();
	}

	Camera.Parameters params(HSCamera cam) {
		return cam.controller.camera.getParameters();
	}

	@Test
	public void startLoadsSettingsOpensCameraAndShowsLatestPicture() throws Exception {
		// PICS_STORAGE 1 selects the CozyCamera folder at the external-storage root, and a picture
		// already in that folder must show as the gallery thumbnail.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("PICS_STORAGE", 1).putBoolean("SHOW_GRID", true).commit();
		File dir = new File(Environment.getExternalStorageDirectory(), "CozyCamera");
		dir.mkdirs();
		try (FileOutputStream f = new FileOutputStream(new File(dir, "CM990101-000000001.jpg"))) {
			f.write(jpeg);
		}
		HSCamera cam = start(null);
		assertEquals(dir.getAbsolutePath(), CameraCommon.baseDir);
		assertTrue(new File(CameraCommon.thumbDir, ".nomedia").exists());
		assertTrue(new File(CameraCommon.cacheDir).isDirectory());
		assertEquals(View.VISIBLE, cam.gridView.getVisibility());
		assertTrue(cam.cameraActive);
		assertTrue(shadowOf(cam.controller.camera).isPreviewing());
		// Camera id 0 is the back camera, and the preview starts at 320 × 240 in yuv420sp (NV21).
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals("320x240", params(cam).get("preview-size"));
		assertEquals("yuv420sp", params(cam).get("preview-format"));
		assertEquals(200, thumbWidth(cam));
		// The first run shows the help; the first frame answers the buffered-preview probe.
		assertTrue(cam.dialog.isShowing() && cam.dialog.findViewById(R.id.help_plus) != null);
		assertFalse(CameraCommon.needFirstHelp);
		// 320 × 240 × 3 / 2 = 115200 bytes is one NV21 frame at the preview size.
		shadowOf(cam.controller.camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertTrue(CameraCommon.bufferedPreviewOk);
	}

	@Test
	public void sdCardSettingWithoutACardSavesInTheDcimFolder() throws Exception {
		// Storage choice 2 with no card in the test environment falls back to DCIM/CozyCamera.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("PICS_STORAGE", 2).commit();
		start(null);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CozyCamera", CameraCommon.baseDir);
	}

	@Test
	public void hdShutterSavesPictureWithExifAndThumbnail() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SOUND", true).commit();
		HSCamera cam = start(null);
		int before = jpegs().length;
		// The centre shutter shoots bursts, so the side one takes the HD picture.
		touch(cam.subShutterButton, MotionEvent.ACTION_DOWN);
		String[] names = jpegs();
		// The new file sorts first and keeps the shadow's 640-pixel width. It carries a date and
		// the app's EXIF orientation and has a thumbnail of the same name; the shot plays one
		// sound and leaves the preview running.
		assertEquals(before + 1, names.length);
		File file = new File(CameraCommon.baseDir, names[0]);
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(640, saved.getWidth());
		ExifInterface exif = new ExifInterface(file.getPath());
		assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
		assertEquals("" + CameraCommon.exifOrientation, exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		assertTrue(new File(CameraCommon.thumbDir, names[0]).exists());
		assertEquals(200, thumbWidth(cam));
		assertEquals(1, sounds);
		assertFalse(cam.captureInProgress);
		assertTrue(shadowOf(cam.controller.camera).isPreviewing());

		// The volume key is a shutter too.
		key(cam, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(before + 2, jpegs().length);
	}

	@Test
	public void selfTimerCountsDownThenTakesThePicture() throws Exception {
		HSCamera cam = start(null);
		// One click sets three seconds. Pressing the shutter starts the countdown, which shows 2
		// at once and 1 after a second, and the picture is written only after the next second.
		cam.timerButton.performClick();
		assertEquals(3, CameraCommon.timerSecondsLeft);
		assertEquals(View.VISIBLE, cam.timerIcon.getVisibility());
		assertEquals("3", cam.countdownText.getText().toString());
		touch(cam.subShutterButton, MotionEvent.ACTION_DOWN);
		assertEquals(2, CameraCommon.timerAction);
		assertEquals("2", cam.countdownText.getText().toString());
		int before = jpegs().length;
		later(1000);
		assertEquals("1", cam.countdownText.getText().toString());
		assertEquals(before, jpegs().length);
		later(1000);
		assertEquals(before + 1, jpegs().length);
		// The timer stays set for the next picture.
		assertEquals(3, CameraCommon.timerSecondsLeft);
		// An autofocus result is delivered, then three more timer clicks bring the setting back to
		// 0 and hide the icon.
		shadowOf(cam.controller.camera).invokeAutoFocusCallback(true, cam.controller.camera);
		cam.timerButton.performClick();
		cam.timerButton.performClick();
		cam.timerButton.performClick();
		assertEquals(0, CameraCommon.timerSecondsLeft);
		assertEquals(View.INVISIBLE, cam.timerIcon.getVisibility());
	}

	@Test
	public void controlsSetTheCamera() throws Exception {
		HSCamera cam = start(null);
		// On the back camera the flash button turns the torch on, and volume down turns it off
		// again.
		cam.flashlightButton.performClick();
		assertEquals("torch", params(cam).getFlashMode());
		key(cam, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("off", params(cam).getFlashMode());

		// The second pointer goes down 100 apart and then moves to 100 plus half the screen width,
		// so the bar reads 50 and the zoom 20 of 40. Brightness at 100 gives 6, the top of the -6
		// to 6 range.
		cam.preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		cam.preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100 + cam.cameraCommon.screenSize.x / 2));
		assertEquals(50, cam.zoomBar.getProgress());
		assertEquals(20, params(cam).getZoom());
		cam.brightnessBar.setProgress(100);
		assertEquals(6, params(cam).getExposureCompensation());

		// A tap focuses (the first touch after a pinch only ends it); the indicator shows how it went.
		touch(cam.preview, MotionEvent.ACTION_DOWN);
		touch(cam.preview, MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf(cam.controller.camera).hasRequestedAutoFocus());
		assertTrue(cam.focusBusy);
		shadowOf(cam.controller.camera).invokeAutoFocusCallback(false, cam.controller.camera);
		assertEquals(View.VISIBLE, cam.focusIndicator.getVisibility());
		assertFalse(cam.focusBusy);
		// After the focus button, continuous-picture is set within 600 ms of looper time.
		cam.focusButton.performClick();
		assertTrue(CameraCommon.autoFocus);
		later(600);
		assertEquals("continuous-picture", params(cam).getFocusMode());

		// Focusing again (message 6): the first touch on a button only ends the wait, and at once.
		long t = System.nanoTime();
		// The touch is timed in real time and must return in under half a second. It leaves
		// showGrid false; the second touch then turns the grid on.
		touch(cam.gridButton, MotionEvent.ACTION_DOWN);
		assertTrue(System.nanoTime() - t < 500_000_000L);
		assertFalse(CameraCommon.showGrid);
		touch(cam.gridButton, MotionEvent.ACTION_DOWN);
		assertTrue(CameraCommon.showGrid);
		assertEquals(View.VISIBLE, cam.gridView.getVisibility());
		cam.soundButton.performClick();
		assertTrue(CameraCommon.soundOn);
		cam.speedButton.performClick();
		assertEquals(100, CameraCommon.burstDelay);

		// The option panel opens on its button, and the back key closes it before any exit prompt
		// appears.
		cam.optionButton.performClick();
		assertEquals(View.VISIBLE, cam.optionPanel.getVisibility());
		key(cam, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, cam.optionPanel.getVisibility());

		// Switching opens camera id 1 and restarts the preview.
		cam.switchButton.performClick();
		idle();
		assertTrue(CameraCommon.frontCamera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam.controller.camera).isPreviewing());
		// Without an exposure range the bar steps luma adaptation, down as well as up.
		cam.brightnessBar.setProgress(5);
		idle();
		assertEquals(-15, params(cam).getInt("luma-adaptation"));
		// Without a torch the torch key leaves it and its icon off.
		key(cam, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertFalse(cam.torchOn);
		assertEquals(R.drawable.img_btn_flash_off, shadowOf(cam.flashlightButton.getDrawable()).getCreatedFromResId());

		// Back without a rating asks before leaving.
		key(cam, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) cam.dialog;
		assertTrue(exit.isShowing());
		// Confirming the prompt finishes the screen.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(cam.isFinishing());
	}

	@Test
	public void dialogsSaveTheirChoices() throws Exception {
		// RUN_COUNT 9 makes the rate dialog show at this start. Confirming it sets gaveStar and
		// opens the market page of this package.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RUN_COUNT", 9).commit();
		HSCamera cam = start(null);
		assertTrue(cam.rateDialog.isShowing());
		cam.rateDialog.findViewById(R.id.rate_ok).performClick();
		assertTrue(CameraCommon.gaveStar);
		assertEquals("market://details?id=com.pelratra.cameraspeed", shadowOf(cam).getNextStartedActivity().getDataString());

		// Each settings button changes a static at once, and storage 1 moves baseDir under
		// external storage.
		cam.settingsButton.performClick();
		Dialog settings = cam.dialog;
		settings.findViewById(R.id.BtnStorage).performClick();
		assertEquals(1, CameraCommon.picsStorage);
		assertTrue(CameraCommon.baseDir.startsWith(Environment.getExternalStorageDirectory().getPath()));
		settings.findViewById(R.id.BtnCenter).performClick();
		assertTrue(CameraCommon.centerHd);
		settings.findViewById(R.id.BtnVolumeUp).performClick();
		assertFalse(CameraCommon.hdVolumeUp);
		ListView sizes = (ListView) settings.findViewById(R.id.settings_sizes);
		// Finds the first listed preview size that is 640 wide; choosing it closes the dialog and
		// restarts the preview at 640 × 480.
		int big = 0;
		while (((Camera.Size) cam.cameraCommon.previewSizes.get(big)).width != 640) big++;
		sizes.performItemClick(null, big, big);
		idle();
		assertFalse(settings.isShowing());
		assertEquals("640x480", params(cam).get("preview-size"));
		assertTrue(shadowOf(cam.controller.camera).isPreviewing());
		// The chosen values are checked in the default preferences after a pause.
		ac.pause();
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cam);
		assertEquals(640, prefs.getInt("PREVIEW_WIDTH", 0));
		assertTrue(prefs.getBoolean("CENTER_HD", false));
		assertEquals(1, prefs.getInt("PICS_STORAGE", 0));
		assertFalse(prefs.getBoolean("HD_VOLUME_UP", true));
		ac.resume();
		idle();

		// Long press on the effect button: scene modes; a click: colour effects.
		assertTrue(cam.effectButton.performLongClick());
		// A long press lists scene modes, with night at index 3. A plain click lists colour
		// effects, and picking one puts the scene mode back to auto.
		ListView modes = findList(cam.dialog.getWindow().getDecorView());
		assertEquals("night", cam.preview.sceneModes.get(3));
		modes.performItemClick(null, 3, 3);
		idle();
		assertEquals("night", params(cam).getSceneMode());
		cam.effectButton.performClick();
		findList(cam.dialog.getWindow().getDecorView()).performItemClick(null, 3, 3);
		idle();
		assertEquals(cam.preview.colorEffects.get(3), params(cam).getColorEffect());
		assertEquals("auto", params(cam).getSceneMode());
		// Both choices must survive a pause and resume.
		ac.pause();
		ac.resume();
		idle();
		assertEquals(cam.preview.colorEffects.get(3), params(cam).getColorEffect());
		assertEquals("auto", params(cam).getSceneMode());

		// The help dialog is the latest one shown; its plus button opens a market link and sets
		// showAd false.
		cam.helpButton.performClick();
		assertSame(ShadowDialog.getLatestDialog(), cam.dialog);
		cam.dialog.findViewById(R.id.help_plus).performClick();
		assertTrue(shadowOf(cam).getNextStartedActivity().getDataString().startsWith("market://"));
		assertFalse(cam.showAd);
	}

	@Test
	public void pauseEndsARunningBurst() throws Exception {
		HSCamera cam = start(null);
		// A main-shutter press starts a burst. Pause stops it, sets burstFramesLeft to -1 and sets
		// abortRequested, and after resume a new press starts a burst again.
		touch(cam.mainShutterButton, MotionEvent.ACTION_DOWN);
		assertTrue(CameraCommon.burstRunning && cam.isBurstRunning);
		ac.pause();
		assertFalse(CameraCommon.burstRunning || cam.isBurstRunning);
		assertEquals(-1, CameraCommon.burstFramesLeft);
		assertTrue(CameraCommon.abortRequested);
		ac.resume();
		idle();
		touch(cam.mainShutterButton, MotionEvent.ACTION_DOWN);
		assertTrue(CameraCommon.burstRunning);
	}

	static ListView findList(View v) {
		// Depth-first search of the view tree for the first ListView; null when there is none.
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void galleryButtonOpensTheGallery() throws Exception {
		HSCamera cam = start(null);
		cam.galleryButton.performClick();
		// The gallery viewer is opened with CALLED set true.
		Intent next = shadowOf(cam).getNextStartedActivity();
		assertEquals(CozyImgViewer.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("CALLED", false));
	}

	@Test
	public void captureRequestReturnsThePicture() throws Exception {
		Uri uri = Uri.parse("content://test/out.jpg");
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Whatever the app writes to the output URI lands in result.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(uri, result);
		HSCamera cam = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
		assertEquals(uri, cam.cameraCommon.outputUri);
		// The upload button stays hidden until a picture is taken.
		assertEquals(View.GONE, cam.uploadButton.getVisibility());
		int before = jpegs().length;
		touch(cam.subShutterButton, MotionEvent.ACTION_DOWN);
		// A 320 × 240 preview frame filled with 128 (mid luma, neutral chroma) follows the
		// shutter. The returned picture is 320 wide, the preview size rather than the shadow
		// JPEG's 640, so it comes from that frame.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		shadowOf(cam.controller.camera).invokePreviewCallback(nv21);
		idle();
		assertEquals(before + 1, jpegs().length);
		assertEquals(View.VISIBLE, cam.uploadButton.getVisibility());
		// Upload writes the picture to the URI, sets RESULT_OK and finishes the screen.
		cam.uploadButton.performClick();
		Bitmap back = BitmapFactory.decodeByteArray(result.toByteArray(), 0, result.size());
		assertEquals(320, back.getWidth());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		assertTrue(cam.isFinishing());
	}
}
