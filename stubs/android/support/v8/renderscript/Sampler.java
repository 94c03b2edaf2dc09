// Stand-in for the RenderScript support library (android.support.v8.renderscript): the scripts sample in Java.
package android.support.v8.renderscript;

public class Sampler extends BaseObj {
	private Sampler(RenderScript rs) {
		super(rs);
	}

	public static Sampler CLAMP_LINEAR(RenderScript rs) {
		return new Sampler(rs);
	}
}
