package com.selsara.Common;

import java.io.IOException;
import java.io.OutputStream;

import android.graphics.Bitmap;

/**
 * Writes an animated GIF89a: each frame gets its own 256-colour palette from ColorQuantizer (the
 * first one is the global table) and LZW image data from LzwEncoder.
 */
public class GifEncoder {

	protected int width;
	protected int height;
	/**
	 * Only values of 0 or more are accepted, and any of them adds the loop extension.
	 */
	protected int repeat = -1; // -1: no loop extension, 0: loop forever
	protected int delay = 0; // 1/100 s
	protected boolean started = false;
	protected OutputStream out;
	protected byte[] pixels; // b, g, r triples
	protected byte[] indexedPixels;
	protected byte[] colorTab;
	protected int colorDepth = 8;
	protected int palSize = 7; // 2^(7+1) = 256 entries
	protected boolean firstFrame = true;
	protected int sample = 10;

	/**
	 * Delay of every following frame in ms, written in hundredths of a second.
	 */
	public void setDelay(int ms) {
		// 250 ms is written as 25 hundredths. Values under 5 ms round to 0.
		delay = Math.round(ms / 10.0f);
	}

	public void setRepeat(int iter) {
		if (iter >= 0) {
			repeat = iter;
		}
	}

	public boolean start(OutputStream os) {
		if (os == null)
			return false;
		boolean ok = true;
		out = os;
		firstFrame = true;
		try {
			// Only the header is written here. The screen descriptor waits for the first frame,
			// which sets the size.
			writeString("GIF89a");
		} catch (IOException e) {
			ok = false;
		}
		return started = ok;
	}

	/**
	 * The first frame sets the picture size; later frames of another size are scaled to it.
	 */
	public boolean addFrame(Bitmap im) {
		if ((im == null) || !started) {
			return false;
		}
		boolean ok = true;
		try {
			if (firstFrame) {
				width = im.getWidth();
				height = im.getHeight();
			}
			getImagePixels(im);
			analyzePixels();
			// The screen descriptor, global palette and loop extension must come before the first
			// image, in this order.
			if (firstFrame) {
				writeLSD();
				writePalette();
				if (repeat >= 0) {
					writeNetscapeExt();
				}
			}
			writeGraphicCtrlExt();
			writeImageDesc();
			// Later frames carry their own palette, which must follow their image descriptor.
			if (!firstFrame) {
				writePalette();
			}
			new LzwEncoder(width, height, indexedPixels, colorDepth).encodeAll(out);
			// This is only cleared after the whole frame is written, so a failed first frame
			// repeats the header blocks.
			firstFrame = false;
		} catch (IOException e) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Writes the trailer and flushes; the caller closes the stream.
	 */
	public boolean finish() {
		if (!started)
			return false;
		boolean ok = true;
		started = false;
		try {
			// 0x3b is the GIF trailer.
			out.write(0x3b);
			out.flush();
		} catch (IOException e) {
			ok = false;
		}
		out = null;
		pixels = null;
		indexedPixels = null;
		colorTab = null;
		firstFrame = true;
		return ok;
	}

	protected void getImagePixels(Bitmap im) {
		Bitmap image = im;
		if (im.getWidth() != width || im.getHeight() != height) {
			// Only the scaled copy is recycled. The caller's bitmap is never recycled here.
			image = Bitmap.createScaledBitmap(im, width, height, true);
		}
		int[] argb = new int[width * height];
		image.getPixels(argb, 0, width, 0, 0, width, height);
		if (image != im) {
			image.recycle();
		}
		pixels = new byte[argb.length * 3];
		int k = 0;
		for (int c : argb) {
			pixels[k++] = (byte) (c & 0xff);
			pixels[k++] = (byte) ((c >> 8) & 0xff);
			pixels[k++] = (byte) ((c >> 16) & 0xff);
		}
	}

	protected void analyzePixels() {
		int len = pixels.length;
		int nPix = len / 3;
		indexedPixels = new byte[nPix];
		ColorQuantizer nq = new ColorQuantizer(pixels, len, sample);
		// The quantizer is built from this frame alone, so each frame has its own palette.
		colorTab = nq.process();
		// The palette comes out as b, g, r; GIF wants r, g, b.
		for (int i = 0; i < colorTab.length; i += 3) {
			byte temp = colorTab[i];
			colorTab[i] = colorTab[i + 2];
			colorTab[i + 2] = temp;
		}
		int k = 0;
		for (int i = 0; i < nPix; i++) {
			int index = nq.searchColor(pixels[k] & 0xff, pixels[k + 1] & 0xff, pixels[k + 2] & 0xff);
			k += 3;
			indexedPixels[i] = (byte) index;
		}
		// The byte triples are dropped once indexed, since only indexedPixels is encoded.
		pixels = null;
	}

	protected void writeGraphicCtrlExt() throws IOException {
		out.write(0x21); // extension introducer
		out.write(0xf9); // graphic control label
		out.write(4); // block size
		out.write(0); // no disposal given, no transparency
		writeShort(delay);
		out.write(0); // transparent colour index
		out.write(0); // block terminator
	}

	protected void writeImageDesc() throws IOException {
		out.write(0x2c); // image separator
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		if (firstFrame) {
			out.write(0); // uses the global table
		} else {
			out.write(0x80 | palSize); // local table follows
		}
	}

	protected void writeLSD() throws IOException {
		writeShort(width);
		writeShort(height);
		out.write(0x80 | 0x70 | palSize); // global table, 8-bit colour resolution
		out.write(0); // background colour index
		out.write(0); // pixel aspect ratio
	}

	protected void writeNetscapeExt() throws IOException {
		out.write(0x21);
		out.write(0xff);
		out.write(11);
		// The application block is 11 bytes. It is followed by a 3-byte sub-block of 1 and the
		// loop count.
		writeString("NETSCAPE" + "2.0");
		out.write(3);
		out.write(1);
		writeShort(repeat);
		out.write(0);
	}

	protected void writePalette() throws IOException {
		out.write(colorTab, 0, colorTab.length);
		// The table is padded to 256 entries, which is the size palSize 7 declares.
		int n = (3 * 256) - colorTab.length;
		for (int i = 0; i < n; i++) {
			out.write(0);
		}
	}

	protected void writeShort(int value) throws IOException {
		// GIF stores 16-bit values little-endian, low byte first.
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	protected void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			// Only the low byte of each char is written, so strings must be ASCII.
			out.write((byte) s.charAt(i));
		}
	}
}
