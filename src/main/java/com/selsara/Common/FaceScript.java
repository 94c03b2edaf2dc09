/*
 * Wraps the raw script resource "face": four int setters push left, top, right and bottom into
 * script globals 0 to 3 and keep copies in fields, and apply validates both allocations before
 * launching kernel slot 1, which recolors every pixel from those four bounds.
 */
package com.selsara.Common;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class FaceScript extends ScriptC {
    private Element intElement;
    private int bottom;
    private Element pixelElement;
    private int left;
    private int right;
    private int top;

    public FaceScript(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext().getResources().getIdentifier("face", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    /**
     * With these defaults, until the setters run, red falls from 100 to 1 as input red rises,
     * while green and blue always come out as 100.
     */
    public FaceScript(RenderScript rs, Resources resources, int resourceRef){
        super(rs, resources, resourceRef);
        this.left = 1;
        this.intElement = Element.I32(rs);
        this.top = 100;
        this.right = 100;
        this.bottom = 100;
        this.pixelElement = Element.U8_4(rs);
    }

    public synchronized void setLeft(int value) {
        setVar(0, value);
        this.left = value;
    }

    public synchronized void setTop(int value) {
        setVar(1, value);
        this.top = value;
    }

    public synchronized void setRight(int value) {
        setVar(2, value);
        this.right = value;
    }

    public synchronized void setBottom(int value) {
        setVar(3, value);
        this.bottom = value;
    }

    public void apply(Allocation ain, Allocation aout){
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc){
        // Both allocations must hold U8_4 pixels and match in count, every dimension, faces and
        // mipmaps; otherwise an RSRuntimeException is thrown before launch.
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
                    forEach(1, ain, aout, null, sc);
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

    // Kernel: each channel's range 0..255 is mapped onto bottom..left (red), bottom..top (green)
    // and bottom..right (blue); alpha is kept.
    @Override
    protected void kernel(int slot, int[] in, int[] out, int width, int height) {
        for (int i = 0; i < out.length; i++) {
            int p = in[i];
            // Integer math truncates toward zero: with bottom 100 and left 1, red 128 gives 100 +
            // 128 * -99 / 255 = 100 - 49 = 51.
            int r = bottom + ((p >> 16) & 0xff) * (left - bottom) / 255;
            int g = bottom + ((p >> 8) & 0xff) * (top - bottom) / 255;
            int b = bottom + (p & 0xff) * (right - bottom) / 255;
            // Results are shifted in without masking, so all four bounds must stay within 0..255
            // for each channel to fit its byte.
            out[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
