/*
 * Robolectric tests of burst capture: each test starts the app through AppStart.launch and pushes
 * synthetic NV21 preview frames of flat colours into the shadow camera while pressing the shutter.
 * It then checks what the camera screen and BurstShotViewer show and write. Frames are identified
 * only by colour, so a saved file is matched back to its row of YUV within a tolerance that allows
 * for JPEG loss. The static w and h, set by launch, size every fed frame and every sampled pixel
 * position, so launch must run before feed.
 */
package com.pelratra.cameraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BurstTest {
	/**
	 * The held burst length is kept below the YUV row count, so row 4, which is fed to end a
	 * burst, never matches a kept frame.
	 */
	static final int N = 4;
	static int w, h;
	// Y, U, V of each fed frame
	static final int[][] YUV = { { 80, 90, 200 }, { 150, 200, 90 }, { 110, 60, 100 }, { 200, 128, 128 }, { 60, 160, 170 } };

	ActivityController<? extends Activity> camera;
	ActivityController<BurstShotViewer> controller;

	@Before
	public void setUp() throws Exception {
		// Static flags outlive each activity, so they are reset before every test to start with
		// the camera free and timerSecondsLeft at 0.
		CameraController.inUse = false;
		CameraCommon.timerSecondsLeft = 0;
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (camera != null) {
			camera.get().finish();
			camera.pause().stop().destroy();
		}
	}

	/**
	 * Frame k as NV21: w * h luma bytes of Y, then w * h / 2 bytes of interleaved chroma with V
	 * before U; a 640 x 480 frame is 460800 bytes. Casting values above 127 to byte keeps their
	 * bit pattern.
	 */
	static byte[] nv21(int k) {
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) YUV[k][0]);
		for (int i = w * h; i < f.length; i += 2) {
			f[i] = (byte) YUV[k][2];
			f[i + 1] = (byte) YUV[k][1];
		}
		return f;
	}

	static int clip(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** The BT.601 colour the app's converter gives for frame k. */
	static int expected(int k) {
		// Integer BT.601 with 8 fractional bits and rounding: for row 3 (Y 200, U and V 128), c =
		// 184 * 298 = 54832 and d = e = 0, so each channel is (54832 + 128) >> 8 = 214, a grey.
		int c = (YUV[k][0] - 16) * 298, d = YUV[k][1] - 128, e = YUV[k][2] - 128;
		return Color.rgb(clip((c + 409 * e + 128) >> 8), clip((c - 100 * d - 208 * e + 128) >> 8), clip((c + 516 * d + 128) >> 8));
	}

	/**
	 * The tolerance applies to red, green and blue separately; alpha is not compared.
	 */
	static boolean near(int want, int got, int tol) {
		return Math.abs(Color.red(got) - Color.red(want)) <= tol && Math.abs(Color.green(got) - Color.green(want)) <= tol
				&& Math.abs(Color.blue(got) - Color.blue(want)) <= tol;
	}

	/** Index of the frame whose colour the pixel shows, or -1. */
	static int frameOf(int pixel, int tol) {
		// Rows are tried in order, and the first one within tolerance wins.
		for (int k = 0; k < YUV.length; k++) {
			if (near(expected(k), pixel, tol)) {
				return k;
			}
		}
		return -1;
	}

	/** Like frameOf, for a pixel darkened by the collage's gradient frame. */
	static int shadedFrameOf(int pixel) {
		for (int k = 0; k < YUV.length; k++) {
			int e = expected(k);
			// s is the pixel's brightness as a share of the expected colour's; the +1 keeps a
			// black expected colour from dividing by zero. An expected grey of 214 against a pixel
			// of 107, 107, 107 gives s of about 0.499, scaled to 106 per channel, which matches.
			float s = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / (float) (Color.red(e) + Color.green(e) + Color.blue(e) + 1);
			// Pixels darker than a fifth of the expected colour are not matched, so heavily shaded
			// areas don't count as any frame.
			if (s > 0.2f && near(Color.rgb((int) (Color.red(e) * s), (int) (Color.green(e) * s), (int) (Color.blue(e) * s)), pixel, 16)) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Runs main-looper work due within 100 ms of fake time, sleeps ms of real time so background
	 * threads advance, then runs what they posted; settle(0) still idles twice.
	 */
	static void settle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Idles until the condition holds or about 10 s pass. */
	static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		// Up to 100 rounds of settle(100); the condition is checked once more after the loop, so a
		// timeout fails with an assertion.
		for (int i = 0; i < 100 && !cond.call(); i++) {
			settle(100);
		}
		assertTrue(cond.call());
	}

	static List<File> jpegs() {
		List<File> list = new ArrayList<File>();
		// A missing folder lists as null and yields an empty list; file order is not fixed, so
		// callers match files by colour.
		File[] files = new File(CameraCommon.baseDir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".jpg")) {
					list.add(f);
				}
			}
		}
		return list;
	}

	static Bitmap decode(File f) {
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		assertNotNull(f.getName(), b);
		return b;
	}

	/** Starts the app from the launcher; the preview size gives the frame size. */
	HSCamera launch(Intent intent) throws Exception {
		// The controller is kept for tearDown; the short settle runs posted start-up work before
		// the preview size is read.
		camera = AppStart.launch(intent);
		HSCamera cam = (HSCamera) camera.get();
		settle(100);
		w = cam.controller.previewSize.width;
		h = cam.controller.previewSize.height;
		return cam;
	}

	void feed(HSCamera cam, int k) {
		// Delivers frame k through the shadow camera's preview callback, as the hardware would for
		// each preview frame.
		shadowOf(cam.controller.camera).invokePreviewCallback(nv21(k));
		settle(0);
	}

	/** Holds the shutter while n frames arrive, releases it, and one more frame ends the burst. */
	void shootHeld(HSCamera cam, int n) {
		// BtnSelect1 steps the shutter mode; clicking until it reads 0 relies on the steps
		// reaching mode 0.
		while (CameraCommon.shutterMode != 0) {
			cam.findViewById(R.id.BtnSelect1).performClick();
		}
		// Frames 0 to n - 1 arrive while the button is down.
		touch(cam.mainShutterButton, MotionEvent.ACTION_DOWN);
		for (int k = 0; k < n; k++) {
			feed(cam, k);
		}
		touch(cam.mainShutterButton, MotionEvent.ACTION_UP);
		feed(cam, YUV.length - 1);
	}

	static void touch(View v, int action) {
		// A touch at (5, 5), inside the button, with zero down and event times.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		settle(0);
	}

	/** Opens the viewer the camera screen asked for and waits for every frame to be converted. */
	BurstShotViewer openViewer(HSCamera cam) throws Exception {
		// Robolectric only records the start request, so the test builds the viewer itself from
		// the recorded intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BurstShotViewer.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(BurstShotViewer.class, intent).setup();
		final BurstShotViewer viewer = controller.get();
		waitFor(() -> viewer.gifButton.getVisibility() == View.VISIBLE);
		return viewer;
	}

	@Test
	public void burstFramesAreBrowsedAndSaved() throws Exception {
		HSCamera cam = launch(null);
		shootHeld(cam, N);
		final BurstShotViewer viewer = openViewer(cam);
		// Only the N held frames are buffered; the release frame is not.
		assertEquals(N, CameraCommon.secondaryBuffers.count());
		assertEquals(N, viewer.gallery.getAdapter().getCount());

		viewer.gallery.setSelection(2);
		waitFor(() -> viewer.selectedIndex == 2 && viewer.previousIndex == 2);
		settle(100);
		Bitmap shown = BurstShotViewer.burstBitmap;
		// The shown picture is h wide and w high, the frame turned a quarter turn, so its centre
		// is at (h / 2, w / 2).
		assertEquals(h, shown.getWidth());
		assertEquals(w, shown.getHeight());
		assertTrue(near(expected(2), shown.getPixel(h / 2, w / 2), 2));
		assertSame(shown, ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap());

		viewer.findViewById(R.id.BtnSave).performClick();
		settle(100);
		List<File> saved = jpegs();
		assertEquals(1, saved.size());
		// The saved JPEG gets a tolerance of 10, against 2 for the in-memory bitmap.
		assertTrue(near(expected(2), decode(saved.get(0)).getPixel(h / 2, w / 2), 10));

		viewer.findViewById(R.id.BtnSaveAll).performClick();
		// Save-all adds one file per frame to the one already saved, and the wait also requires
		// saveTask to clear.
		waitFor(() -> jpegs().size() == 1 + N && viewer.saveTask == null);
		boolean[] seen = new boolean[N];
		// The earlier single save is frame 2 again, so every file must map to a held frame and
		// each of the N frames must appear at least once.
		for (File f : jpegs()) {
			Bitmap b = decode(f);
			int k = frameOf(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), 10);
			assertTrue(f.getName(), k >= 0 && k < N);
			seen[k] = true;
		}
		for (int k = 0; k < N; k++) {
			assertTrue("frame " + k + " saved", seen[k]);
		}

		final List<File> before = jpegs();
		viewer.findViewById(R.id.BtnSaveCollage).performClick();
		waitFor(() -> jpegs().size() == before.size() + 1 && viewer.collageTask == null);
		List<File> after = jpegs();
		after.removeAll(before);
		Bitmap page = decode(after.get(0));
		assertEquals(h, page.getWidth());
		assertEquals(w, page.getHeight());
		boolean[] inPage = new boolean[N];
		for (int cell = 0; cell < 9; cell++) {
			// Samples the centre of each cell of a 3 x 3 grid over the page; cell 5 reads (2h/3 +
			// h/6, w/3 + w/6). Cells that match no frame are skipped, since nine cells hold only N
			// frames.
			int k = shadedFrameOf(page.getPixel((cell % 3) * h / 3 + h / 6, (cell / 3) * w / 3 + w / 6));
			if (k >= 0) {
				inPage[k] = true;
			}
		}
		for (int k = 0; k < N; k++) {
			assertTrue("frame " + k + " in collage", inPage[k]);
		}

		viewer.findViewById(R.id.BtnAnimatedGIF).performClick();
		// Only the intent is checked; the GIF screen is not built.
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(GIFCreatorFromBuffer.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void frameNotYetConvertedIsShownAndSavedOnce() throws Exception {
		HSCamera cam = launch(null);
		shootHeld(cam, N);
		final BurstShotViewer viewer = openViewer(cam);
		viewer.gallery.setSelection(2);
		waitFor(() -> viewer.previousIndex == 2);
		settle(100);
		Bitmap shown = BurstShotViewer.burstBitmap;
		// the last frame as before the converter reaches it
		byte[] jpeg = CameraCommon.jpegCache[N - 1];
		// Clearing both caches makes the viewer treat frame N - 1 as not yet converted; its JPEG
		// bytes are kept so they can be restored later.
		CameraCommon.jpegCache[N - 1] = null;
		CameraCommon.thumbCache[N - 1] = null;
		viewer.gallery.setSelection(N - 1);
		waitFor(() -> viewer.previousIndex == N - 1);
		settle(100);
		assertTrue(near(expected(N - 1), BurstShotViewer.burstBitmap.getPixel(h / 2, w / 2), 2));
		// The bitmap shown before still holds frame 2, so showing the unconverted frame used a new
		// bitmap rather than overwriting it.
		assertTrue(near(expected(2), shown.getPixel(h / 2, w / 2), 2));

		// save-all waits for that frame; cancelled, it ends before the next save-all starts
		viewer.findViewById(R.id.BtnSaveAll).performClick();
		waitFor(() -> jpegs().size() == N - 1);
		viewer.progressDialog.cancel();
		while (viewer.saveTask != null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// read as soon as the cancel is handled: where the next save-all resumes
		assertEquals(N - 1, CameraCommon.burstIndex);
		CameraCommon.jpegCache[N - 1] = jpeg;
		viewer.findViewById(R.id.BtnSaveAll).performClick();
		waitFor(() -> viewer.saveTask == null);
		settle(200);
		// N files in total: the resumed save-all writes only the restored frame, not the N - 1
		// already saved.
		assertEquals(N, jpegs().size());
	}

	@Test
	public void autoSaveModesWriteOneJpegPerFrame() throws Exception {
		final HSCamera cam = launch(null);
		cam.findViewById(R.id.BtnAutoSave1).performClick();
		assertEquals(5, CameraCommon.shutterMode);
		touch(cam.mainShutterButton, MotionEvent.ACTION_DOWN);
		touch(cam.mainShutterButton, MotionEvent.ACTION_UP);
		// Mode 5 keeps five frames; the sixth ends the burst.
		for (int k = 0; k < 6; k++) {
			// Feeds rows 0 to 4, then row 0 again as the sixth frame.
			feed(cam, k % 5);
		}
		// The counter reads the saved count over buffer capacity minus one, e.g. 5/9 for a
		// capacity of 10.
		final String done = "5/" + (CameraCommon.primaryBuffers.capacity() - 1);
		waitFor(() -> done.equals(cam.counterText.getText().toString()));
		assertEquals(5, jpegs().size());
		boolean[] seen = new boolean[5];
		for (File f : jpegs()) {
			Bitmap b = decode(f);
			// Auto-saved files keep the frame's orientation, w wide, unlike the viewer's h-wide
			// pictures; an unmatched colour gives -1 and fails on the array index.
			assertEquals(w, b.getWidth());
			seen[frameOf(b.getPixel(w / 2, h / 2), 10)] = true;
			assertTrue(new File(CameraCommon.thumbDir, f.getName()).exists());
		}
		for (int k = 0; k < 5; k++) {
			assertTrue("frame " + k + " saved", seen[k]);
		}
		assertNotNull(cam.thumbnailView.getDrawable());
		// No viewer is started in this auto-save mode.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Mode 6 saves one frame a press.
		cam.findViewById(R.id.BtnAutoSave12).performClick();
		assertEquals(6, CameraCommon.shutterMode);
		final List<File> before = jpegs();
		touch(cam.mainShutterButton, MotionEvent.ACTION_DOWN);
		touch(cam.mainShutterButton, MotionEvent.ACTION_UP);
		feed(cam, 3);
		feed(cam, 1);
		final String one = "1/" + (CameraCommon.primaryBuffers.capacity() - 1);
		waitFor(() -> jpegs().size() == 6 && one.equals(cam.counterText.getText().toString()));
		List<File> after = jpegs();
		after.removeAll(before);
		// The new file is frame 3, the first after the press; frame 1, which follows it, is not
		// saved.
		assertEquals(3, frameOf(decode(after.get(0)).getPixel(w / 2, h / 2), 10));
	}

	@Test
	public void tenShotModeKeepsTenFramesAndReturnsToTheCaller() throws Exception {
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
		// A capture request with an output file, addressed to HSCamera directly, as another app's
		// request would arrive.
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
				.setClass(RuntimeEnvironment.getApplication(), HSCamera.class);
		HSCamera cam = launch(capture);
		while (CameraCommon.shutterMode != 1) {
			cam.findViewById(R.id.BtnSelect1).performClick();
		}
		touch(cam.mainShutterButton, MotionEvent.ACTION_DOWN);
		touch(cam.mainShutterButton, MotionEvent.ACTION_UP);
		// Twelve frames cycle through the five rows; the viewer must end with ten.
		for (int k = 0; k < 12; k++) {
			feed(cam, k % YUV.length);
		}
		final BurstShotViewer viewer = openViewer(cam);
		assertEquals(10, CameraCommon.secondaryBuffers.count());
		assertEquals(10, viewer.gallery.getAdapter().getCount());
		assertEquals("10", viewer.countLabel.getText().toString());

		viewer.gallery.setSelection(7);
		waitFor(() -> viewer.previousIndex == 7);
		settle(100);
		// Frame 7 carries row 7 % 5 = 2.
		assertTrue(near(expected(7 % YUV.length), BurstShotViewer.burstBitmap.getPixel(h / 2, w / 2), 2));
		viewer.findViewById(R.id.BtnShare).performClick();
		assertTrue(viewer.isFinishing());
		assertTrue(CameraCommon.exitRequested);
		// Pausing and resuming the camera screen lets it act on the exit request and finish with a
		// result.
		camera.pause().resume();
		assertTrue(cam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		Bitmap result = decode(out);
		assertEquals(w, result.getWidth());
		// The result file keeps the frame's orientation and is sampled at (w / 2, h / 2).
		assertTrue(near(expected(7 % YUV.length), result.getPixel(w / 2, h / 2), 10));
		// exitRequested is static, so it is cleared here to keep it from reaching later tests.
		CameraCommon.exitRequested = false;
	}

	@Test
	public void viewerWithoutBurstTellsSoAndClosesOnBack() throws Exception {
		HSCamera cam = launch(null);
		// The long click requests the viewer before any burst has been shot.
		cam.gifRewindButton.performLongClick();
		settle(0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(BurstShotViewer.class, intent).setup();
		BurstShotViewer viewer = controller.get();
		// With no frames, the viewer shows a notice dialog over an empty gallery.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(0, viewer.gallery.getAdapter().getCount());
		// Back on the notice closes the viewer as well.
		notice.onBackPressed();
		settle(0);
		assertTrue(viewer.isFinishing());
	}
}
