/*
 * setHue and setMode each pass their value to a script slot (0 and 1) and keep a copy in a field,
 * which kernel reads for every pixel. Both start at 0, which selects mode 0 with no turn. The
 * luminance l is computed first in every mode and is the grey level the colour is moved around.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Mode 0 turns the hue by hue radians, mode 1 scales the saturation by hue, mode 2 the brightness.
 */
public class HueShiftScript extends ScriptC {
    private float hue;
    private int mode;

    public HueShiftScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setHue(float value) {
        setVar(0, value);
        this.hue = value;
    }

    public synchronized void setMode(int value) {
        setVar(1, value);
        this.mode = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]);
            float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
            // Any mode other than 0 and 1 takes the brightness branch below, not only 2.
            if (mode == 0) {
                // YIQ chroma turned around the grey axis
                float ci = 0.596f * c[0] - 0.274f * c[1] - 0.322f * c[2], cq = 0.211f * c[0] - 0.523f * c[1] + 0.312f * c[2];
                // A turn of pi negates both chroma axes, giving roughly the complementary colour;
                // a turn of 0 returns the input up to rounding of the coefficients.
                float cos = (float) Math.cos(hue), sin = (float) Math.sin(hue), i2 = ci * cos - cq * sin, q2 = ci * sin + cq * cos;
                c[0] = l + 0.956f * i2 + 0.621f * q2;
                c[1] = l - 0.272f * i2 - 0.647f * q2;
                c[2] = l - 1.106f * i2 + 1.703f * q2;
            } else {
                // Mode 1 with hue 0 gives grey and hue 1 the input; mode 2 with hue 1.2 turns a
                // channel of 0.5 into 0.6.
                for (int k = 0; k < 3; k++) c[k] = mode == 1 ? l + (c[k] - l) * hue : c[k] * hue;
            }
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }
}
