/*
 * Applies a gain to each colour channel: each setter stores its factor both in a script global
 * slot and in a field, and the kernel multiplies red, green and blue by those fields.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Scales red, green and blue by their own factors; alpha is kept.
 */
public class ColorBalanceScript extends ScriptC {
    /**
     * Defaults of 1 leave the picture unchanged until a setter is called.
     */
    private float red = 1;
    private float green = 1;
    private float blue = 1;

    public ColorBalanceScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setRed(float value) {
        setVar(0, value);
        this.red = value;
    }

    public synchronized void setGreen(float value) {
        setVar(1, value);
        this.green = value;
    }

    public synchronized void setBlue(float value) {
        setVar(2, value);
        this.blue = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]);
            // A factor of 1.2 turns a red of 0.5 into 0.6; alpha in c[3] passes through untouched.
            c[0] *= red;
            c[1] *= green;
            c[2] *= blue;
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
