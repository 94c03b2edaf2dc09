// Stand-in for the RenderScript support library (android.support.v8.renderscript).
package android.support.v8.renderscript;

public class ScriptIntrinsicConvolve3x3 extends ScriptIntrinsic {
	private final float[] coefficients = new float[9];

	private ScriptIntrinsicConvolve3x3(RenderScript rs) {
		super(rs);
		coefficients[4] = 1;
	}

	/**
	 * The element goes unused, whereas the library rejects unsupported element kinds.
	 */
	public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element e) {
		return new ScriptIntrinsicConvolve3x3(rs);
	}

	public void setInput(Allocation ain) { input = ain; }
	public void setCoefficients(float[] v) { System.arraycopy(v, 0, coefficients, 0, 9); }
	public void forEach(Allocation aout) { convolve(coefficients, 3, aout); }
}
