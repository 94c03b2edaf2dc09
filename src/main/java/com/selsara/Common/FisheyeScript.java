/*
 * Drives the "fisheye" script, whose launch has no input: the source image is set as a global
 * through setInputAllocation, setParams packs the center and strength for invokable 0, and run
 * fills an output allocation by sampling the source through a radial lens mapping. The kernel
 * copies the stored allocation on every launch, so setInputAllocation must come before run.
 */
package com.selsara.Common;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class FisheyeScript extends ScriptC {
    private Element allocationElement;
    private Allocation inputAllocation;

    private Element samplerElement;
    private Sampler mSampler;
    private Element pixelElement;

    public FisheyeScript(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("fisheye", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    public FisheyeScript(RenderScript rs, Resources resources, int resourceRef){
        super(rs, resources, resourceRef);
        this.allocationElement = Element.ALLOCATION(rs);
        this.samplerElement = Element.SAMPLER(rs);
        this.pixelElement = Element.U8_4(rs);
    }

    public synchronized void setInputAllocation(Allocation value) {
        setVar(0, value);
        this.inputAllocation = value;
    }

    public synchronized void setSampler(Sampler value) {
        setVar(1, value);
        this.mSampler = value;
    }

    public void run(Allocation aout){
        runWithOptions(aout, null);
    }

    public void runWithOptions(Allocation aout, Script.LaunchOptions sc){
        // Only the output is checked, because forEach is launched with no input allocation.
        if (aout.getType().getElement().isCompatible(this.pixelElement)) {
            forEach(0, null, aout, null, sc);
        } else {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
    }

    public void setParams(long width, long height, float centerX, float centerY, float strength) {
        // Two U32 and three F32 values fill 20 bytes, which invokable reads back at offsets 0 to
        // 16.
        FieldPacker fieldPacker = new FieldPacker(20);
        fieldPacker.addU32(width);
        fieldPacker.addU32(height);
        fieldPacker.addF32(centerX);
        fieldPacker.addF32(centerY);
        fieldPacker.addF32(strength);

        invoke(0, fieldPacker);
    }

    private float[] params = {1, 1, 0.5f, 0.5f, 0};

    // Invokable 0 keeps the packed size, center and strength for the kernel.
    @Override
    protected void invokable(int slot, FieldPacker v) {
        params = new float[] {v.getU32(0), v.getU32(4), v.getF32(8), v.getF32(12), v.getF32(16)};
    }

    // Kernel: fisheye lens of the given strength around the center, sampling the input global
    // through the sampler; the corners stay in place, the middle is magnified.
    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        int[] src = new int[out.length];
        inputAllocation.copyTo(src);
        // Strength 0 gives alpha 0.75, and each unit adds 2. bound is half the diagonal, so with
        // the default center 0.5, 0.5 every pixel lies within bound and radius2 - dist * dist
        // stays positive.
        double cx = params[2] * width, cy = params[3] * height, alpha = params[4] * 2 + 0.75;
        double bound = 0.5 * Math.hypot(width, height), radius2 = 1.3225 * bound * bound;
        // factor makes s equal 1 at dist = bound, so pixels that far from the center sample
        // themselves.
        double factor = bound / (Math.PI / 2 - Math.atan(alpha / bound * Math.sqrt(radius2 - bound * bound)));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 1e-3 floor keeps the center pixel from dividing by zero.
                double dx = x - cx, dy = y - cy, dist = Math.max(1e-3, Math.hypot(dx, dy));
                double s = (Math.PI / 2 - Math.atan(alpha * Math.sqrt(radius2 - dist * dist) / dist)) * factor / dist;
                out[y * width + x] = rsSample(src, width, height, (float) (cx + dx * s), (float) (cy + dy * s));
            }
        }
    }
}
