/*
 * Pixelates the picture by copying, for every output pixel, the colour of its cell centre from the
 * allocation global, so setAllocation, setHeight and setDensity must be called before apply.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Pixelate: the picture in square cells of density pixels, each the colour of its cell centre.
 */
public class DotsScript extends ScriptC {
    private Allocation allocation;
    private int stride;
    private int height;
    private int density;

    public DotsScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setAllocation(Allocation value) {
        setVar(0, value);
        this.allocation = value;
    }

    public synchronized void setStride(int value) {
        setVar(1, value);
        this.stride = value;
    }

    public synchronized void setHeight(int value) {
        setVar(2, value);
        this.height = value;
    }

    /**
     * Cell size in pixels; it must be positive, because zero divides by zero in the kernel.
     */
    public synchronized void setDensity(int value) {
        setVar(3, value);
        this.density = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // The cell colour is read from the allocation global; the height given bounds its rows.
        int[] src = new int[out.length];
        allocation.copyTo(src);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With density 8, x = 13 falls in cell 8..15 and reads centre 12; at width 100, x
                // = 99 gives 100 and is clamped to 99.
                int cx = Math.min(width - 1, x / density * density + density / 2), cy = Math.min(this.height - 1, y / density * density + density / 2);
                // Rows of src are width pixels long, so the allocation must have the same width as
                // the output.
                out[y * width + x] = src[cy * width + cx];
            }
        }
    }
}
