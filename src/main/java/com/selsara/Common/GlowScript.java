package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Glow: half of a blurred copy laid over the picture, screened (brighter) for a positive radius
 * and multiplied (darker) for a negative one; run derives the blur from the radius (radius / 10
 * pixels).
 */
public class GlowScript extends ScriptC {
    private float radius;
    private int blur = 1;

    public GlowScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public synchronized void setRadius(float value) {
        setVar(0, value);
        this.radius = value;
    }

    public void run() {
        invoke(0);
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void invokable(int slot, FieldPacker v) {
        // The blur width follows the size of the radius, not its sign, and is at least 1: radius
        // 25 gives round(2.5) = 3, radius 4 gives 1.
        blur = Math.max(1, Math.round(Math.abs(radius) / 10));
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        int[] soft = boxBlur(in, width, height, blur);
        for (int i = 0; i < out.length; i++) {
            float[] c = rsUnpackColor8888(in[i]), s = rsUnpackColor8888(soft[i]);
            // Screen for a radius of 0 or more, multiply below 0, then averaged with the original:
            // c = 0.5 and s = 0.5 screen to 0.75, which ends at 0.625.
            for (int k = 0; k < 3; k++) c[k] = (c[k] + (radius >= 0 ? 1 - (1 - c[k]) * (1 - s[k]) : c[k] * s[k])) / 2;
            out[i] = rsPackColorTo8888(c[0], c[1], c[2], c[3]);
        }
    }

    // Mean over a (2r+1) square, edges clamped; a row pass then a column pass.
    static int[] boxBlur(int[] px, int w, int h, int r) {
        int[] tmp = new int[px.length], res = new int[px.length];
        boxPass(px, tmp, w, h, r, 1, w);
        // The column pass swaps n and lines: step w walks down a column, and lineStep 1 moves to
        // the next column.
        boxPass(tmp, res, h, w, r, w, 1);
        return res;
    }

    private static void boxPass(int[] src, int[] dst, int n, int lines, int r, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < n; i++) {
                int[] sum = new int[4];
                for (int j = i - r; j <= i + r; j++) {
                    // Indices past either end are clamped, so edge pixels count several times.
                    int p = src[l * lineStep + Math.max(0, Math.min(n - 1, j)) * step];
                    for (int k = 0; k < 4; k++) sum[k] += (p >>> (k * 8)) & 0xff;
                }
                int q = 0;
                // Each byte is averaged on its own with a truncating divide, so sums never carry
                // into the next channel.
                for (int k = 0; k < 4; k++) q |= (sum[k] / (2 * r + 1)) << (k * 8);
                dst[l * lineStep + i * step] = q;
            }
        }
    }
}
