// Stand-in for the RenderScript support library (android.support.v8.renderscript): packs numbers in call order.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
	private final ByteBuffer data;

	public FieldPacker(int len) {
		data = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void addU32(long v) { data.putInt((int) v); }
	public void addF32(float v) { data.putFloat(v); }

	// What a Java kernel reads back, by byte offset.
	public long getU32(int offset) { return data.getInt(offset) & 0xffffffffL; }
	public float getF32(int offset) { return data.getFloat(offset); }
}
