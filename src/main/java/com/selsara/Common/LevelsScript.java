/*
 * setLevel passes the preset index to script slot 0 and keeps it in level, which kernel uses to
 * pick a row of LEVELS for every pixel.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Levels presets: level 0, 1 or 2 picks the black and white input points stretched to 0..1.
 */
public class LevelsScript extends ScriptC {
    private int level;

    public LevelsScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    /**
     * value must be 0, 1 or 2; any other index falls outside LEVELS when kernel runs.
     */
    public synchronized void setLevel(int value) {
        setVar(0, value);
        this.level = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]);
            float black = LEVELS[level][0], white = LEVELS[level][1];
            // Maps black to 0 and white to 1, alpha untouched: with level 1, a channel of 0.6
            // becomes (0.6 - 0.2) / 0.8 = 0.5; channels outside the two points go below 0 or above
            // 1 here.
            for (int k = 0; k < 3; k++) c[k] = (c[k] - black) / (white - black);
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }

    private static final float[][] LEVELS = {{0.1f, 0.9f}, {0.2f, 1f}, {0f, 0.8f}};
}
