/*
 * Tests the image routines in HImageUtils. An 8x4 NV21 frame with one solid colour per quadrant is
 * converted under each flip and turn flag. Small marked bitmaps are rotated to check which corner
 * every marked pixel lands in, and whether the input is recycled or kept.
 */
package com.selsara.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HImageUtilsNativeTest {
	// 8x4 NV21 frame: red top-left, green top-right, blue bottom-left, white bottom-right.
	static final int W = 8, H = 4;
	/**
	 * Each row is {Y, U, V} for one quadrant in RGB order; quadrantFrame stores V before U, as
	 * NV21 does.
	 */
	static final int[][] YUV = { {81, 90, 240}, {145, 54, 34}, {41, 240, 110}, {235, 128, 128} };
	static final int[] RGB = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };

	static byte[] quadrantFrame() {
		// 32 luma bytes, then 16 bytes of interleaved V,U pairs, one pair per 2x2 block.
		byte[] f = new byte[W * H * 3 / 2];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int[] c = YUV[(y < H / 2 ? 0 : 2) + (x < W / 2 ? 0 : 1)];
				f[y * W + x] = (byte) c[0];
				// For x=5, y=3 the pair sits at 32 + 1*8 + 4 = 44 (V) and 45 (U).
				f[W * H + (y / 2) * W + (x & ~1)] = (byte) c[2];
				f[W * H + (y / 2) * W + (x & ~1) + 1] = (byte) c[1];
			}
		}
		return f;
	}

	// order is the source quadrant (0 red, 1 green, 2 blue, 3 white) seen at TL, TR, BL, BR
	static void assertQuadrants(Bitmap b, String order, String label) {
		int w = b.getWidth(), h = b.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The position index is 0 TL, 1 TR, 2 BL or 3 BR; the digit at that index picks
				// the expected colour.
				int want = RGB[order.charAt((y < h / 2 ? 0 : 2) + (x < w / 2 ? 0 : 1)) - '0'];
				int got = b.getPixel(x, y);
				assertTrue(label + " at " + x + "," + y + ": " + Integer.toHexString(got),
						Color.alpha(got) == 255
						&& Math.abs(Color.red(got) - Color.red(want)) <= 2
						&& Math.abs(Color.green(got) - Color.green(want)) <= 2
						&& Math.abs(Color.blue(got) - Color.blue(want)) <= 2);
			}
		}
	}

	@Test
	public void convertsQuadrantsForEachFlagAndTurn() {
		assertTrue(HImageUtils.libraryLoaded);
		byte[] frame = quadrantFrame();
		String[] plain = { "0123", "1032", "2301", "3210" };
		// turned right (clockwise): blue comes to the top-left, red to the top-right
		String[] turned = { "2031", "0213", "3120", "1302" };
		for (int i = 0; i < 4; i++) {
			// Bit 0 of i sets the horizontal flip and bit 1 the vertical flip; for example, i=1
			// mirrors left and right, giving "1032".
			boolean h = (i & 1) != 0, v = (i & 2) != 0;
			Bitmap out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			HImageUtils.YUV2RGBHV(out, frame, h, v);
			assertQuadrants(out, plain[i], "HV " + h + "," + v);
			// The turned output is H wide and W tall.
			Bitmap rout = Bitmap.createBitmap(H, W, Bitmap.Config.ARGB_8888);
			HImageUtils.YUV2RGBRHV(rout, frame, h, v);
			assertQuadrants(rout, turned[i], "RHV " + h + "," + v);
		}
	}

	static Bitmap marked(boolean mutable) {
		// 3x2: red at top-left, green at top-right, the rest black
		int[] px = { Color.RED, Color.BLACK, Color.GREEN, Color.BLACK, Color.BLACK, Color.BLACK };
		Bitmap b = Bitmap.createBitmap(px, 3, 2, Bitmap.Config.ARGB_8888);
		// A bitmap made from a pixel array is immutable; copy(..., true) gives a mutable one.
		return mutable ? b.copy(Bitmap.Config.ARGB_8888, true) : b;
	}

	@Test
	public void rotationsMoveMarkedCorners() {
		Bitmap in = marked(false);
		// Clockwise: (x, y) goes to (1 - y, x), so red at (0,0) lands at (1,0) and green at (2,0)
		// at (1,2).
		Bitmap right = HImageUtils.BmpRotateRight(in);
		assertNotSame(in, right);
		assertTrue("input is recycled", in.isRecycled());
		assertEquals(2, right.getWidth());
		assertEquals(3, right.getHeight());
		assertEquals(Color.RED, right.getPixel(1, 0));
		assertEquals(Color.GREEN, right.getPixel(1, 2));

		in = marked(true);
		// Anticlockwise: (x, y) goes to (y, 2 - x), so red lands at (0,2) and green at (0,0).
		Bitmap left = HImageUtils.BmpRotateLeft(in);
		assertTrue(in.isRecycled());
		assertEquals(2, left.getWidth());
		assertEquals(Color.RED, left.getPixel(0, 2));
		assertEquals(Color.GREEN, left.getPixel(0, 0));

		in = marked(false);
		Bitmap out = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		// Writes into a given bitmap and leaves the input alive.
		HImageUtils.ROTATERIGHT(in, out);
		assertFalse(in.isRecycled());
		assertEquals(Color.RED, out.getPixel(1, 0));
		assertEquals(Color.GREEN, out.getPixel(1, 2));
		assertEquals(Color.BLACK, out.getPixel(0, 0));

		// in place, on an immutable bitmap as a decoded JPEG is
		assertFalse(in.isMutable());
		// Turns in place: red at (0,0) goes to (2,1) and green at (2,0) to (0,1).
		HImageUtils.ROTATE180(in);
		assertEquals(Color.RED, in.getPixel(2, 1));
		assertEquals(Color.GREEN, in.getPixel(0, 1));
		assertEquals(Color.BLACK, in.getPixel(0, 0));
	}
}
