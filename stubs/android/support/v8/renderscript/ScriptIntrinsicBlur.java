// Stand-in for the RenderScript support library (android.support.v8.renderscript): Gaussian blur.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur extends ScriptIntrinsic {
	private float radius = 5;

	private ScriptIntrinsicBlur(RenderScript rs) {
		super(rs);
	}

	/**
	 * The element goes unused, so any kind passes, whereas the library throws
	 * RSIllegalArgumentException unless it is U8_4 or U8.
	 */
	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur(rs);
	}

	public void setInput(Allocation ain) { input = ain; }

	public void setRadius(float radius) {
		// The library throws RSIllegalArgumentException, a subclass, here.
		if (radius <= 0 || radius > 25) throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
		this.radius = radius;
	}

	// Separable: a row pass then a column pass of the same Gaussian (sigma as the library derives it).
	public void forEach(Allocation aout) {
		int w = input.getType().getX(), h = input.getType().getY(), r = (int) Math.ceil(radius);
		double sigma = 0.4 * radius + 0.6;
		float[] k = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++) sum += k[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
		for (int i = 0; i < k.length; i++) k[i] /= sum;
		int[] tmp = new int[w * h];
		pass(input.data, tmp, w, h, k, 1, 0);
		pass(tmp, aout.data, w, h, k, 0, 1);
	}

	private static void pass(int[] src, int[] dst, int w, int h, float[] k, int dx, int dy) {
		int r = k.length / 2;
		float[] acc = new float[4];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				acc[0] = acc[1] = acc[2] = acc[3] = 0;
				for (int i = -r; i <= r; i++) {
					int p = src[Math.max(0, Math.min(h - 1, y + i * dy)) * w + Math.max(0, Math.min(w - 1, x + i * dx))];
					for (int c = 0; c < 4; c++) acc[c] += k[i + r] * channel(p, c);
				}
				dst[y * w + x] = pack(acc);
			}
		}
	}
}
