/*
 * setAmount hands the mix to script slot 0 and the amount field; kernel reads that field for every
 * pixel and leaves alpha alone.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Tone curve: mixes each channel towards an S-curve by amount (0 keeps the picture).
 */
public class ToneCurveScript extends ScriptC {
    private float amount;

    public ToneCurveScript(RenderScript rs) {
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
            float[] c = rsUnpackColor8888(in[i]);
            // Moves a channel by amount times its smoothstep offset: 0.25 maps to 0.156 on the
            // curve, so amount 0.5 gives 0.203. The values 0, 0.5 and 1 never move, and negative
            // amounts flatten contrast instead.
            for (int k = 0; k < 3; k++) c[k] += amount * (c[k] * c[k] * (3 - 2 * c[k]) - c[k]);
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
