// Stand-in for the RenderScript support library (android.support.v8.renderscript): kernels are Java.
package android.support.v8.renderscript;

import android.content.res.Resources;

// No bitcode: a script's kernels and invokables are Java in its subclass (kernel, invokable), run by
// forEach and invoke; the raw resource id is not read.
public class ScriptC extends Script {
	protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
		super(rs);
	}

	/**
	 * setVar and bindAllocation do nothing here; the library sets the script's globals.
	 */
	public void setVar(int index, int v) { }
	public void setVar(int index, float v) { }
	public void setVar(int index, BaseObj o) { }

	public void bindAllocation(Allocation va, int slot) { }

	// Kernel number slot over every cell: in is a copy of ain's pixels (null without ain), out is aout's.
	protected void kernel(int slot, int[] in, int[] out, int width, int height) {
	}

	protected void invokable(int slot, FieldPacker v) {
	}

	/**
	 * v and sc are ignored here; the library passes them to the kernel.
	 */
	protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
		kernel(slot, ain == null ? null : ain.data.clone(), aout.data, aout.getType().getX(), aout.getType().getY());
	}

	// The runtime's colour helpers for the Java kernels: {r, g, b, a} in 0..1 from and to an ARGB pixel.
	protected static float[] rsUnpackColor8888(int p) {
		return new float[] {((p >> 16) & 0xff) / 255f, ((p >> 8) & 0xff) / 255f, (p & 0xff) / 255f, (p >>> 24) / 255f};
	}

	protected static int rsPackColorTo8888(float r, float g, float b, float a) {
		return (toChannelByte(a) << 24) | (toChannelByte(r) << 16) | (toChannelByte(g) << 8) | toChannelByte(b);
	}

	private static int toChannelByte(float v) {
		return Math.max(0, Math.min(255, (int) (v * 255f + 0.5f)));
	}

	// Bilinear sample at pixel position (x, y), clamped to the edges (Sampler.CLAMP_LINEAR).
	protected static int rsSample(int[] px, int w, int h, float x, float y) {
		x = Math.max(0, Math.min(w - 1, x));
		y = Math.max(0, Math.min(h - 1, y));
		int x0 = (int) x, y0 = (int) y, x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
		float fx = x - x0, fy = y - y0;
		int q = 0;
		for (int s = 0; s < 32; s += 8) {
			float top = ((px[y0 * w + x0] >>> s) & 0xff) * (1 - fx) + ((px[y0 * w + x1] >>> s) & 0xff) * fx;
			float bottom = ((px[y1 * w + x0] >>> s) & 0xff) * (1 - fx) + ((px[y1 * w + x1] >>> s) & 0xff) * fx;
			q |= ((int) (top * (1 - fy) + bottom * fy + 0.5f)) << s;
		}
		return q;
	}

	protected void invoke(int slot) {
		invokable(slot, null);
	}

	protected void invoke(int slot, FieldPacker v) {
		invokable(slot, v);
	}
}
