/*
 * setRadius stores the sharp share in script slot 0 and a field; kernel blurs the whole input once
 * with GlowScript.boxBlur, then mixes each pixel towards that copy by its distance from the
 * centre.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Soft focus: sharp inside radius percent of the half diagonal, fading to a blurred copy towards
 * the corners.
 */
public class SoftFocusScript extends ScriptC {
    private float radius;

    public SoftFocusScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setRadius(float value) {
        setVar(0, value);
        this.radius = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // The box radius scales with the smaller side and is at least 2: a 1200 x 900 picture gets
        // 15.
        int[] soft = GlowScript.boxBlur(in, width, height, Math.max(2, Math.min(width, height) / 60));
        float half = (float) Math.hypot(width, height) / 2, sharp = radius / 100f;
        for (int i = 0; i < out.length; i++) {
            float d = (float) Math.hypot(i % width - width / 2f, i / width - height / 2f) / half;
            // t is 0 inside the sharp zone and rises linearly to 1 at the corners; with radius 50,
            // a pixel at d = 0.75 takes t = 0.5.
            float t = Math.max(0, Math.min(1, (d - sharp) / (1 - sharp)));
            float[] c = rsUnpackColor8888(in[i]), s = rsUnpackColor8888(soft[i]);
            // All four channels, alpha included, move towards the blurred copy.
            for (int k = 0; k < 4; k++) c[k] += (s[k] - c[k]) * t;
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
