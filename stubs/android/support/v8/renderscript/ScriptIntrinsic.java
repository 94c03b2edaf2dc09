// Stand-in for the RenderScript support library (android.support.v8.renderscript): intrinsics' base.
package android.support.v8.renderscript;

// The intrinsics work on all four channels of U8_4 cells (alpha too), reading past the edges as the edge.
public abstract class ScriptIntrinsic extends Script {
	Allocation input;

	ScriptIntrinsic(RenderScript rs) {
		super(rs);
	}

	static int channel(int pixel, int c) {
		return (pixel >>> (c * 8)) & 0xff;
	}

	static int pack(float[] c) {
		int p = 0;
		for (int i = 0; i < 4; i++) p |= Math.max(0, Math.min(255, (int) (c[i] + 0.5f))) << (i * 8);
		return p;
	}

	// Convolves input with a square kernel of side n (row by row) into out.
	void convolve(float[] k, int n, Allocation out) {
		int w = input.getType().getX(), h = input.getType().getY(), r = n / 2;
		int[] src = input.data.clone();
		float[] acc = new float[4];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				acc[0] = acc[1] = acc[2] = acc[3] = 0;
				for (int j = 0; j < n; j++) {
					int yy = Math.max(0, Math.min(h - 1, y + j - r));
					for (int i = 0; i < n; i++) {
						int p = src[yy * w + Math.max(0, Math.min(w - 1, x + i - r))];
						for (int c = 0; c < 4; c++) acc[c] += k[j * n + i] * channel(p, c);
					}
				}
				out.data[y * w + x] = pack(acc);
			}
		}
	}
}
