/*
 * Brightens or darkens by stops, scaling red, green and blue by the same power of two and leaving
 * alpha alone.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Exposure in stops: every colour channel is multiplied by 2 to the power exposure.
 */
public class ExposureScript extends ScriptC {
    /**
     * Zero, the default, gives a factor of 1 and no change.
     */
    private float exposure;

    public ExposureScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setExposure(float value) {
        setVar(0, value);
        this.exposure = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]);
            // Exposure 1 doubles a channel and -1 halves it, so 0.3 becomes 0.6 or 0.15.
            float k = (float) Math.pow(2, exposure);
            c[0] *= k;
            c[1] *= k;
            c[2] *= k;
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
