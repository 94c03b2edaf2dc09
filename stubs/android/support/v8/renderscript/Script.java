// Stand-in for the RenderScript support library (android.support.v8.renderscript).
package android.support.v8.renderscript;

public class Script extends BaseObj {
	Script(RenderScript rs) {
		super(rs);
	}

	public static final class LaunchOptions {
	}
}
