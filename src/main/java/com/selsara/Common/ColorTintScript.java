/*
 * Replaces the top byte of every packed pixel with one intensity and keeps the colour bits.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Lays the colours at the given opacity: every alpha becomes intensity (0 to 255).
 */
public class ColorTintScript extends ScriptC {
    private int intensity = 255;

    public ColorTintScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setIntensity(int value) {
        setVar(0, value);
        this.intensity = value;
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // The mask keeps the low 24 colour bits; intensity 128 gives top byte 0x80, and only the
        // low 8 bits of intensity survive the shift, so 256 gives 0.
        for (int i = 0; i < out.length; i++) out[i] = (in[i] & 0xffffff) | (intensity << 24);
    }
}
