/*
 * apply sends the allocations through forEach slot 0 to kernel, which rewrites each pixel
 * independently.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Inverts the colour channels; alpha is kept.
 */
public class InvertScript extends ScriptC {

    public InvertScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // XOR with 0x00ffffff flips only the low three bytes, so 0x80102030 becomes 0x80efdfcf and
        // the top byte passes through.
        for (int i = 0; i < out.length; i++) out[i] = in[i] ^ 0x00ffffff;
    }
}
