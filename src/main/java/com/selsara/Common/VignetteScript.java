/*
 * setStrength stores the falloff in script slot 0 and a field; kernel scales each pixel's colour
 * by a factor taken from its squared distance to the centre.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Darkens towards the corners: each pixel keeps 1 - strength * (distance / half diagonal)^2.
 */
public class VignetteScript extends ScriptC {
    private float strength;

    public VignetteScript(RenderScript rs) {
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
        // The half diagonal squared, so a corner pixel gives a ratio of about 1.
        float half2 = (width * width + height * height) / 4f;
        for (int i = 0; i < out.length; i++) {
            float dx = i % width - width / 2f, dy = i / width - height / 2f;
            // The factor is clamped at 0, so strength above 1 turns outer pixels black instead of
            // negative. Strength 0.5 keeps 0.875 of the colour halfway to a corner and 0.5 at the
            // corner; alpha is untouched.
            float k = Math.max(0, 1 - strength * (dx * dx + dy * dy) / half2);
            float[] c = rsUnpackColor8888(in[i]);
            out[i] = rsPackColorTo8888(c[0] * k, c[1] * k, c[2] * k, c[3]);
        }
    }
}
