/*
 * Builds a 256-colour palette from packed 3-byte pixels by training a line of 256 colour nodes,
 * each holding three components scaled up by 4 bits plus a slot number. process() runs the steps
 * in the order they depend on each other. learn() samples pixels and pulls the nearest node and
 * its index neighbours toward each sample. unbiasNetwork() scales values back to 0..255 and stamps
 * each node's slot. buildIndex() sorts nodes by their middle component and fills indexTable.
 * getColormap() then lists the triples by stamped slot. searchColor() needs buildIndex() to have
 * run first.
 */
package com.selsara.Common;

class ColorQuantizer {

	protected int adaptRate;
	protected int[] indexTable = new int[256];
	protected int[] bias = new int[256];
	protected int[] frequency = new int[256];
	protected int[] radPower = new int[32];
	protected int[][] network;

	public ColorQuantizer(byte[] thepicture, int len, int sample) {
		pixelBytes = thepicture;
		pixelLength = len;
		sampleFactor = sample;
		int i;
		network = new int[256][];
		for (i = 0; i < 256; i++) {
			network[i] = new int[4];
			int[] p = network[i];
			// Starts the nodes as an even grey ramp in the 4-bit-scaled range, e.g. node 255 gets
			// (255<<12)/256 = 4080 = 255<<4; every node starts with the same frequency and zero
			// bias.
			p[0] = p[1] = p[2] = (i << 12) / 256;
			frequency[i] = 256;
			bias[i] = 0;
		}
	}

	public byte[] getColormap() {
		byte[] map = new byte[256 * 3];
		int i, j, index_[] = new int[256];
		// Inverts the sort from buildIndex: element 3 holds the slot a node had before sorting, so
		// the output is in slot order; element 3 is only set by unbiasNetwork, which must run
		// first.
		for (i = 0; i < 256; i++)
			index_[network[i][3]] = i;
		int k = 0;
		for (i = 0; i < 256; i++) {
			j = index_[i];
			map[k++] = (byte) (network[j][0]);
			map[k++] = (byte) (network[j][1]);
			map[k++] = (byte) (network[j][2]);
		}
		return map;
	}

	public void buildIndex() {
		int i, j, smallpos, smallval;
		int previouscol, startpos;
		previouscol = 0;
		startpos = 0;
		// Selection sort on element 1 (the g value), swapping all four elements; each time g
		// changes, indexTable gets entries for the g values passed.
		for (i = 0; i < 256; i++) {
			int[] p = network[i];
			smallpos = i;
			smallval = p[1];
			for (j = i + 1; j < 256; j++) {
				int[] q = network[j];
				if (q[1] < smallval) {
					smallpos = j;
					smallval = q[1];
				}
			}
			int[] q = network[smallpos];
			if (i != smallpos) {
				j = q[0];
				q[0] = p[0];
				p[0] = j;
				j = q[1];
				q[1] = p[1];
				p[1] = j;
				j = q[2];
				q[2] = p[2];
				p[2] = j;
				j = q[3];
				q[3] = p[3];
				p[3] = j;
			}
			if (smallval != previouscol) {
				// Points a g value at the middle of its run, e.g. nodes 10..13 sharing g=50 give
				// indexTable[50] = (10+14)>>1 = 12; skipped g values point at the first node with
				// a larger g.
				indexTable[previouscol] = (startpos + i) >> 1;
				for (j = previouscol + 1; j < smallval; j++) {
					indexTable[j] = i;
				}
				previouscol = smallval;
				startpos = i;
			}
		}
		// Closes the last run against position 255 and sends every higher g value to node 255.
		indexTable[previouscol] = (startpos + 255) >> 1;
		for (j = previouscol + 1; j < 256; j++) {
			indexTable[j] = 255;
		}
	}

	public void learn() {
		int i, j;
		// Images under minPictureBytes (1509 bytes) are sampled at every pixel.
		if (pixelLength < minPictureBytes) {
			sampleFactor = 1;
		}
		// Learning rate decay divisor, e.g. sampleFactor 10 gives 9/3 + 30 = 33.
		adaptRate = (sampleFactor - 1) / 3 + 30;
		byte[] p = pixelBytes;
		int pix = 0;
		int lim = pixelLength;
		int samplepixels = pixelLength / (3 * sampleFactor);
		// About ncycles (100) decay rounds over the run; delta is forced to at least 1 below so
		// the modulo never divides by zero.
		int delta = samplepixels / ncycles;
		int alpha = initAlpha;
		int radius = initRadius;
		// Radius is kept with 6 fractional bits: initRadius 2048 gives rad 32, which exactly fills
		// radPower; rad of 1 or less turns neighbour updates off.
		int rad = radius >> radialBias_shift_;
		if (rad <= 1)
			rad = 0;
		for (i = 0; i < rad; i++) {
			// Falloff by index distance i, scaled by alpha, e.g. rad 32, i 1: 1023*256/1024 = 255,
			// times 1024.
			radPower[i] = (rad * rad - i * i) * radBias / (rad * rad);
			radPower[i] *= alpha;
		}

		int step;
		// A step of 3 times a prime that does not divide the length makes the wrap-around below
		// land on different pixels each pass instead of repeating a short cycle.
		if (pixelLength < minPictureBytes) {
			step = 3;
		} else if ((pixelLength % prime1) != 0) {
			step = 3 * prime1;
		} else {
			if ((pixelLength % prime2) != 0) {
				step = 3 * prime2;
			} else {
				if ((pixelLength % prime3) != 0) {
					step = 3 * prime3;
				} else {
					step = 3 * prime4;
				}
			}
		}

		i = 0;

		while (i < samplepixels) {
			// Byte 0 is treated as b, 1 as g, 2 as r, shifted left 4 to match the node scale.
			int b = (p[pix + 0] & 0xff) << 4;
			int g = (p[pix + 1] & 0xff) << 4;
			int r = (p[pix + 2] & 0xff) << 4;
			j = findWinner(b, g, r);
			alterSingle(alpha, j, b, g, r);
			if (rad != 0)
				alterNeighbors(rad, j, b, g, r); // alter neighbours
			pix += step;
			if (pix >= lim)
				pix -= pixelLength;
			i++;
			if (delta == 0)
				delta = 1;
			// Every delta samples alpha shrinks by 1/adaptRate and radius by 1/30, and the falloff
			// table is rebuilt for the new radius.
			if (i % delta == 0) {
				alpha -= alpha / adaptRate;
				radius -= radius / radDecrementor;
				rad = radius >> radialBias_shift_;
				if (rad <= 1)
					rad = 0;
				for (j = 0; j < rad; j++) {
					radPower[j] = (rad * rad - j * j) * radBias / (rad * rad);
					radPower[j] *= alpha;
				}
			}
		}
	}

	public int searchColor(int b, int g, int r) {
		int i, j, dist, a, bestd;
		int p[];
		int best;
		bestd = 1000; // biggest possible dist is 256*3
		best = -1;
		// Starts at the g value's entry from buildIndex and walks up with i and down with j. A
		// direction stops once its g difference alone reaches the best L1 distance so far, since
		// nodes are sorted by g. The result is the stamped slot (element 3), i.e. the palette
		// position from getColormap.
		i = indexTable[g]; // index on g
		j = i - 1; // start at indexTable[g] and work outwards

		while ((i < 256) || (j >= 0)) {
			if (i < 256) {
				p = network[i];
				dist = p[1] - g; // inx key
				if (dist >= bestd)
					i = 256; // stop iter
				else {
					i++;
					if (dist < 0)
						dist = -dist;
					a = p[0] - b;
					if (a < 0)
						a = -a;
					dist += a;
					if (dist < bestd) {
						a = p[2] - r;
						if (a < 0)
							a = -a;
						dist += a;
						if (dist < bestd) {
							bestd = dist;
							best = p[3];
						}
					}
				}
			}
			if (j >= 0) {
				p = network[j];
				dist = g - p[1]; // inx key - reverse dif
				if (dist >= bestd)
					j = -1; // stop iter
				else {
					j--;
					if (dist < 0)
						dist = -dist;
					a = p[0] - b;
					if (a < 0)
						a = -a;
					dist += a;
					if (dist < bestd) {
						a = p[2] - r;
						if (a < 0)
							a = -a;
						dist += a;
						if (dist < bestd) {
							bestd = dist;
							best = p[3];
						}
					}
				}
			}
		}
		return (best);
	}

	public byte[] process() {
		learn();
		unbiasNetwork();
		buildIndex();
		return getColormap();
	}

	public void unbiasNetwork() {
		int i;
		for (i = 0; i < 256; i++) {
			// Drops the 4 fractional bits so values are back in byte range.
			network[i][0] >>= networkBiasShift;
			network[i][1] >>= networkBiasShift;
			network[i][2] >>= networkBiasShift;
			network[i][3] = i; // record colour no
		}
	}

	protected void alterNeighbors(int rad, int i, int b, int g, int r) {

		int j, k, lo, hi, a, m;
		// Nodes within rad index positions on each side move toward the sample; lo and hi are
		// exclusive bounds held to -1..256 so only existing nodes are touched.
		lo = i - rad;
		if (lo < -1)
			lo = -1;
		hi = i + rad;
		if (hi > 256)
			hi = 256;

		j = i + 1;
		k = i - 1;
		m = 1;
		while ((j < hi) || (k > lo)) {
			// The pull weakens with distance m, e.g. rad 32 and alpha 1024 give radPower[1] =
			// 261120, and 261120/2^18 is about a 0.996 share of the gap.
			a = radPower[m++];
			if (j < hi) {
				int p[] = network[j++];
				try {
					p[0] -= (a * (p[0] - b)) / alpharadbias;
					p[1] -= (a * (p[1] - g)) / alpharadbias;
					p[2] -= (a * (p[2] - r)) / alpharadbias;
				}
				catch (Exception e) {
				}
			}
			if (k > lo) {
				int p[] = network[k--];
				try {
					p[0] -= (a * (p[0] - b)) / alpharadbias;
					p[1] -= (a * (p[1] - g)) / alpharadbias;
					p[2] -= (a * (p[2] - r)) / alpharadbias;
				}

				catch (Exception e) {
				}
			}
		}
	}

	protected void alterSingle(int alpha, int i, int b, int g, int r) {
		// alpha is biased; i is the node to (partially) update
		int[] n = network[i];
		// Moves the node alpha/1024 of the way to the sample; alpha starts at 1024, so the first
		// winner jumps almost onto its sample.
		n[0] -= (alpha * (n[0] - b)) / initAlpha;
		n[1] -= (alpha * (n[1] - g)) / initAlpha;
		n[2] -= (alpha * (n[2] - r)) / initAlpha;
	}

	protected int findWinner(int b, int g, int r) {
		// returns the index with the smallest biased distance

		int i, dist, a, biasDistance, betafreq;
		int bestpos, bestbiaspos, bestd, bestbiasd;
		int[] n;
		// Integer.MAX_VALUE as the starting best distance.
		bestd = ~(1 << 31);
		bestbiasd = bestd;
		bestpos = -1;
		bestbiaspos = bestpos;
		for (i = 0; i < 256; i++) {
			n = network[i];
			dist = n[0] - b;
			if (dist < 0)
				dist = -dist;
			a = n[1] - g;
			if (a < 0)
				a = -a;
			dist += a;
			a = n[2] - r;
			if (a < 0)
				a = -a;
			dist += a;
			if (dist < bestd) {
				bestd = dist;
				bestpos = i;
			}
			// Tracks two winners: the plain nearest by L1 distance, and the nearest after
			// subtracting each node's bias (shifted down 12 bits). Only the biased one is
			// returned, so a node that keeps winning falls behind rarely used ones.
			biasDistance = dist - (bias[i] >> betaGammaShift);
			if (biasDistance < bestbiasd) {
				bestbiasd = biasDistance;
				bestbiaspos = i;
			}
			// Every node's frequency decays by 1/1024 and its bias grows by that amount shifted
			// left 10.
			betafreq = (frequency[i] >> betaShift);
			frequency[i] -= betafreq;
			bias[i] += (betafreq << gammaShift);
		}
		// Only the plain nearest node is charged: frequency rises by beta (64) and bias drops by
		// betaGamma (65536).
		frequency[bestpos] += beta;
		bias[bestpos] -= betaGamma;
		return (bestbiaspos);
	}

	protected int pixelLength;

	protected byte[] pixelBytes;

	protected int sampleFactor;

	/**
	 * Must match the <<4 applied to sample bytes in learn.
	 */
	private static final int networkBiasShift = 4;

	private static final int ncycles = 100;

	private static final int prime1 = 499;
	private static final int prime2 = 491;
	private static final int prime3 = 487;
	private static final int prime4 = 503;

	/**
	 * 3 * 503 = 1509 bytes; smaller inputs disable sampling and the prime step.
	 */
	private static final int minPictureBytes = (3 * prime4);

	private static final int netBiasShift = 4; // bias for colour values

	// defs for freq and bias
	private static final int intBiasShift = 16; // bias for fractions
	private static final int intBias = (1 << intBiasShift);
	private static final int gammaShift = 10; // gamma = 1024
	private static final int betaShift = 10;
	private static final int beta = (intBias >> betaShift); // beta = 1/1024
	private static final int betaGamma = (intBias << (gammaShift - betaShift));
	private static final int betaGammaShift = (intBiasShift - netBiasShift);

	// defs for decreasing radius factor
	private static final int radialBias_shift_ = 6;
	private static final int radialBias = (1 << radialBias_shift_);
	private static final int initRadius = (256 >> 3) * radialBias;
	private static final int radDecrementor = 30; // radius decrease factor
	private static final int radBiasShift = 8;
	private static final int radBias = (1 << radBiasShift);

	// defs for decreasing alpha factor
	private static final int alphaBiasShift = 10; // alpha starts at 1.0
	private static final int initAlpha = (1 << alphaBiasShift); // biased by 10
																// bits

	private static final int alpharadbshift = (alphaBiasShift + radBiasShift);
	private static final int alpharadbias = (1 << alpharadbshift);
}
