// Stand-in for the RenderScript support library (android.support.v8.renderscript).
package android.support.v8.renderscript;

public class ScriptIntrinsicConvolve5x5 extends ScriptIntrinsic {
	private final float[] coefficients = new float[25];

	private ScriptIntrinsicConvolve5x5(RenderScript rs) {
		super(rs);
		coefficients[12] = 1;
	}

	/**
	 * The element goes unused, whereas the library rejects unsupported element kinds.
	 */
	public static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element e) {
		return new ScriptIntrinsicConvolve5x5(rs);
	}

	public void setInput(Allocation ain) { input = ain; }
	public void setCoefficients(float[] v) { System.arraycopy(v, 0, coefficients, 0, 25); }
	public void forEach(Allocation aout) { convolve(coefficients, 5, aout); }
}
