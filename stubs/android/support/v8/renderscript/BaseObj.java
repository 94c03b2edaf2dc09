// Stand-in for the RenderScript support library (android.support.v8.renderscript).
package android.support.v8.renderscript;

public class BaseObj {
	final RenderScript rs;

	BaseObj(RenderScript rs) {
		this.rs = rs;
	}

	/**
	 * This stub frees nothing, unlike the library's destroy.
	 */
	public void destroy() {
	}
}
