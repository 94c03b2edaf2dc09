/*
 * Four setters each pass a value to a script slot (0 to 3) and keep a copy in a field; kernel
 * reads the stored width and height, so setWidth and setHeight have to run before apply.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Scale map: the picture scaled to half size and laid out four times (2 x 2).
 */
public class ScaleMapScript extends ScriptC {
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private int width;
    private int height;

    public ScaleMapScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setInputAllocation(Allocation value) {
        setVar(0, value);
        this.inputAllocation = value;
    }

    public synchronized void setOutputAllocation(Allocation value) {
        setVar(1, value);
        this.outputAllocation = value;
    }

    public synchronized void setWidth(int value) {
        setVar(2, value);
        this.width = value;
    }

    public synchronized void setHeight(int value) {
        setVar(3, value);
        this.height = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // The loops run over the stored width and height, while the row stride is the kernel's
        // width argument; doubling each coordinate and wrapping makes source rows and columns
        // repeat, e.g. with a stored width of 100, x = 60 reads column 20. While either stored
        // size is 0, nothing is written.
        for (int y = 0; y < this.height; y++)
            for (int x = 0; x < this.width; x++) out[y * width + x] = in[(y * 2 % this.height) * width + x * 2 % this.width];
    }
}
