// Stand-in for the RenderScript support library (android.support.v8.renderscript): element kinds only.
package android.support.v8.renderscript;

public class Element extends BaseObj {
	private final String kind;

	private Element(RenderScript rs, String kind) {
		super(rs);
		this.kind = kind;
	}

	/**
	 * Each call builds a new Element, whereas the library caches one per context.
	 */
	public static Element U8_4(RenderScript rs) { return new Element(rs, "U8_4"); }
	public static Element F32(RenderScript rs) { return new Element(rs, "F32"); }
	public static Element I32(RenderScript rs) { return new Element(rs, "I32"); }
	public static Element ALLOCATION(RenderScript rs) { return new Element(rs, "ALLOCATION"); }
	public static Element SAMPLER(RenderScript rs) { return new Element(rs, "SAMPLER"); }

	public boolean isCompatible(Element e) {
		return e != null && kind.equals(e.kind);
	}
}
