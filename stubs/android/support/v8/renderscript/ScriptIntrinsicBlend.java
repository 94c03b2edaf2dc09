// Stand-in for the RenderScript support library (android.support.v8.renderscript): ain over aout.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlend extends ScriptIntrinsic {
	private ScriptIntrinsicBlend(RenderScript rs) {
		super(rs);
	}

	public static ScriptIntrinsicBlend create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlend(rs);
	}

	public void forEachMultiply(Allocation ain, Allocation aout) {
		float[] c = new float[4];
		for (int i = 0; i < aout.data.length; i++) {
			for (int k = 0; k < 4; k++) c[k] = channel(ain.data[i], k) * channel(aout.data[i], k) / 255f;
			aout.data[i] = pack(c);
		}
	}

	/**
	 * Here colours count as straight alpha, whereas the library's SrcOver takes them as
	 * premultiplied.
	 */
	public void forEachSrcOver(Allocation ain, Allocation aout) {
		float[] c = new float[4];
		for (int i = 0; i < aout.data.length; i++) {
			int s = ain.data[i], d = aout.data[i];
			float sa = channel(s, 3) / 255f, da = channel(d, 3) / 255f * (1 - sa), a = sa + da;
			for (int k = 0; k < 3; k++) c[k] = a == 0 ? 0 : (channel(s, k) * sa + channel(d, k) * da) / a;
			c[3] = a * 255;
			aout.data[i] = pack(c);
		}
	}
}
