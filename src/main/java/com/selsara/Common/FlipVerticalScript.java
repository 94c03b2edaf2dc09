/*
 * Mirrors an image top to bottom with the "flipv" script: width, stride and height go to globals 0
 * to 2, the source allocation is bound to slot 3, and apply validates the input and output
 * allocations before launching kernel slot 1. The kernel copies pixels from the bound allocation,
 * not its input argument, and indexes them with the width and height fields, so those must
 * describe the bound image before apply.
 */
package com.selsara.Common;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class FlipVerticalScript extends ScriptC {
    private Element intElement;
    private Allocation bindingAllocation;
    private int width;
    private Element pixelElement;
    private int stride;
    private int height;

    public FlipVerticalScript(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("flipv", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    public FlipVerticalScript(RenderScript rs, Resources resources, int resourceRef){
        super(rs, resources, resourceRef);
        // A 100 x 100 grid is walked until setWidth and setHeight replace these values.
        this.width = 100;
        this.intElement = Element.I32(rs);
        this.stride = 100;
        this.height = 100;
        this.pixelElement = Element.U8_4(rs);
    }

    public synchronized void setWidth(int value) {
        setVar(0, value);
        this.width = value;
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
     * Stores the allocation for the kernel's copy and binds it to slot 3; passing null unbinds it
     * and leaves the kernel without a source.
     */
    public void setBindingAllocation(Allocation value){
        this.bindingAllocation = value;
        if (value == null) {
            bindAllocation(null, 3);
        } else {
            bindAllocation(value, 3);
        }
    }

    public void apply(Allocation ain, Allocation aout){
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc){
        // Both allocations need U8_4 pixels and an identical shape; otherwise an
        // RSRuntimeException is thrown.
        if (ain.getType().getElement().isCompatible(this.pixelElement)){
            if (aout.getType().getElement().isCompatible(this.pixelElement)) {
                Type inType = ain.getType();
                Type outType = aout.getType();

                if (inType.getCount() == outType.getCount()
                        && inType.getX() == outType.getX()
                        && inType.getY() == outType.getY()
                        && inType.getZ() == outType.getZ()
                        && inType.hasFaces() == outType.hasFaces()
                        && inType.hasMipmaps() == outType.hasMipmaps()) {
                    forEach(1, ain, aout, null, sc);
                } else {
                    throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
                }
            } else {
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
        } else {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
    }

    // Kernel: each pixel takes the pixel of the mirrored row from the bound buffer.
    @Override
    protected void kernel(int slot, int[] in, int[] out, int w, int h) {
        int[] src = new int[out.length];
        // Whole rows swap: with height 3, output row 0 comes from row 2, row 1 stays, and row 2
        // comes from row 0.
        bindingAllocation.copyTo(src);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) out[y * width + x] = src[(height - 1 - y) * width + x];
    }
}
