/*
 * setParams packs seven 4-byte values into a FieldPacker and invokes slot 0; invokable unpacks
 * them by byte offset into params, which kernel reads for every pixel. setParams therefore has to
 * run before apply to replace the defaults.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Swirl around the center: within radius (share of the smaller side) each pixel is turned by
 * strength * twist * t^2 radians, t falling from 1 at the center to 0 at the radius.
 */
public class SwirlScript extends ScriptC {
    private float[] params = {1, 1, 0.5f, 0.5f, 0, 0, 0};

    public SwirlScript(RenderScript rs) {
        super(rs, rs.getApplicationContext().getResources(), 0);
    }

    public void setParams(long width, long height, float centerX, float centerY, float radius, float strength, float twist) {
        // 28 bytes: two U32 values and then five F32 values, at offsets 0 to 24, which invokable
        // reads back in the same order.
        FieldPacker fieldPacker = new FieldPacker(28);
        fieldPacker.addU32(width);
        fieldPacker.addU32(height);
        fieldPacker.addF32(centerX);
        fieldPacker.addF32(centerY);
        fieldPacker.addF32(radius);
        fieldPacker.addF32(strength);
        fieldPacker.addF32(twist);
        invoke(0, fieldPacker);
    }

    public void apply(Allocation ain, Allocation aout) {
        forEach(0, ain, aout, null, null);
    }

    @Override
    protected void invokable(int slot, FieldPacker v) {
        params = new float[] {v.getU32(0), v.getU32(4), v.getF32(8), v.getF32(12), v.getF32(16), v.getF32(20), v.getF32(24)};
    }

    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // Centre and radius are shares of the size: centre (0.5, 0.5) and radius 0.5 on a 100 x 80
        // picture give cx 50, cy 40 and rad 40.
        float cx = params[2] * width, cy = params[3] * height, rad = params[4] * Math.min(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx, dy = y - cy, r = (float) Math.hypot(dx, dy), t = Math.max(0, (rad - r) / rad);
                // With rad 40, a pixel 20 from the centre has t 0.5, and strength 1 with twist 2
                // gives a = 0.5 radians. Beyond rad, t is 0, so a is 0 and the pixel reads its own
                // position.
                double a = params[5] * params[6] * t * t, cos = Math.cos(a), sin = Math.sin(a);
                // Each output pixel reads the input at its offset rotated by a around the centre.
                out[y * width + x] = rsSample(in, width, height, (float) (cx + dx * cos - dy * sin), (float) (cy + dx * sin + dy * cos));
            }
        }
    }
}
