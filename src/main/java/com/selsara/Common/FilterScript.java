/*
 * Drives the "selsara1" script: scalar setters store the four color adjustments, setParams packs
 * the lens center, radius, power and warm offset for invokable 0, and apply validates a pair of
 * pixel allocations before launching kernel slot 0. The kernel first bulges the image around the
 * center by resampling, then grades each sampled color. setParams and the setters must therefore
 * run before apply for their values to take effect.
 */
package com.selsara.Common;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Wrapper for the "selsara1" raw script; setter slots 0 to 3 map to brightness, contrast,
 * saturation and gamma globals.
 */
public class FilterScript extends ScriptC {
    private Element floatElement;
    private float saturation;
    private float contrast;
    private float brightness;
    private Element pixelElement;
    private float gamma;

    public FilterScript(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("selsara1", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    /**
     * All four adjustments start at 0, which the kernel treats as no change.
     */
    public FilterScript(RenderScript rs, Resources resources, int resourceRef){
        super(rs, resources, resourceRef);
        this.brightness = 0.0f;
        this.floatElement = Element.F32(rs);
        this.contrast = 0.0f;
        this.saturation = 0.0f;
        this.gamma = 0.0f;
        this.pixelElement = Element.U8_4(rs);
    }

    public synchronized void setBrightness(float value) {
        setVar(0, value);
        this.brightness = value;
    }

    public synchronized void setContrast(float value) {
        setVar(1, value);
        this.contrast = value;
    }

    public synchronized void setSaturation(float value) {
        setVar(2, value);
        this.saturation = value;
    }

    public synchronized void setGamma(float value) {
        setVar(3, value);
        this.gamma = value;
    }

    public void apply(Allocation ain, Allocation aout){
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc){
        if (ain.getType().getElement().isCompatible(this.pixelElement)){
            if (aout.getType().getElement().isCompatible(this.pixelElement)) {
                Type inType = ain.getType();
                Type outType = aout.getType();
                if (inType.getCount() == outType.getCount()
                        && inType.getX() == outType.getX()
                        && inType.getY() == outType.getY()
                        && inType.getZ() == outType.getZ()
                        && inType.hasFaces() == outType.hasFaces()
                        && inType.hasMipmaps() == outType.hasMipmaps()) {
                    forEach(0, ain, aout, null, sc);
                } else {
                    throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
                }
            } else {
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
        } else {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
    }

    public void setParams(long width, long height, float centerX, float centerY, float lift, float gain, float offset) {
        // Two U32 and five F32 values fill exactly 28 bytes, at offsets 0, 4, 8, 12, 16, 20 and
        // 24, which invokable reads back.
        FieldPacker fieldPacker = new FieldPacker(28);
        fieldPacker.addU32(width);
        fieldPacker.addU32(height);
        fieldPacker.addF32(centerX);
        fieldPacker.addF32(centerY);
        fieldPacker.addF32(lift);
        fieldPacker.addF32(gain);
        fieldPacker.addF32(offset);

        invoke(0, fieldPacker);
    }

    /**
     * Until setParams runs, the center is the middle and lift is 0, so there is no bulge.
     */
    private float[] params = {0, 0, 0.5f, 0.5f, 0, 1, 0};

    // Invokable 0 keeps the packed size, center, lift, gain and offset for the kernel.
    @Override
    protected void invokable(int slot, FieldPacker v) {
        params = new float[] {v.getU32(0), v.getU32(4), v.getF32(8), v.getF32(12), v.getF32(16), v.getF32(20), v.getF32(24)};
    }

    // Kernel: a bulge of radius lift (share of half the smaller side) around the center, magnified
    // by the power gain, then brightness, contrast, saturation, gamma, and a warm shift of offset
    // levels (red up, blue down).
    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        // Center is a fraction of the size, with 0.5 as the middle, and the radius is a share of
        // half the shorter side; for example, lift 0.5 on 800 x 600 gives 150 pixels.
        float cx = params[2] * width, cy = params[3] * height, rad = params[4] * Math.min(width, height) / 2;
        // gamma must stay above -1. Gamma 1 gives exponent 0.5, lifting 0.25 to 0.5, and offset 51
        // gives a warm shift of 0.2.
        float warm = params[6] / 255f, exp = 1f / (1f + gamma);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx, dy = y - cy, r = (float) Math.hypot(dx, dy), f = 1;
                // Inside the radius the sampling distance shrinks by (r/rad)^gain: with gain 2, a
                // pixel 50 of 100 away reads from 12.5 away, magnifying the middle. The exact
                // center and everything outside keep f = 1.
                if (r < rad && r > 0) f = (float) Math.pow(r / rad, params[5]);
                float[] c = rsUnpackColor8888(rsSample(in, width, height, cx + dx * f, cy + dy * f));
                // Saturation scales each channel's distance from this luminance, so -1 turns the
                // pixel gray and 0 leaves it unchanged.
                float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
                for (int k = 0; k < 3; k++) {
                    float v = l + (c[k] - l) * (1 + saturation);
                    // Brightness shifts and contrast scales around 0.5, then the value is clamped
                    // to 0..1 before gamma.
                    v = (v + brightness - 0.5f) * (1 + contrast) + 0.5f;
                    c[k] = (float) Math.pow(Math.max(0, Math.min(1, v)), exp);
                }
                // The warm shift is added after the clamp, and the fourth channel passes through
                // ungraded.
                out[y * width + x] = rsPackColorTo8888(c[0] + warm, c[1], c[2] - warm, c[3]);
            }
        }
    }
}
