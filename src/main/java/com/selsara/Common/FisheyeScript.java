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

/**
 * Wrapper for the "fisheye" raw script; only the output allocation is passed at launch.
 */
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

    /**
     * The source image is read through this global, so it must be set before run.
     */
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
        if (aout.getType().getElement().isCompatible(this.pixelElement)) {
            // Kernel slot 0 runs with no input allocation and writes only aout.
            forEach(0, null, aout, null, sc);
        } else {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
    }

    /**
     * Packs 20 bytes: two 4-byte unsigned ints then three 4-byte floats, in the order the script's
     * invokable expects.
     */
    public void setParams(long re, long im, float radius, float scale, float strength) {
        FieldPacker fieldPacker = new FieldPacker(20);
        fieldPacker.addU32(re);
        fieldPacker.addU32(im);
        fieldPacker.addF32(radius);
        fieldPacker.addF32(scale);
        fieldPacker.addF32(strength);

        invoke(0, fieldPacker);
    }
}
