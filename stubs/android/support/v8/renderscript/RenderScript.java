// Stand-in for the RenderScript support library (android.support.v8.renderscript): context holder only.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
	private final Context context;

	private RenderScript(Context context) {
		this.context = context;
	}

	public static RenderScript create(Context context) {
		return new RenderScript(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public final Context getApplicationContext() {
		return context;
	}

	/**
	 * Empty here, whereas the library frees its native context.
	 */
	public void destroy() {
	}
}
