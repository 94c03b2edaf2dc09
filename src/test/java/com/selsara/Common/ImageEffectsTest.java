package com.selsara.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The effect presets as FreezeViewer applies them: ImageEffects.applyPresetFilter on a copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {
	private static final int W = 48, H = 36;
	private final Context context = RuntimeEnvironment.getApplication();

	// A colour gradient with a white square (sharp edges) and a flat dark band.
	private static Bitmap picture() {
		int[] px = new int[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Channels stay within 0..255 for 48x36: red reaches at most 228 and blue falls to
				// at least 106.
				int c = Color.rgb(40 + x * 4, 60 + y * 4, 200 - x * 2);
				if (x >= 16 && x < 28 && y >= 10 && y < 22) c = Color.WHITE;
				if (y >= 28) c = Color.rgb(30, 40, 50);
				px[y * W + x] = c;
			}
		}
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, W, 0, 0, W, H);
		return b;
	}

	private static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	private static int changed(int[] a, int[] b) {
		int n = 0;
		for (int i = 0; i < a.length; i++) if (a[i] != b[i]) n++;
		return n;
	}

	// Sum of the squared green steps between horizontal neighbours: falls with blur, rises with
	// sharpening.
	private static long variation(int[] px) {
		long v = 0;
		for (int y = 0; y < H; y++) {
			for (int x = 1; x < W; x++) {
				int d = Color.green(px[y * W + x]) - Color.green(px[y * W + x - 1]);
				// |d| is at most 255, so d*d is at most 65025 and fits in an int.
				v += d * d;
			}
		}
		return v;
	}

	private static void assertChannel(String what, int expected, int actual) {
		// ±3 allows for rounding inside the effects.
		assertTrue(what + ": expected " + expected + " got " + actual, Math.abs(expected - actual) <= 3);
	}

	private int[] preset(int n) {
		return pixels(ImageEffects.applyPresetFilter(context, picture(), n, true));
	}

	@Test
	public void everyPresetReturnsAChangedCopyAndUnknownOnesChangeNothing() {
		Bitmap source = picture();
		int[] before = pixels(source);
		// Presets 1 to 85 must each change the copy and leave the source untouched; 0, 86 and -1
		// change nothing.
		for (int n = 1; n <= 85; n++) {
			Bitmap out = ImageEffects.applyPresetFilter(context, source, n, true);
			assertNotNull("preset " + n, out);
			assertNotSame("preset " + n, source, out);
			assertTrue("preset " + n + " left the picture as it was", changed(before, pixels(out)) > 0);
			assertEquals("preset " + n + " touched the source", 0, changed(before, pixels(source)));
		}
		for (int n : new int[] {0, 86, -1}) {
			assertEquals("preset " + n, 0, changed(before, pixels(ImageEffects.applyPresetFilter(context, source, n, true))));
		}
		// Without a copy the caller's own bitmap takes the effect.
		assertTrue(changed(before, pixels(ImageEffects.applyPresetFilter(context, source, 68, false))) > 0);
	}

	@Test
	public void invertGreyAndPixelatePresets() {
		int[] src = pixels(picture()), inverted = preset(68), grey = preset(76), cells = preset(38);
		for (int i = 0; i < src.length; i++) {
			// 38 pixelates in 10-pixel cells: each pixel takes its cell centre's colour.
			int x = i % W, y = i / W;
			// Example: pixel (13,7) takes the colour of (15,5). The clamps keep a partial last
			// cell's centre inside the picture.
			assertEquals(src[Math.min(H - 1, y / 10 * 10 + 5) * W + Math.min(W - 1, x / 10 * 10 + 5)], cells[i]);
			// Only the colour bits flip; alpha stays opaque.
			assertEquals(0xff000000 | (~src[i] & 0xffffff), inverted[i]);
			int r = Color.red(grey[i]);
			assertEquals(r, Color.green(grey[i]));
			assertEquals(r, Color.blue(grey[i]));
			// Truncated luma weights, within ±3.
			assertChannel("luminance", (int) (0.299f * Color.red(src[i]) + 0.587f * Color.green(src[i]) + 0.114f * Color.blue(src[i])), r);
		}
	}

	@Test
	public void blurPresetsSmoothMoreWithTheirRadiusAndSharpenPresetsRaiseEdges() {
		int[] src = pixels(picture());
		// Presets 47, 48 and 49 blur with growing radius, each leaving less variation than the one
		// before.
		long v0 = variation(src), v47 = variation(preset(47)), v48 = variation(preset(48)), v49 = variation(preset(49));
		assertTrue(v0 + " > " + v47 + " > " + v48 + " > " + v49, v0 > v47 && v47 > v48 && v48 > v49);
		int[] s22 = preset(22), s23 = preset(23);
		assertTrue(variation(s22) > v0);
		assertTrue(variation(s23) > v0);
		// The 3x3 kernel sums to 1: inside the flat dark band nothing moves; at the square's edge
		// the dark side darkens.
		assertEquals(src[32 * W + 20], s23[32 * W + 20]);
		// (15,12) is just left of the white square at x 16..27.
		assertTrue(Color.green(s23[12 * W + 15]) < Color.green(src[12 * W + 15]));
		assertEquals(255, Color.alpha(s23[12 * W + 15]));
		// The blur intrinsic refuses a radius over 25; the effect then leaves the picture as it was.
		Bitmap b = picture();
		assertEquals(0, changed(src, pixels(ImageEffects.applyGaussianBlur(context, b, 30f, true))));
	}

	@Test
	public void overlayPresetsBlendTheirPaper() {
		int[] src = pixels(picture());
		// (5,32) lies in the dark band, rgb(30,40,50).
		int i = 32 * W + 5;
		// 81..84 multiply by the paper colour, then lift exposure by 0.1 stop.
		int[] papers = {0xF5EBD7, 0xEAF2E3, 0xE6ECF5, 0xF7E4E6};
		int[][] outs = new int[5][];
		for (int n = 0; n < 4; n++) {
			outs[n] = preset(81 + n);
			// 2^0.1 is about 1.072. Example for red with paper 81: 30*245/255*1.072 is about 30.9,
			// which rounds to 31.
			double lift = Math.pow(2, 0.1);
			assertChannel("red " + (81 + n), (int) Math.round(Color.red(src[i]) * Color.red(papers[n]) / 255.0 * lift), Color.red(outs[n][i]));
			assertChannel("blue " + (81 + n), (int) Math.round(Color.blue(src[i]) * Color.blue(papers[n]) / 255.0 * lift), Color.blue(outs[n][i]));
		}
		// 85 lays the half-transparent paper5 over the picture.
		outs[4] = preset(85);
		// Half transparency averages, rounding up: (242 + 30 + 1) / 2 = 136.
		assertChannel("red 85", (0xF2 + Color.red(src[i]) + 1) / 2, Color.red(outs[4][i]));
		assertChannel("green 85", (0xEE + Color.green(src[i]) + 1) / 2, Color.green(outs[4][i]));
		// Every pair of overlay presets must give a different result.
		for (int a = 0; a < 5; a++)
			for (int b = a + 1; b < 5; b++) assertTrue((81 + a) + " and " + (81 + b), changed(outs[a], outs[b]) > 0);
	}

	@Test
	public void flipsMoveAMarkedPixel() {
		Bitmap b = picture();
		b.setPixel(2, 3, Color.RED);
		Bitmap h = HImageUtils.flipHorizontal(context, b, true);
		Bitmap v = HImageUtils.flipVertical(context, b, true);
		// A horizontal flip maps x to W-1-x (2 to 45); a vertical flip maps y to H-1-y (3 to 32).
		assertEquals(Color.RED, h.getPixel(W - 3, 3));
		assertEquals(Color.RED, v.getPixel(2, H - 4));
		assertEquals(b.getPixel(W - 1, 0), h.getPixel(0, 0));
	}
}
