/*
 * apply feeds forEach slot 0, and kernel turns each pixel grey independently; there is no state.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Black and white: grey by luminance with an S-curve for contrast.
 */
public class MonochromeScript extends ScriptC {

    public MonochromeScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]);
            float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
            // Smoothstep of the luminance: 0, 0.5 and 1 stay put, 0.25 drops to 0.156 and 0.75
            // rises to 0.844, steepening the midtones.
            c[0] = c[1] = c[2] = l * l * (3 - 2 * l);
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
