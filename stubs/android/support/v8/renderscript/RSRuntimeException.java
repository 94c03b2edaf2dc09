// Stand-in for the RenderScript support library (android.support.v8.renderscript).
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
	public RSRuntimeException(String string) {
		super(string);
	}
}
