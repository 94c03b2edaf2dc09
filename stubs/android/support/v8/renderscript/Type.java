// Stand-in for the RenderScript support library (android.support.v8.renderscript): 2D types only.
package android.support.v8.renderscript;

public class Type extends BaseObj {
	private final Element element;
	private final int x, y;

	Type(RenderScript rs, Element element, int x, int y) {
		super(rs);
		this.element = element;
		this.x = x;
		this.y = y;
	}

	public Element getElement() { return element; }
	public int getCount() { return x * y; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return 0; }
	public boolean hasFaces() { return false; }
	public boolean hasMipmaps() { return false; }
}
