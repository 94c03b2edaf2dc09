/*
 * Adds grain that depends only on pixel position, so every frame of the same size gets the same
 * pattern.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Film grain: a fixed pseudo-random brightness noise of the given amount on every pixel.
 */
public class FilmGrainScript extends ScriptC {
    private float amount;

    public FilmGrainScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setAmount(float value) {
        setVar(0, value);
        this.amount = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            // Column and row are hashed with wrapping int arithmetic and xor shifts; i % width and
            // i / width recover them from the flat index.
            int n = (i % width) * 374761393 + (i / width) * 668265263;
            n = (n ^ (n >>> 13)) * 1274126177;
            // The low 16 bits map to -0.5..0.5 times amount, so amount 0.2 gives -0.1 to 0.1,
            // added to all three channels alike.
            float g = amount * (((n ^ (n >>> 16)) & 0xffff) / 65535f - 0.5f);
            float[] c = rsUnpackColor8888(in[i]);
            out[i] = rsPackColorTo8888(c[0] + g, c[1] + g, c[2] + g, c[3]);
        }
    }
}
