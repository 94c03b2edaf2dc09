/*
 * Robolectric tests for the CozyImgShare screen and for the startup setting that opens it over the
 * camera. Each test starts from static CameraCommon and CameraController state reset in setUp,
 * with photo folders moved into a per-test temporary directory. The helpers write solid-colour
 * JPEGs and record each colour by file name, so assertShows can match the big view's centre pixel
 * to the file at a list position. The tests then drive the screen through flings, strip selection,
 * buttons and the back key. They check the position text, started intents, dialogs and
 * CameraCommon flags, while the controller field lets tearDown pause whichever screen was built
 * last.
 */
package com.pelratra.cameraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
	/**
	 * A fresh folder per test, deleted afterwards, so photos written by one test never show up in
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * File name to the colour it was filled with; assertShows reads it to know which colour the
	 * big view should reach.
	 */
	private final Map<String, Integer> colours = new HashMap<String, Integer>();
	/**
	 * Set by whichever test builds the share screen; it stays null in tests that only launch the
	 * camera.
	 */
	private ActivityController<CozyImgShare> controller;

	@Before
	public void setUp() throws Exception {
		// Screens of earlier tests may have left the shared state on another application.
		CameraCommon.getInstance(RuntimeEnvironment.getApplication()).destroyAll();
		// These static fields outlive a single test in the same JVM, so each one is put back to
		// its starting value here.
		CameraController.inUse = false;
		CameraCommon.exitRequested = false;
		CameraCommon.runCount = 0;
		CameraCommon.gaveStar = false;
		// Both photo folders are moved under the temporary folder, and the thumbnail folder is
		// created before any screen starts.
		CameraCommon.baseDir = tmp.newFolder("CozyCamera").getAbsolutePath();
		CameraCommon.thumbDir = CameraCommon.baseDir + "/.thumbnails";
		new File(CameraCommon.thumbDir).mkdirs();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause();
		}
	}

	/**
	 * Writes a 160x120 JPEG filled with one colour into baseDir; JPEG is lossy, so the colour
	 * comes back only approximately when decoded.
	 */
	private void savePhoto(String name, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(new File(CameraCommon.baseDir, name));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		// The stream is closed before any screen lists the folder, so the file is complete when it
		// is read.
		out.close();
		colours.put(name, colour);
	}

	private CozyImgShare openWithPhotos() throws Exception {
		savePhoto("CM240307-140509001.jpg", Color.RED);
		savePhoto("CM240307-140510002.jpg", Color.GREEN);
		savePhoto("CM240307-140511003.jpg", Color.BLUE);
		// setup() runs the activity through create, start and resume; idle() then runs the work
		// those steps posted.
		controller = Robolectric.buildActivity(CozyImgShare.class).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs every task on the main looper that is already due, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Waits for the update thread to show the photo at the pending position */
	private void assertShows(CozyImgShare share, int index) throws Exception {
		// The expected colour is looked up through the file name at that position, so the check
		// holds whatever order the screen sorts its files in.
		int expected = colours.get(share.photoList.get(index));
		int shown = 0;
		// The photo is shown asynchronously, so this polls up to 100 times, 20 ms apart, about two
		// seconds in all.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			idle();
			BitmapDrawable d = (BitmapDrawable) share.imageViewer.getDrawable();
			if (d != null) {
				Bitmap b = d.getBitmap();
				shown = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// Each channel may differ by less than 20 to allow for JPEG loss; for example, a
				// decoded red of 0xFE0000 still matches Color.RED.
				if (Math.abs(Color.red(shown) - Color.red(expected)) < 20
						&& Math.abs(Color.green(shown) - Color.green(expected)) < 20
						&& Math.abs(Color.blue(shown) - Color.blue(expected)) < 20) {
					return;
				}
			}
		}
		// The message gives the last centre pixel seen, or 0 if no drawable ever appeared.
		throw new AssertionError("shown " + Integer.toHexString(shown) + " expected " + Integer.toHexString(expected));
	}

	/* A quick swipe over the big photo; the pause after it keeps two swipes from being a double tap */
	private static void fling(CozyImgShare share, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		share.imageViewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// One move halfway between the two points gives the gesture detector motion between down
		// and up, 10 ms apart.
		share.imageViewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		share.imageViewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private void pressBack(CozyImgShare share) {
		// A full key press, down then up.
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void startupScreenSettingOpensTheShareScreenOverTheCamera() throws Exception {
		// A STARTUP_SCREEN of 0 is the value under which the camera starts the share screen;
		// commit() writes it before launch reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("STARTUP_SCREEN", 0).commit();
		ActivityController<? extends Activity> camera = AppStart.launch(null);
		try {
			// The intent the camera asked to start, captured by the shadow instead of being run.
			Intent next = shadowOf(camera.get()).getNextStartedActivity();
			assertEquals(CozyImgShare.class.getName(), next.getComponent().getClassName());
			new File(CameraCommon.thumbDir).mkdirs();
			savePhoto("CM240307-140509001.jpg", Color.RED);
			// The share screen is built from that very intent, with one red photo saved just
			// before.
			controller = Robolectric.buildActivity(CozyImgShare.class, next).setup();
			idle();
			assertEquals("1/1", controller.get().positionText.getText().toString());
			assertShows(controller.get(), 0);
		} finally {
			// In finally so the camera is finished and destroyed even when an assertion fails.
			camera.get().finish();
			camera.pause().stop().destroy();
		}
	}

	@Test
	public void cameraStartupScreenOpensNoShareScreen() throws Exception {
		ActivityController<? extends Activity> camera = AppStart.launch(null);
		Intent next = shadowOf(camera.get()).getNextStartedActivity();
		// Passes when the camera started nothing, or started some other activity.
		assertTrue(next == null || !CozyImgShare.class.getName().equals(next.getComponent().getClassName()));
		camera.get().finish();
		camera.pause().stop().destroy();
	}

	@Test
	public void showsPhotosMovesSharesAndGoesToCamera() throws Exception {
		CozyImgShare share = openWithPhotos();
		assertEquals(3, share.gallery.getCount());
		assertEquals("1/3", share.positionText.getText().toString());
		assertShows(share, 0);

		// Flings to the right or down go back, to the left or up go on; both stop at the ends.
		float w = share.imageViewer.getWidth(), h = share.imageViewer.getHeight();
		// A rightward fling on the first photo stays at index 0, because moving back stops at the
		// start.
		fling(share, w * 0.1f, h / 2, w * 0.9f, h / 2);
		assertEquals(0, share.selectedIndex);
		// From index 0: left fling to 1, upward fling to 2, left fling stays at 2 since moving on
		// stops at the end, giving "3/3".
		fling(share, w * 0.9f, h / 2, w * 0.1f, h / 2);
		fling(share, w / 2, h * 0.9f, w / 2, h * 0.1f);
		fling(share, w * 0.9f, h / 2, w * 0.1f, h / 2);
		assertEquals("3/3", share.positionText.getText().toString());
		assertShows(share, 2);
		// A downward fling goes back from index 2 to 1, shown as "2/3".
		fling(share, w / 2, h * 0.1f, w / 2, h * 0.9f);
		assertEquals("2/3", share.positionText.getText().toString());

		// Picking an item in the strip selects it.
		share.gallery.setSelection(0);
		// The strip's selection callback arrives through the main looper, so it is run before the
		// checks.
		idle();
		assertEquals("1/3", share.positionText.getText().toString());
		// pendingPath is baseDir, a slash and the selected file name.
		assertEquals(CameraCommon.baseDir + "/" + share.photoList.get(0), share.pendingPath);
		assertShows(share, 0);

		share.findViewById(R.id.BtnShare).performClick();
		idle();
		// The screen starts a chooser wrapping the actual send intent, which is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI built from pendingPath.
		assertEquals(Uri.parse("file://" + share.pendingPath), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// No interstitial is loaded, so the camera button leaves through message 1.
		share.findViewById(R.id.BtnGoCamera).performClick();
		// With runCount starting at 0, leaving for the camera ends with runCount 1, enabled set
		// and no exit requested.
		idle();
		assertTrue(share.isFinishing());
		assertTrue(CameraCommon.enabled);
		assertEquals(1, CameraCommon.runCount);
		assertFalse(CameraCommon.exitRequested);
	}

	@Test
	public void sharesGifAsGif() throws Exception {
		savePhoto("CM240307-140509001.jpg", Color.RED);
		// An empty file is enough, because only its name and its place in photoList are used here.
		new File(CameraCommon.baseDir, "CM240307-140512004.gif").createNewFile();
		controller = Robolectric.buildActivity(CozyImgShare.class).setup();
		idle();
		CozyImgShare share = controller.get();
		share.gallery.setSelection(share.photoList.indexOf("CM240307-140512004.gif"));
		idle();
		share.findViewById(R.id.BtnShare).performClick();
		idle();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The MIME type follows the file's extension rather than always being JPEG.
		assertEquals("image/gif", send.getType());
	}

	@Test
	public void backAsksToExitAndOkClosesTheApp() throws Exception {
		CozyImgShare share = openWithPhotos();
		pressBack(share);
		// Back with runCount 0 shows the exit dialog, read as the latest dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// OK sets exitRequested and finishes the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(CameraCommon.exitRequested);
		assertTrue(share.isFinishing());
	}

	@Test
	public void backCancelKeepsTheScreen() throws Exception {
		CozyImgShare share = openWithPhotos();
		pressBack(share);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and leaves both the flag and the screen as they were.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(CameraCommon.exitRequested);
		assertFalse(share.isFinishing());
	}

	@Test
	public void backOnTheExitDialogExitsOnlyAfterTheFirstSecond() throws Exception {
		CozyImgShare share = openWithPhotos();
		pressBack(share);
		AlertDialog early = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back on a dialog just opened is ignored: the dialog stays up and the screen keeps
		// running.
		early.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		early.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(early.isShowing());
		assertFalse(share.isFinishing());
		// Dismissed by hand so the next back press opens a new dialog.
		early.dismiss();

		// The clock moves one second, so back on the next dialog now counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pressBack(share);
		AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
		later.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		later.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(CameraCommon.exitRequested);
		assertTrue(share.isFinishing());
	}

	@Test
	public void rateDialogOpensStoreLinks() throws Exception {
		// With runCount 3, the neutral button opens the Plus listing and the positive button opens
		// this app's listing; both then exit.
		CameraCommon.runCount = 3;
		CozyImgShare share = openWithPhotos();
		pressBack(share);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("market://details?id=com.pelratra.cameraspeedPlus",
				shadowOf(share).getNextStartedActivity().getDataString());
		assertTrue(CameraCommon.exitRequested);
		assertTrue(share.isFinishing());

		// The previous screen finished, so a new one is built after the flag is cleared and the
		// old controller is paused.
		CameraCommon.exitRequested = false;
		controller.pause();
		controller = Robolectric.buildActivity(CozyImgShare.class).setup();
		share = controller.get();
		pressBack(share);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pelratra.cameraspeed", store.getDataString());
		// Rating through the positive button sets gaveStar, which the third screen then sees.
		assertTrue(CameraCommon.gaveStar);
		assertTrue(CameraCommon.exitRequested);
		assertTrue(share.isFinishing());

		// Once rated, back only asks to exit.
		CameraCommon.exitRequested = false;
		controller.pause();
		controller = Robolectric.buildActivity(CozyImgShare.class).setup();
		pressBack(controller.get());
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// With gaveStar set, the positive button reads OK and the neutral button is hidden.
		assertEquals("OK", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, exit.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void withoutPhotosANoticeLeadsBackToTheCamera() throws Exception {
		// No photos are saved, so the screen starts on an empty folder.
		controller = Robolectric.buildActivity(CozyImgShare.class).setup();
		idle();
		CozyImgShare share = controller.get();
		assertEquals(View.VISIBLE, share.findViewById(R.id.imgNoPhoto).getVisibility());
		share.findViewById(R.id.BtnShare).performClick();
		idle();
		// Share with no photos starts no activity and shows a notice instead.
		assertEquals(null, shadowOf(share).getNextStartedActivity());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotNull(notice);
		// The notice consumes volume keys, returning true.
		assertTrue(notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Cancelling the notice finishes the screen without requesting an exit, leading back to
		// the camera.
		notice.cancel();
		idle();
		assertTrue(share.isFinishing());
		assertFalse(CameraCommon.exitRequested);
	}
}
