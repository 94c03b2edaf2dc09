/*
 * Drives the effect viewer under Robolectric with a small two-colour picture handed over through
 * CameraCommon's static scratchBitmap. Each test then checks what reaches FreezeViewer's static
 * effectBitmap after presets, flips, turns, save and share. Rendering runs on a separate delay
 * thread, so the helpers alternate real sleeps with idling the main looper until the effectBitmap
 * object changes. Static state on CameraCommon and FreezeViewer outlives each activity, so setup
 * clears it before every test and teardown closes the controller and drains one last posted
 * render. Further tests cover a picture frozen from a camera preview frame and a viewer opened
 * with no picture.
 */
package com.pelratra.cameraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreezeViewerTest {
	/**
	 * W and H differ so a quarter turn shows in the width: the 40x30 picture becomes 30x40.
	 */
	static final int W = 40, H = 30;
	/**
	 * The two halves differ in every channel, so inverting or greying changes any sampled pixel.
	 */
	static final int LEFT = Color.rgb(200, 60, 30), RIGHT = Color.rgb(30, 90, 220);

	/**
	 * Set only by tests that build a FreezeViewer; teardown closes it only when it is non-null.
	 */
	ActivityController<FreezeViewer> controller;

	@Before
	public void reset() {
		// A dropped CameraCommon's finalize() clears scratchBitmap: let pending ones run first.
		System.gc();
		System.runFinalization();
		// With outputUri null, share opens a chooser instead of returning the picture to a caller;
		// only the output-URI test sets it again.
		CameraCommon.getInstance(RuntimeEnvironment.getApplication()).outputUri = null;
		CameraCommon.exitRequested = false;
		// Preset 0 is the starting effect; the first test expects LEFT unchanged at (10,10) after
		// opening.
		CameraCommon.imageEffect = 0;
		CameraCommon.scratchBitmap = null;
		FreezeViewer.paused = false;
		FreezeViewer.effectBitmap = null;
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			// The delay thread may post one last render before it sees the pause.
			try {
				// A real sleep is needed because the delay thread runs outside the looper; the
				// idle after it runs whatever that thread posted, so the render cannot land in the
				// next test.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			idle();
		}
	}

	/** Left half LEFT, right half RIGHT, a green marker at (1,1). */
	static Bitmap picture() {
		// ARGB_8888 stores each colour exactly, so setPixel and getPixel round-trip and
		// assertEquals can be used on unsaved pictures.
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// With W = 40, columns 0..19 are LEFT and 20..39 RIGHT; samples at x = 10 and x =
				// 30 sit well inside each half.
				b.setPixel(x, y, x < W / 2 ? LEFT : RIGHT);
			}
		}
		// The marker is off-centre on both axes, so every flip and turn moves it to a distinct
		// place.
		b.setPixel(1, 1, Color.GREEN);
		return b;
	}

	static void idle() {
		// Advances the paused main looper by 50 ms and runs every task that falls due, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits (up to 10 s) for the delay thread to render a new effect picture. */
	static void awaitRender(Bitmap previous) {
		// Compares by reference: each render installs a new Bitmap object, so identity is the
		// signal. 200 rounds of a 50 ms sleep plus 50 ms of looper time give the ten seconds.
		for (int i = 0; i < 200 && FreezeViewer.effectBitmap == previous; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			idle();
		}
		assertTrue("rendered", FreezeViewer.effectBitmap != previous);
	}

	/** Opens the viewer as the gallery's BtnEffect does. */
	FreezeViewer openFromGallery() {
		// The viewer reads its picture from the static scratchBitmap, so it must be set before the
		// activity is built.
		CameraCommon.scratchBitmap = Bitmap.createBitmap(picture());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreezeViewer.class);
		// This CALLED extra is the one the gallery's effect button sends, as GalleryTest checks.
		intent.putExtra("CALLED", true);
		controller = Robolectric.buildActivity(FreezeViewer.class, intent).setup();
		// The first render replaces the null effectBitmap left by reset.
		awaitRender(null);
		return controller.get();
	}

	/** Picks a preset in the effect list and waits for the delayed render. */
	static void choose(FreezeViewer viewer, int preset) {
		Bitmap previous = FreezeViewer.effectBitmap;
		// The list position is the preset number; after the delayed render
		// CameraCommon.imageEffect must equal it.
		viewer.effectList.setSelection(preset);
		idle();
		awaitRender(previous);
		assertEquals(preset, CameraCommon.imageEffect);
	}

	/**
	 * Compares red, green and blue only, ignoring alpha; the tolerance absorbs rounding in effects
	 * (2) or JPEG loss (12).
	 */
	static void assertColor(String label, int want, int got, int tolerance) {
		assertTrue(label + ": " + Integer.toHexString(got) + " wanted " + Integer.toHexString(want),
				Math.abs(Color.red(got) - Color.red(want)) <= tolerance
				&& Math.abs(Color.green(got) - Color.green(want)) <= tolerance
				&& Math.abs(Color.blue(got) - Color.blue(want)) <= tolerance);
	}

	/**
	 * For LEFT (200,60,30) this gives (55,195,225); alpha stays 255 through Color.rgb.
	 */
	static int inverted(int c) {
		return Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
	}

	@Test
	public void galleryPictureTakesPresetsFlipsAndRotates() {
		FreezeViewer viewer = openFromGallery();
		assertColor("no effect", LEFT, FreezeViewer.effectBitmap.getPixel(10, 10), 2);
		assertNotNull(viewer.effectImage.getDrawable());

		// The assertion below expects preset 68 to invert colours, and preset 76 after it to give
		// grey.
		choose(viewer, 68);
		assertColor("inverted", inverted(LEFT), FreezeViewer.effectBitmap.getPixel(10, 10), 2);
		assertNotNull("thumbnail", ((android.widget.ImageView) viewer.effectList.getSelectedView()).getDrawable());
		choose(viewer, 76);
		int grey = FreezeViewer.effectBitmap.getPixel(10, 10);
		// Equal channels mean grey; a red differing from LEFT's shows the preset was really
		// applied.
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		assertTrue(Color.red(grey) != Color.red(LEFT));

		// Upright (portrait) the flip is horizontal: the marker moves to the right edge.
		viewer.flipHButton.performClick();
		// The flip mirrors x: (1,1) goes to (40-1-1, 1) = (38,1), and (1,1) now holds the old
		// (38,1), which is RIGHT.
		assertEquals(Color.GREEN, CameraCommon.scratchBitmap.getPixel(W - 2, 1));
		assertEquals(RIGHT, CameraCommon.scratchBitmap.getPixel(1, 1));
		// The flip changes scratchBitmap at once; sourceBitmap only catches up once the looper
		// runs.
		idle();
		assertEquals(Color.GREEN, FreezeViewer.sourceBitmap.getPixel(W - 2, 1));

		// Turned right: (x, y) goes to (H - 1 - y, x).
		viewer.rotateButton.performClick();
		// The marker at (38,1) goes to (30-1-1, 38) = (28,38), that is (H-2, W-2), and the width
		// becomes H.
		assertEquals(H, CameraCommon.scratchBitmap.getWidth());
		assertEquals(Color.GREEN, CameraCommon.scratchBitmap.getPixel(H - 2, W - 2));
		idle();
		// After the turn the effect picture is 40 high, and the grey preset is still applied to
		// it.
		assertEquals(W, FreezeViewer.effectBitmap.getHeight());
		int g = FreezeViewer.effectBitmap.getPixel(H - 2, W - 2);
		assertTrue("still grey", Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
	}

	@Test
	public void pictureFrozenFromCameraFrameTakesPreset() throws Exception {
		CameraController.inUse = false;
		CameraCommon.timerSecondsLeft = 0;
		ActivityController<? extends Activity> launcher = AppStart.launch(null);
		HSCamera camera = (HSCamera) launcher.get();
		camera.freezeButton.performClick();
		// 320x240 NV21 frame: top half bright, bottom half dark, no colour.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		// Rows 0..119 get luma 200, and rows 120..239 get luma 50 on the next line.
		java.util.Arrays.fill(nv21, 0, 320 * 120, (byte) 200);
		java.util.Arrays.fill(nv21, 320 * 120, 320 * 240, (byte) 50);
		// The shadow camera hands the frame to the preview callback; with freeze pressed, the
		// camera converts it and starts FreezeViewer.
		shadowOf(camera.controller.camera).invokePreviewCallback(nv21);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(FreezeViewer.class.getName(), next.getComponent().getClassName());
		// Turned right: the frame's top comes to the right side.
		assertEquals(240, CameraCommon.scratchBitmap.getWidth());
		int bright = CameraCommon.scratchBitmap.getPixel(200, 160);
		assertTrue(Color.green(bright) > 150 && Color.green(CameraCommon.scratchBitmap.getPixel(40, 160)) < 100);

		controller = Robolectric.buildActivity(FreezeViewer.class, next).setup();
		awaitRender(null);
		choose(controller.get(), 68);
		assertColor("inverted frame", inverted(bright), FreezeViewer.effectBitmap.getPixel(200, 160), 2);
		// Only the viewer's controller is closed by teardown, so the camera launcher is closed
		// here.
		launcher.pause().stop().destroy();
	}

	@Test
	public void saveWritesJpegWithEffectAndThumbnail() {
		FreezeViewer viewer = openFromGallery();
		choose(viewer, 68);
		// Names present before saving are noted, so the new JPEG is found even when baseDir holds
		// older files.
		java.util.List<String> before = java.util.Arrays.asList(new File(CameraCommon.baseDir).list());
		viewer.saveButton.performClick();
		File[] saved = new File(CameraCommon.baseDir).listFiles((d, n) -> n.endsWith(".jpg") && !before.contains(n));
		assertEquals(1, saved.length);
		// The thumbnail is written under the same file name in thumbDir.
		assertTrue(new File(CameraCommon.thumbDir, saved[0].getName()).exists());
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// Upright, save keeps the picture unturned at width W; 12 allows for JPEG loss.
		assertEquals(W, jpeg.getWidth());
		assertColor("saved left", inverted(LEFT), jpeg.getPixel(10, 20), 12);
		assertColor("saved right", inverted(RIGHT), jpeg.getPixel(30, 20), 12);
		saved[0].delete();
	}

	@Test
	public void inLandscapeFlipIsVerticalAndSaveTurnsLeft() {
		FreezeViewer viewer = openFromGallery();
		// Reporting 270 degrees sets rotationMode 0, which the flip and save below treat as
		// landscape.
		viewer.orientationListener.onOrientationChanged(270);
		assertEquals(0, CameraCommon.rotationMode);
		viewer.flipHButton.performClick();
		// In landscape the flip mirrors y: (1,1) goes to (1, 30-1-1) = (1, H-2).
		assertEquals(Color.GREEN, CameraCommon.scratchBitmap.getPixel(1, H - 2));
		java.util.List<String> before = java.util.Arrays.asList(new File(CameraCommon.baseDir).list());
		viewer.saveButton.performClick();
		File[] saved = new File(CameraCommon.baseDir).listFiles((d, n) -> n.endsWith(".jpg") && !before.contains(n));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// Turned left: the picture's left half comes to the bottom.
		assertEquals(H, jpeg.getWidth());
		assertColor("left half at the bottom", LEFT, jpeg.getPixel(15, 32), 12);
		assertColor("right half at the top", RIGHT, jpeg.getPixel(15, 8), 12);
		saved[0].delete();
	}

	@Test
	public void withOutputUriShareReturnsPictureToCaller() throws Exception {
		// A plain activity acts as the caller; setActivity makes it the one whose result is set.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		CameraCommon common = CameraCommon.getInstance(RuntimeEnvironment.getApplication());
		File out = File.createTempFile("result", ".jpg");
		common.outputUri = Uri.fromFile(out);
		common.setActivity(caller);
		FreezeViewer viewer = openFromGallery();
		choose(viewer, 68);

		// With outputUri set, share writes the JPEG to that URI, sets RESULT_OK on the caller,
		// requests exit, finishes the viewer and starts nothing.
		viewer.shareButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
		assertTrue(CameraCommon.exitRequested);
		assertTrue(viewer.isFinishing());
		Bitmap jpeg = BitmapFactory.decodeFile(out.getPath());
		assertColor("returned", inverted(LEFT), jpeg.getPixel(10, 20), 12);
		assertEquals(null, shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void shareOpensChooserWithJpeg() {
		FreezeViewer viewer = openFromGallery();
		viewer.shareButton.performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared JPEG is written to share.jpg in cacheDir; the paused flag is set while the
		// chooser is up and cleared by pause then resume.
		assertTrue(new File(CameraCommon.cacheDir, "share.jpg").length() > 0);
		assertTrue(FreezeViewer.paused);
		controller.pause().resume();
		assertTrue(!FreezeViewer.paused);
	}

	@Test
	public void withoutPictureMessageClosesViewerOnCancel() {
		// No intent and no scratchBitmap: the viewer shows a message dialog, and cancelling it
		// finishes the viewer.
		controller = Robolectric.buildActivity(FreezeViewer.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
