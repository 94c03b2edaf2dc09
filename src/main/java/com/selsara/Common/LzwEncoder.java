package com.selsara.Common;

import java.io.IOException;
import java.io.OutputStream;

////////////////////////////////////////////////////////////////////////////////
//            Gif Encoder                              //
////////////////////////////////////////////////////////////////////////////////

class LzwEncoder {

	private int width; // image size
	private int height;
	private byte[] pixels; // GIF image data
	private int initialBits;

	int maxBits=12; // max # bits/code
	int maxTableSize=(1 << 12); // maximum code + 1
	int[] hashTable = new int[5003]; // hash table of (prefix, pixel) keys
	int[] codeTable = new int[5003];
	int hashSize = 5003; // 80% occupancy
	int freeCode = 0; // first unused code value
	int initCodeSize;
	int clearCode;
	int endCode;
	boolean clearPending = false;
	int accumulator = 0;
	int bitCount = 0;
	int codeSize; // current number of bits per code
	int maxCode; // largest code for the current code size

	int[] bitMasks = new int[] { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF,
			0x3FFF, 0x7FFF, 0xFFFF };
	byte[] byteBuffer = new byte[256];
	int bufferCount;

	LzwEncoder(int width, int height, byte[] pixels, int color_depth) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		// The GIF minimum code size is at least 2, so 1-bit images still use 2.
		initialBits = Math.max(2, color_depth);
	}

	// Add a character to the end of the current packet, and if it is 254
	// characters, flush the packet to the stream.
	void writeByte(byte c, OutputStream outs) throws IOException {
		// Packets are flushed at 254 bytes. A GIF data sub-block holds at most 255 bytes after its
		// length byte.
		byteBuffer[bufferCount++] = c;
		if (bufferCount >= 254)
			flushBuffer(outs);
	}

	/**
	 * Called when the table is full. The clear code is written at the current width, and
	 * clearPending makes output() drop back to the initial width after that write.
	 */
	void flushClear(OutputStream outs) throws IOException {
		clearHashTable(hashSize);
		freeCode = clearCode + 2;
		clearPending = true;
		output(clearCode, outs);
	}

	// reset code table
	void clearHashTable(int hsize) {
		for (int i = 0; i < hsize; ++i)
			hashTable[i] = -1;
	}

	void encode(int init_bits, OutputStream outs) throws IOException {
		int fcode;
		int c;
		int ent;
		int disp;
		int hsize_reg;
		int hshift;

		// Set up the globals: initCodeSize - initial bits to encode
		initCodeSize = init_bits;

		// Set up the necessary values
		clearPending = false;
		codeSize = initCodeSize;
		maxCode = maxCodeFor(codeSize);

		// Example: init_bits 9 for 8-bit pixels gives clearCode 256, endCode 257 and first free
		// code 258.
		clearCode = 1 << (init_bits - 1);
		endCode = clearCode + 1;
		freeCode = clearCode + 2;

		bufferCount = 0; // clear packet

		ent = readPixel();

		// For hashSize 5003, the loop doubles four times before reaching 65536, so hshift is 4. (c
		// << 4) ^ ent then stays below 4096, inside the table.
		hshift = 0;
		for (fcode = hashSize; fcode < 65536; fcode *= 2)
			++hshift;
		hshift = 8 - hshift; // set hash code range size

		hsize_reg = hashSize;
		clearHashTable(hsize_reg); // clear hash table

		output(clearCode, outs);

		outer_loop: while ((c = readPixel()) != -1) {
			// Packs pixel and prefix code into one key. This is unique because prefix codes stay
			// below 4096.
			fcode = (c << maxBits) + ent;
			int i = (c << hshift) ^ ent; // xor hashing

			if (hashTable[i] == fcode) {
				ent = codeTable[i];
				continue;
			}
			else if (hashTable[i] >= 0) // non-empty slot
			{
				// Probes backward with a step of hsize - i and wraps around. A step of 1 is used
				// when i is 0.
				disp = hsize_reg - i; // secondary hash
				if (i == 0)
					disp = 1;
				do {
					if ((i -= disp) < 0)
						i += hsize_reg;

					if (hashTable[i] == fcode) {
						ent = codeTable[i];
						continue outer_loop;
					}
				} while (hashTable[i] >= 0);
			}
			// String not found: emit the prefix code and start a new string with c, adding the
			// entry only while codes remain.
			output(ent, outs);
			ent = c;
			if (freeCode < maxTableSize) {
				codeTable[i] = freeCode++; // code -> hashtable
				hashTable[i] = fcode;
			}
			else
				flushClear(outs);
		}

		// Put out the final code.
		output(ent, outs);
		output(endCode, outs);

	}

	/**
	 * Writes the minimum code size byte, the LZW packets, and the zero-length block that ends the
	 * image data. Codes start one bit wider than the minimum size.
	 */
	void encodeAll(OutputStream os) throws IOException {
		os.write(initialBits);

		remainingPixels = width * height;
		pixelIndex = 0;

		// Our main process to encode the image data.
		encode(initialBits + 1, os);

		// Send terminal byte.
		os.write(0);
	}

	// Flush this packet if it has bytes.
	void flushBuffer(OutputStream outs) throws IOException {
		if (bufferCount > 0) {
			outs.write(bufferCount);
			outs.write(byteBuffer, 0, bufferCount);
			bufferCount = 0;
		}
	}

	final int maxCodeFor(int n_bits) {
		return (1 << n_bits) - 1;
	}

	private int remainingPixels;
	private int pixelIndex;

	private int readPixel() {
		if (remainingPixels == 0)
			return -1;
		--remainingPixels;
		byte pix = pixels[pixelIndex++];
		return (int) pix & 0xff;
	}

	// Output the given code.
	// The code is placed LSB first into the bit accumulator above the bits
	// already held; every full byte is written to the packet. The code size
	// grows as the table fills, and on the end code the remaining bits and
	// the packet are flushed.
	void output(int code, OutputStream outs) throws IOException {
		// Keeps only the bits not yet written before adding the new code above them.
		accumulator &= bitMasks[bitCount];

		if (bitCount > 0)
			accumulator |= (code << bitCount);
		else
			accumulator = code;

		bitCount += codeSize;

		while (bitCount >= 8) {
			writeByte((byte) (accumulator & 0xff), outs);
			accumulator >>= 8;
			bitCount -= 8;
		}

		// The width grows after the code that used the last value at the current width. At 12 bits
		// maxCode becomes 4096, so the width stops at 12 and the table clears first.
		if (freeCode > maxCode || clearPending) {
			if (clearPending) {
				maxCode = maxCodeFor(codeSize = initCodeSize);
				clearPending = false;
			}
			else {
				++codeSize;
				if (codeSize == maxBits)
					maxCode = maxTableSize;
				else
					maxCode = maxCodeFor(codeSize);
			}
		}

		// The leftover bits go out as a final, partly filled byte.
		if (code == endCode) { // At EOF, write the rest of the buffer.
			while (bitCount > 0) {
				writeByte((byte) (accumulator & 0xff), outs);
				accumulator >>= 8;
				bitCount -= 8;
			}
			flushBuffer(outs);
		}
	}
}
