/*
 * Robolectric tests of the two GIF creators. Burst frames reach them either through the camera
 * screen's preview callback or by being pushed straight into the shared frame caches, and saved
 * JPEGs reach them through burstFiles. Each test then drives the creator's controls and decodes
 * the written file with a small GIF89a reader of its own. Frame k is a flat NV21 image whose RGB
 * value colour(k) predicts, and assertFrames maps each decoded frame's centre pixel back to its k.
 * Everything runs on CameraCommon statics, so setUp resets them and points baseDir at a temporary
 * folder before any screen starts.
 */
package com.pelratra.cameraspeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GifTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every screen a test starts is kept here so tearDown can end its lifecycle, which JUnit runs
	 * even after a failed assertion.
	 */
	List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	CameraCommon settings;

	@Before
	public void setUp() throws Exception {
		// CameraCommon state is static and outlives each test, so destroyAll and the exitRequested
		// reset come before the instance used as settings is fetched. baseDir then points at a
		// fresh temporary folder, so gifs() sees only files this test wrote.
		CameraCommon.getInstance(RuntimeEnvironment.getApplication()).destroyAll();
		CameraCommon.exitRequested = false;
		settings = CameraCommon.getInstance(RuntimeEnvironment.getApplication());
		CameraCommon.baseDir = tmp.newFolder("CozyCamera").getAbsolutePath();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			c.pause().stop().destroy();
		}
	}

	// ---- frames ----

	/** Y, U, V of buffered frame k: ten clearly different colours. */
	static int[] yuv(int k) {
		// Y rises by 15 per frame, from 60 to 195, while U and V each take 78, 128 or 178 from k
		// modulo 3 and k / 3 modulo 3. For k = 4 that gives Y 120, U 128 and V 128, a plain grey.
		return new int[] { 60 + 15 * k, 128 + (k % 3 - 1) * 50, 128 + ((k / 3) % 3 - 1) * 50 };
	}

	static int clip(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** The colour the app's converter gives for frame k. */
	static int colour(int k) {
		int[] f = yuv(k);
		// Integer YUV-to-RGB conversion with 8-bit fixed-point coefficients, rounded by adding 128
		// before the shift. For frame 4, c = (120 − 16) × 298 = 30992 and d = e = 0, so each
		// channel is (30992 + 128) >> 8 = 121.
		int c = (f[0] - 16) * 298, d = f[1] - 128, e = f[2] - 128;
		return Color.rgb(clip((c + 409 * e + 128) >> 8), clip((c - 100 * d - 208 * e + 128) >> 8), clip((c + 516 * d + 128) >> 8));
	}

	/**
	 * True only when red, green and blue each differ by at most tol; alpha is ignored.
	 */
	static boolean near(int want, int got, int tol) {
		return Math.abs(Color.red(got) - Color.red(want)) <= tol && Math.abs(Color.green(got) - Color.green(want)) <= tol
				&& Math.abs(Color.blue(got) - Color.blue(want)) <= tol;
	}

	/** Fills the frame caches as a finished burst does and converts them as the camera does. */
	void burst(int n, int w, int h) {
		// Set first so the size matches the w × h of the frames written below.
		settings.pictureSize = Camera.open().new Size(w, h);
		// The ring is reset, then each frame is written into the slot nextSlot() returns and
		// pushed; the filled primary ring is then drained into the secondary one.
		CameraCommon.primaryBuffers.reset();
		for (int k = 0; k < n; k++) {
			CameraCommon.frameCache[CameraCommon.primaryBuffers.nextSlot()] = nv21(k, w, h);
			CameraCommon.primaryBuffers.push();
		}
		CameraCommon.secondaryBuffers.drainFrom(CameraCommon.primaryBuffers);
		settings.startConverterThread();
		// run() is invoked directly, on the test thread, before the converted count is checked; n
		// frames in must give n converted frames.
		settings.converterThread.run();
		assertEquals(n, CameraCommon.convertedFrameCount);
	}

	static byte[] nv21(int k, int w, int h) {
		// Colours repeat every ten frames (k % 10), matching the ten that the checks can tell
		// apart.
		int[] c = yuv(k % 10);
		// NV21 layout: w × h luma bytes, then w × h / 2 bytes of interleaved chroma with V before
		// U. A 64 × 48 frame is 4608 bytes.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) c[0]);
		for (int i = w * h; i < f.length; i += 2) {
			f[i] = (byte) c[2];
			f[i + 1] = (byte) c[1];
		}
		return f;
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down at time t and an up 50 ms later at the same point, so the view sees one short,
		// complete tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Shoots n frames in GIF mode on the launcher's camera and returns the intent it opens. */
	Intent shootGif(int n) throws Exception {
		ActivityController<? extends Activity> c = AppStart.launch(null);
		controllers.add(c);
		HSCamera camera = (HSCamera) c.get();
		// The burst options this test depends on are set directly in the statics, with centerHd
		// off. settle then lets the launched screen finish starting before the shutter is tapped.
		CameraCommon.shutterMode = 7;
		CameraCommon.centerHd = false;
		settle(50);
		Camera device = camera.controller.camera;
		tap(camera.mainShutterButton);
		settle(0);
		// frames of the size the app decodes them at
		Camera.Size size = settings.pictureSize;
		// Each frame goes through the camera's preview callback and is followed by 150 ms of
		// main-looper time.
		for (int k = 0; k < n; k++) {
			shadowOf(device).invokePreviewCallback(nv21(k, size.width, size.height));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		}
		tap(camera.mainShutterButton);
		// One more frame arrives after the stopping tap. The count check below requires exactly n
		// converted frames, so this frame is not among them.
		shadowOf(device).invokePreviewCallback(nv21(0, size.width, size.height));
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		assertEquals(n, CameraCommon.convertedFrameCount);
		// getNextStartedActivity also removes the intent from the shadow's queue, unlike the peek
		// used in the wait above.
		return shadowOf(camera).getNextStartedActivity();
	}

	GIFCreatorFromBuffer openBuffer(Intent intent) {
		ActivityController<GIFCreatorFromBuffer> c = Robolectric.buildActivity(GIFCreatorFromBuffer.class, intent).setup();
		controllers.add(c);
		return c.get();
	}

	static void settle(long ms) {
		// Main-looper time is advanced by 50 ms before and after a real sleep of ms, so both
		// posted main-thread work and real background threads get to run; settle(0) only advances
		// the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		// Polls up to 300 times, each round giving 100 ms of looper time and 50 ms of real sleep.
		// It then asserts the condition, so a timeout fails the test instead of passing silently.
		for (int i = 0; i < 300 && !cond.call(); i++) {
			settle(50);
		}
		assertTrue(cond.call());
	}

	static File[] gifs() {
		// Sorted by name; the tests take gifs()[0] and gifs()[1] as the first and second saved
		// file.
		File[] files = new File(CameraCommon.baseDir).listFiles((d, name) -> name.endsWith(".gif"));
		Arrays.sort(files);
		return files;
	}

	static String label(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Long-presses a frame in the strip and picks start (true) or end in the popup. */
	static void markFrame(AdapterView<?> gallery, int position, View[] popupButtons, boolean start, Runnable buttons) {
		// The listener is called directly with a null view. buttons runs only afterwards, so
		// popupButtons is filled from the screen's fields after the long press.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, position, position);
		buttons.run();
		(start ? popupButtons[0] : popupButtons[1]).performClick();
		settle(0);
	}

	// ---- a small GIF reader ----

	static class Gif {
		/**
		 * frames are full-size ARGB arrays and delays are in the GIF's hundredths of a second.
		 * loops stays -1 unless a NETSCAPE2.0 extension is read.
		 */
		int width, height;
		List<int[]> frames = new ArrayList<int[]>();
		List<Integer> delays = new ArrayList<Integer>();
		int loops = -1;

		/** Colour at the centre of frame i. */
		int centre(int i) {
			// Row-major index: for 64 × 48 it is 24 × 64 + 32 = 1568.
			return frames.get(i)[(height / 2) * width + width / 2];
		}
	}

	static Gif read(File file) throws Exception {
		byte[] b = Files.readAllBytes(file.toPath());
		// Only the GIF89a signature is accepted; bytes 6 to 9 hold the little-endian logical
		// screen width and height.
		assertEquals("GIF89a", new String(b, 0, 6, "US-ASCII"));
		Gif gif = new Gif();
		gif.width = (b[6] & 0xff) | (b[7] & 0xff) << 8;
		gif.height = (b[8] & 0xff) | (b[9] & 0xff) << 8;
		int p = 13;
		int[] global = null;
		// p starts at 13, past the 6-byte signature and the 7-byte screen descriptor. Bit 7 of the
		// packed byte flags a global colour table of 2 << (bits 0–2) entries of three bytes each,
		// so bits 0–2 = 7 means 256 entries and 768 bytes skipped.
		if ((b[10] & 0x80) != 0) {
			global = table(b, p, 2 << (b[10] & 7));
			p += 3 * (2 << (b[10] & 7));
		}
		// The last graphic-control delay is kept and applied to every following image until
		// another one replaces it.
		int delay = 0;
		while (true) {
			int kind = b[p++] & 0xff;
			// 0x3b is the trailer and 0x21 starts an extension; any other byte must be an image
			// descriptor.
			if (kind == 0x3b) {
				break;
			} else if (kind == 0x21) {
				int label = b[p++] & 0xff;
				if (label == 0xf9) {
					// p is at the block-size byte, so the delay sits at p + 2 and p + 3, after the
					// packed byte.
					delay = (b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8;
				} else if (label == 0xff && new String(b, p + 1, 11, "US-ASCII").equals("NETSCAPE2.0")) {
					// After the 11-byte application name come a sub-block size and an id byte, so
					// the little-endian loop count is at p + 14 and p + 15; 0 means loop forever.
					gif.loops = (b[p + 14] & 0xff) | (b[p + 15] & 0xff) << 8;
				}
				// Skips every sub-block, starting with the one p points to, up to the zero-length
				// terminator that p++ then steps over.
				while (b[p] != 0) {
					p += (b[p] & 0xff) + 1;
				}
				p++;
			} else {
				assertEquals(0x2c, kind);
				// Descriptor bytes 0 to 3 are the left and top offsets and are skipped. Every
				// frame must cover the whole screen, which lets the decoded indices map one to one
				// onto a w × h image.
				int w = (b[p + 4] & 0xff) | (b[p + 5] & 0xff) << 8, h = (b[p + 6] & 0xff) | (b[p + 7] & 0xff) << 8;
				assertEquals(gif.width, w);
				assertEquals(gif.height, h);
				int packed = b[p + 8] & 0xff;
				p += 9;
				int[] colours = global;
				// A local colour table, when flagged, replaces the global one for this image only.
				if ((packed & 0x80) != 0) {
					colours = table(b, p, 2 << (packed & 7));
					p += 3 * (2 << (packed & 7));
				}
				int minCode = b[p++];
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				// Image data comes as size-prefixed sub-blocks, joined here into one stream before
				// decoding.
				while (b[p] != 0) {
					data.write(b, p + 1, b[p] & 0xff);
					p += (b[p] & 0xff) + 1;
				}
				p++;
				int[] index = lzw(data.toByteArray(), minCode, w * h);
				int[] argb = new int[w * h];
				for (int i = 0; i < argb.length; i++) {
					argb[i] = colours[index[i]];
				}
				gif.frames.add(argb);
				gif.delays.add(delay);
			}
		}
		return gif;
	}

	/**
	 * Reads n RGB triples starting at p into opaque colours.
	 */
	static int[] table(byte[] b, int p, int n) {
		int[] t = new int[n];
		for (int i = 0; i < n; i++) {
			t[i] = Color.rgb(b[p + 3 * i] & 0xff, b[p + 3 * i + 1] & 0xff, b[p + 3 * i + 2] & 0xff);
		}
		return t;
	}

	static int[] lzw(byte[] data, int minCode, int n) {
		// clear is the clear code and clear + 1 the end code; codes start minCode + 1 bits wide.
		// Each dictionary entry holds the sequence of indices its code stands for.
		int clear = 1 << minCode, size = minCode + 1, prev = -1, out = 0;
		List<int[]> dict = new ArrayList<int[]>();
		int[] pixels = new int[n];
		// Codes are packed least-significant bit first, and the loop stops when fewer than size
		// bits remain.
		for (int pos = 0; pos + size <= data.length * 8;) {
			int code = 0;
			for (int i = 0; i < size; i++, pos++) {
				code |= ((data[pos >> 3] >> (pos & 7)) & 1) << i;
			}
			// The dictionary is rebuilt on a clear code, and also before the first code if the
			// stream does not begin with one. For minCode 8 it holds 258 entries: the 256 single
			// indices plus clear and end.
			if (code == clear || dict.isEmpty()) {
				dict.clear();
				for (int i = 0; i < clear + 2; i++) {
					dict.add(new int[] { i });
				}
				size = minCode + 1;
				prev = -1;
				if (code == clear) {
					continue;
				}
			}
			if (code == clear + 1) {
				break;
			}
			// A code equal to the next free slot is the case where the sequence is the previous
			// entry plus that entry's own first index.
			int[] entry = code < dict.size() ? dict.get(code) : append(dict.get(prev), dict.get(prev)[0]);
			for (int v : entry) {
				pixels[out++] = v;
			}
			// After the first code since a reset, each code adds the previous entry plus the first
			// index of the current one, up to the 4096-entry limit.
			if (prev >= 0 && dict.size() < 4096) {
				dict.add(append(dict.get(prev), entry[0]));
			}
			prev = code;
			// The code width grows by one bit when the dictionary fills the current range, for
			// example from 9 to 10 bits at 512 entries, but never past 12.
			if (dict.size() == (1 << size) && size < 12) {
				size++;
			}
		}
		// The decoded index count must equal w × h exactly.
		assertEquals(n, out);
		return pixels;
	}

	static int[] append(int[] a, int v) {
		int[] r = Arrays.copyOf(a, a.length + 1);
		r[a.length] = v;
		return r;
	}

	/**
	 * Each delay must equal delayMs / 10 in GIF units, so 50 ms gives 5. Each centre pixel is
	 * matched within 6 per channel against the ten frame colours, with the last match winning and
	 * -1 meaning none. The GIF must also loop forever.
	 */
	static void assertFrames(Gif gif, int delayMs, int... expected) {
		assertEquals(expected.length, gif.frames.size());
		int[] got = new int[gif.frames.size()];
		for (int i = 0; i < got.length; i++) {
			assertEquals(delayMs / 10, (int) gif.delays.get(i));
			got[i] = -1;
			for (int k = 0; k < 10; k++) {
				if (near(colour(k), gif.centre(i), 6)) {
					got[i] = k;
				}
			}
		}
		assertArrayEquals(expected, got);
		assertEquals(0, gif.loops);
	}

	// ---- tests ----

	@Test
	public void bufferedFramesAreSavedAsChosenOnScreen() throws Exception {
		Intent opened = shootGif(10);
		assertEquals(GIFCreatorFromBuffer.class.getName(), opened.getComponent().getClassName());
		final GIFCreatorFromBuffer gif = openBuffer(opened);
		// Ten buffered frames show as ten gallery items, and the default delay reads 100 ms.
		assertEquals(10, gif.gallery.getAdapter().getCount());
		assertEquals("100 ms", label(gif.delayLabel));

		// preview plays the frames and stops on the button
		gif.previewButton.performClick();
		assertEquals(View.GONE, gif.galleryLayout.getVisibility());
		waitFor(() -> gif.previewThread.running && GIFCreatorFromBuffer.previewBitmap != null); // a stop before run() is lost
		// The preview bitmap's pixel at (80, 60) must match one of frames 0 to 8 within 4 per
		// channel.
		int shown = GIFCreatorFromBuffer.previewBitmap.getPixel(80, 60);
		boolean known = false;
		for (int k = 0; k < 9; k++) {
			known |= near(colour(k), shown, 4);
		}
		assertTrue(known);
		gif.previewButton.performClick();
		// A second click stops the preview and shows the long-click hint toast.
		assertEquals(ShadowToast.getTextOfLatestToast(), gif.getString(R.string.strUseLongClick));
		waitFor(() -> gif.galleryLayout.getVisibility() == View.VISIBLE); // the preview thread's message 7
		assertEquals(gif.getString(R.string.strPreview), label(gif.previewButton));

		// frames 2..8, every second one, 50 ms, reverse
		((SeekBar) gif.findViewById(R.id.seekDelay)).setProgress(4);
		((SeekBar) gif.findViewById(R.id.seekSkipFrames)).setProgress(1);
		// The labels show the delay as (progress + 1) × 10 ms: 4 gives 50 ms here, and 19 gives
		// 200 ms in the next test. Skip 1 keeps every second frame.
		assertEquals("50 ms", label(gif.delayLabel));
		assertEquals("1 frame(s)", label(gif.skipFramesLabel));
		final View[] popup = new View[2];
		Runnable buttons = () -> {
			popup[0] = gif.startButton;
			popup[1] = gif.endButton;
		};
		// End is marked before start. After both marks the long-press index is back to -1 and the
		// popup is closed.
		markFrame(gif.gallery, 8, popup, false, buttons);
		markFrame(gif.gallery, 2, popup, true, buttons);
		assertEquals(2, gif.startIndex);
		assertEquals(8, gif.endIndex);
		assertEquals(-1, gif.longPressIndex);
		assertFalse(gif.startEndPopup.isShowing());
		gif.directionButton.performClick();

		gif.saveButton.performClick();
		// The countdown starts at the number of frames to write: 2, 4, 6 and 8 make four.
		assertEquals("4", label(gif.countDownLabel));
		waitFor(() -> gifs().length == 1 && !gif.saveThread.isAlive());
		settle(0);
		assertEquals(View.GONE, gif.countDownLabel.getVisibility());
		File first = gifs()[0];
		// Reverse order with skip 1 from 2 to 8 gives frames 8, 6, 4 and 2, each at 5 hundredths.
		assertFrames(read(first), 50, 8, 6, 4, 2);
		// The finished dialog names the file, and the first broadcast asks the media scanner to
		// index its path.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(done).getMessage().toString().contains(first.getName()));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(first.getAbsolutePath(), scan.getData().getPath());

		// forward includes the end frame; an end before the start moves the start along
		gif.directionButton.performClick();
		((SeekBar) gif.findViewById(R.id.seekSkipFrames)).setProgress(0);
		markFrame(gif.gallery, 1, popup, false, buttons);
		assertEquals(1, gif.startIndex);
		// Frame 6 becomes the end, so the forward save runs from 1 to 6 and keeps every frame.
		markFrame(gif.gallery, 6, popup, false, buttons);
		gif.saveButton.performClick();
		waitFor(() -> gifs().length == 2 && !gif.saveThread.isAlive());
		assertFrames(read(gifs()[1]), 50, 1, 2, 3, 4, 5, 6);
	}

	@Test
	public void savedPicturesBecomeAGif() throws Exception {
		List<String> names = new ArrayList<String>();
		// Five 64 × 48 JPEGs in the colours of frames 0, 2, 4, 6 and 8, written at quality 100.
		for (int k = 0; k < 5; k++) {
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(colour(k * 2));
			String name = "CM000000-00000" + k + ".jpg";
			FileOutputStream os = new FileOutputStream(new File(CameraCommon.baseDir, name));
			b.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			names.add(name);
		}
		// The creator reads burstFiles; loading is over once progressDialog is null, and the end
		// defaults to the last file.
		settings.burstFiles = new ArrayList<String>(names);
		ActivityController<GIFCreatorFromFiles> c = Robolectric.buildActivity(GIFCreatorFromFiles.class).setup();
		controllers.add(c);
		final GIFCreatorFromFiles gif = c.get();
		waitFor(() -> gif.progressDialog == null);
		assertEquals(5, gif.gallery.getAdapter().getCount());
		assertEquals(4, gif.endIndex);

		// rotated, 200 ms, forward then the default end; then reverse from frame 1
		gif.btnRotate.performClick();
		waitFor(() -> gif.progressDialog == null);
		// Rotating makes the thumbnails 48 wide, and the saved GIF comes out 48 × 64.
		assertEquals(48, CameraCommon.thumbCache[0].getWidth());
		((SeekBar) gif.findViewById(R.id.seekDelay)).setProgress(19);
		// Progress 19 is 200 ms, i.e. 20 hundredths per frame.
		assertEquals("200 ms", label(gif.txtDelay));
		gif.saveButton.performClick();
		waitFor(() -> gifs().length == 1 && !gif.saveThread.isAlive());
		Gif saved = read(gifs()[0]);
		assertEquals(48, saved.width);
		assertEquals(64, saved.height);
		assertFrames(saved, 200, 0, 2, 4, 6, 8);

		final View[] popup = new View[2];
		Runnable buttons = () -> {
			popup[0] = gif.btnStart;
			popup[1] = gif.btnEnd;
		};
		// Start moves to file 1 and direction 1 reverses the order, so files 4 down to 1 give
		// colours 8, 6, 4 and 2.
		markFrame(gif.gallery, 1, popup, true, buttons);
		gif.btnDirection.performClick();
		assertEquals(1, gif.direction);
		gif.saveButton.performClick();
		waitFor(() -> gifs().length == 2 && !gif.saveThread.isAlive());
		assertFrames(read(gifs()[1]), 200, 8, 6, 4, 2);
	}

	@Test
	public void savingWithTheFolderGoneSaysSoAndHidesTheProgress() throws Exception {
		File dir = new File(CameraCommon.baseDir), jpeg = new File(dir, "CM000000-000000.jpg");
		FileOutputStream os = new FileOutputStream(jpeg);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.close();
		settings.burstFiles = new ArrayList<String>(Arrays.asList(jpeg.getName()));
		ActivityController<GIFCreatorFromFiles> c = Robolectric.buildActivity(GIFCreatorFromFiles.class).setup();
		controllers.add(c);
		final GIFCreatorFromFiles files = c.get();
		waitFor(() -> files.progressDialog == null);
		// storage removed
		assertTrue(jpeg.delete() && dir.delete());
		// With the folder deleted the save fails. The test waits for both the save thread and the
		// progress dialog to end, then expects the countdown hidden and the save-error toast.
		files.saveButton.performClick();
		waitFor(() -> !files.saveThread.isAlive() && files.progressDialog == null);
		assertEquals(View.GONE, files.labelCountDown.getVisibility());
		assertEquals(files.getString(R.string.strErrSave), ShadowToast.getTextOfLatestToast());

		// The folder is still gone, so the buffered save fails too, and it reports the same way:
		// two toasts in all.
		burst(3, 64, 48);
		final GIFCreatorFromBuffer buffer = openBuffer(new Intent(RuntimeEnvironment.getApplication(), GIFCreatorFromBuffer.class));
		buffer.saveButton.performClick();
		waitFor(() -> !buffer.saveThread.isAlive() && buffer.progressDialog == null);
		assertEquals(View.GONE, buffer.countDownLabel.getVisibility());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void cancellingASaveKeepsAShorterGif() throws Exception {
		// 30 frames at 640 × 480 make the save long enough to cancel after the first frame is
		// written.
		burst(30, 640, 480);
		final GIFCreatorFromBuffer gif = openBuffer(new Intent(RuntimeEnvironment.getApplication(), GIFCreatorFromBuffer.class));
		gif.saveButton.performClick();
		waitFor(() -> gif.savedCount >= 1);
		// Cancelling the progress dialog stops the save early. The file still holds between 1 and
		// 29 frames, frame i in colour i % 10 and in order, and the completion dialog is shown.
		gif.progressDialog.cancel();
		settle(0);
		waitFor(() -> !gif.saveThread.isAlive());
		settle(0);
		Gif saved = read(gifs()[0]);
		assertTrue(saved.frames.size() >= 1 && saved.frames.size() < 30);
		for (int i = 0; i < saved.frames.size(); i++) {
			assertTrue(near(colour(i % 10), saved.centre(i), 6));
		}
		assertEquals(View.GONE, gif.countDownLabel.getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
