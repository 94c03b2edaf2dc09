/*
 * Embosses in two steps: run calls invokable slot 0, which launches the kernel of the script
 * global from inputAllocation into outputAllocation, so all four setters must come first.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

/**
 * Emboss: run launches the script global over the input and output globals; each pixel is mixed
 * by strength with a grey relief of the luminance step along the diagonal.
 */
public class EmbossScript extends ScriptC {
    private float strength;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Script script;

    public EmbossScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setStrength(float value) {
        setVar(0, value);
        this.strength = value;
    }

    public synchronized void setInputAllocation(Allocation value) {
        setVar(1, value);
        this.inputAllocation = value;
    }

    public synchronized void setOutputAllocation(Allocation value) {
        setVar(2, value);
        this.outputAllocation = value;
    }

    public synchronized void setScript(Script value) {
        setVar(3, value);
        this.script = value;
    }

    public void run() {
        invoke(0);
    }

    @Override
    protected void invokable(int slot, FieldPacker v) {
        ((EmbossScript) script).forEach(0, inputAllocation, outputAllocation, null, null);
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // a is the up-left neighbour and b the down-right one, both clamped to the border,
                // so the top-left pixel is compared with itself.
                float[] a = rsUnpackColor8888(in[Math.max(0, y - 1) * width + Math.max(0, x - 1)]);
                float[] b = rsUnpackColor8888(in[Math.min(height - 1, y + 1) * width + Math.min(width - 1, x + 1)]);
                // Uses the standard luma weights; a flat area gives relief 0.5, and a step that is
                // brighter down-right raises it, with the difference doubled.
                float relief = 0.5f + 2 * (0.299f * (b[0] - a[0]) + 0.587f * (b[1] - a[1]) + 0.114f * (b[2] - a[2]));
                float[] c = rsUnpackColor8888(in[y * width + x]);
                // Strength 0 keeps the pixel and 1 gives pure relief; with strength 0.5, a channel
                // of 0.8 in a flat area becomes 0.65.
                for (int k = 0; k < 3; k++) c[k] += (relief - c[k]) * strength;
                out[y * width + x] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
            }
        }
    }
}
