/*
 * setStrength passes the boost to script slot 0 and keeps it for kernel, which reads it for every
 * pixel; alpha passes through.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Vivid colours: saturation raised by strength, most for the least saturated pixels.
 */
public class VividScript extends ScriptC {
    private float strength;

    public VividScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setStrength(float value) {
        setVar(0, value);
        this.strength = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]);
            float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
            // Saturation here is the spread between the largest and smallest channel.
            float sat = Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]));
            // Channels are pushed away from the luminance by 1 + strength * (1 - sat): strength
            // 0.5 with sat 0.2 scales the offset by 1.4, a fully saturated pixel keeps its offset,
            // and a grey pixel stays grey because its offset is 0.
            for (int k = 0; k < 3; k++) c[k] = l + (c[k] - l) * (1 + strength * (1 - sat));
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
