// Stand-in for the RenderScript support library (android.support.v8.renderscript): per-channel tables.
package android.support.v8.renderscript;

public class ScriptIntrinsicLUT extends ScriptIntrinsic {
	private final int[][] table = new int[4][256];

	private ScriptIntrinsicLUT(RenderScript rs) {
		super(rs);
		for (int c = 0; c < 4; c++) for (int i = 0; i < 256; i++) table[c][i] = i;
	}

	public static ScriptIntrinsicLUT create(RenderScript rs, Element e) {
		return new ScriptIntrinsicLUT(rs);
	}

	/**
	 * Unchecked here, whereas the library throws RSIllegalArgumentException when the index or
	 * value leaves 0..255.
	 */
	public void setRed(int index, int value) { table[2][index] = value; }
	public void setGreen(int index, int value) { table[1][index] = value; }
	public void setBlue(int index, int value) { table[0][index] = value; }

	public void forEach(Allocation ain, Allocation aout) {
		for (int i = 0; i < aout.data.length; i++) {
			int p = ain.data[i], q = 0;
			for (int c = 0; c < 4; c++) q |= table[c][channel(p, c)] << (c * 8);
			aout.data[i] = q;
		}
	}
}
