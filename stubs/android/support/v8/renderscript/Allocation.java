// Stand-in for the RenderScript support library (android.support.v8.renderscript): a 2D grid of ARGB pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation extends BaseObj {
	public static final int USAGE_SCRIPT = 1;

	public enum MipmapControl { MIPMAP_NONE }

	private final Type type;
	final int[] data;

	private Allocation(RenderScript rs, Type type) {
		super(rs);
		this.type = type;
		this.data = new int[type.getCount()];
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
		return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
	}

	/**
	 * Here mips and usage are ignored and every bitmap gets U8_4 cells, whereas the library
	 * derives the element from the bitmap's config.
	 */
	public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
		Allocation a = new Allocation(rs, new Type(rs, Element.U8_4(rs), b.getWidth(), b.getHeight()));
		b.getPixels(a.data, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return a;
	}

	public static Allocation createTyped(RenderScript rs, Type type) {
		return new Allocation(rs, type);
	}

	public Type getType() {
		return type;
	}

	public void copyTo(Bitmap b) {
		if (b.getWidth() != type.getX() || b.getHeight() != type.getY())
			throw new RSRuntimeException("Cannot copy to a bitmap of a different size.");
		b.setPixels(data, 0, type.getX(), 0, 0, type.getX(), type.getY());
	}

	public void copyTo(int[] d) {
		System.arraycopy(data, 0, d, 0, data.length);
	}
}
