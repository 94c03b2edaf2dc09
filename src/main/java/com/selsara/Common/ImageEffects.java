/*
 * Applies pixel effects to Android bitmaps through the RenderScript support library. An effect
 * method can be called directly, or applyPresetFilter can map a preset number to one effect method
 * with fixed arguments. Most effect methods work the same way: choose the target bitmap, load the
 * source into an input allocation, run one or more intrinsics or scripts into an output allocation
 * of the same type, copy the result into the target and destroy what they made. Each call creates
 * its own RenderScript context, so calls share no state. Any exception is swallowed and the target
 * is returned as it stands.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;
import android.support.v8.renderscript.ScriptIntrinsicBlend;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v8.renderscript.ScriptIntrinsicConvolve5x5;
import android.support.v8.renderscript.ScriptIntrinsicLUT;

/**
 * Turns off the unused and same-parameter-value inspections for the whole class. Many parameters
 * here get the same constant from every preset call; for example, copy is false in every call that
 * applyPresetFilter makes.
 */
@SuppressWarnings({"unused", "SameParameterValue"})
public class ImageEffects {

    // Applies the preset effect with the given number; unknown numbers return the bitmap unchanged
    public static Bitmap applyPresetFilter(Context context, Bitmap image, int preset, boolean copy) {
        // The only copy happens here. Every branch below passes copy = false, so the chosen effect
        // writes into imageCopy in place. With copy = true the caller's bitmap is left untouched;
        // with false, the caller's bitmap receives the effect.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        // Bitmap.copy returns null when it cannot make the copy. In that case null goes back to
        // the caller instead of a bitmap.
        if (imageCopy == null) return null;
        switch(preset) {
            // Presets 1 to 4 run only the four-integer pass. Their integer triples come back with
            // a glow radius in presets 9, 6, 7 and 8, and the fourth value is 1 in every preset.
            case 1: return applyRangeAdjust(context, imageCopy, 252, 212, 116, 1, false);
            case 2: return applyRangeAdjust(context, imageCopy, 254, 222, 173, 1, false);
            case 3: return applyRangeAdjust(context, imageCopy, 233, 215, 160, 1, false);
            case 4: return applyRangeAdjust(context, imageCopy, 248, 229, 220, 1, false);
            // Presets 5 to 11 run the glow pass with a negative radius before the four-integer
            // pass. Presets 5 to 8 use -100, preset 9 uses -200, and presets 10 and 11 use -150.
            case 5: return applyTonalComposite(context, imageCopy, 253, 211, 150, 1, -100.0f, false);
            case 6: return applyTonalComposite(context, imageCopy, 254, 222, 173, 1, -100.0f, false);
            case 7: return applyTonalComposite(context, imageCopy, 233, 215, 160, 1, -100.0f, false);
            case 8: return applyTonalComposite(context, imageCopy, 248, 229, 220, 1, -100.0f, false);
            case 9: return applyTonalComposite(context, imageCopy, 252, 212, 116, 1, -200.0f, false);
            case 10: return applyTonalComposite(context, imageCopy, 253, 211, 150, 1, -150.0f, false);
            case 11: return applyTonalComposite(context, imageCopy, 233, 225, 170, 1, -150.0f, false);
            // Presets 12 and 13 raise exposure by 0.1 before the four-integer pass, with triples
            // that no other preset uses.
            case 12: return applyCompositeEffect(context, imageCopy, 220, 150, 160, 1, 0.1f, false);
            case 13: return applyCompositeEffect(context, imageCopy, 200, 180, 200, 1, 0.1f, false);

            // From here to preset 80, each preset maps to one effect method. Presets that share a
            // method differ only in strength, radius, mode or factor; for example, presets 47 to
            // 49 blur with radius 5, 10 and 20.
            case 14: return applyCurveContrast(context, imageCopy, false);
            case 15: return applyVividEffect(context, imageCopy, 0.5f, false);
            case 16: return applyGlowEffect(context, imageCopy, -50.0f, false);
            case 17: return applyGlowEffect(context, imageCopy, 100.0f, false);
            // Presets 18 to 21 share lift 0.8, gain 0.5, offset 20 and gamma 0.5. They differ only
            // in brightness, contrast and saturation.
            case 18: return applyBulgeEffect(context, imageCopy, 0.8f, 0.5f, 20.0f, 0.07f, 0.0f, 0.0f, 0.5f, false);
            case 19: return applyBulgeEffect(context, imageCopy, 0.8f, 0.5f, 20.0f, 0.12f, 0.06f, 0.02f, 0.5f, false);
            case 20: return applyBulgeEffect(context, imageCopy, 0.8f, 0.5f, 20.0f, 0.05f, 0.05f, 0.07f, 0.5f, false);
            case 21: return applyBulgeEffect(context, imageCopy, 0.8f, 0.5f, 20.0f, 0.02f, 0.05f, 0.07f, 0.5f, false);
            // Divisor 6 gives the 5x5 kernel a gain of 8/6, so flat areas come out about a third
            // brighter.
            case 22: return applyLaplacianSharpen(context, imageCopy, 6.0f, false);
            case 23: return applySharpen3x3(context, imageCopy, 1.0f, false);
            case 24: return applySoftFocusEffect(context, imageCopy, 50.0f, false);
            case 25: return applySoftFocusEffect(context, imageCopy, 70.0f, false);
            case 26: return applyMonochromeEffect(context, imageCopy, false);
            case 27: return applySwirlEffect(context, imageCopy, 0.5f, 0.7f, 20.0f, false);
            case 28: return applySwirlEffect(context, imageCopy, 0.7f, 0.7f, 20.0f, false);
            case 29: return applyToneEffect(context, imageCopy, 0.2f, false);
            case 30: return applyToneEffect(context, imageCopy, 0.4f, false);
            case 31: return applyScaleMapEffect(context, imageCopy, false);
            case 32: return applyRadialEffect(context, imageCopy, 0.2f, false);
            case 33: return applyRadialEffect(context, imageCopy, 0.5f, false);
            case 34: return applyRadialEffect(context, imageCopy, 1.2f, false);
            case 35: return applyRadialEffect(context, imageCopy, 1.5f, false);
            case 36: return applyRadialEffect(context, imageCopy, 2.0f, false);
            case 37: return applyPixelateEffect(context, imageCopy, 6, false);
            case 38: return applyPixelateEffect(context, imageCopy, 10, false);
            case 39: return applyPixelateEffect(context, imageCopy, 20, false);
            // Presets 40 and 41 pass divisor 1, so the Sobel and Laplacian kernels act at their
            // raw weights before the tint pass.
            case 40: return applySobelEdge(context, imageCopy, 1.0f, false);
            case 41: return applyLaplacianEdge(context, imageCopy, 1.0f, false);
            case 42: return applyColorMatrixEffect(context, imageCopy, 0.4f, false);
            case 43: return applyColorMatrixEffect(context, imageCopy, 0.6f, false);
            case 44: return applyFilmEffect(context, imageCopy, 0.15f, false);
            case 45: return applyFilmEffect(context, imageCopy, 0.2f, false);
            case 46: return applyFilmEffect(context, imageCopy, 0.5f, false);
            case 47: return applyGaussianBlur(context, imageCopy, 5.0f, false);
            case 48: return applyGaussianBlur(context, imageCopy, 10.0f, false);
            case 49: return applyGaussianBlur(context, imageCopy, 20.0f, false);
            // The argument order is mode, then hue. Presets 50 and 51 use mode 0, presets 52 to 54
            // use mode 1 and presets 55 and 56 use mode 2.
            case 50: return applyHueEffect(context, imageCopy, 0, 1.05f, false);
            case 51: return applyHueEffect(context, imageCopy, 0, 1.5f, false);
            case 52: return applyHueEffect(context, imageCopy, 1, 0.5f, false);
            case 53: return applyHueEffect(context, imageCopy, 1, 1.05f, false);
            case 54: return applyHueEffect(context, imageCopy, 1, 1.5f, false);
            case 55: return applyHueEffect(context, imageCopy, 2, 1.05f, false);
            case 56: return applyHueEffect(context, imageCopy, 2, 1.5f, false);
            case 57: return applyExposureEffect(context, imageCopy, -0.2f, false);
            case 58: return applyExposureEffect(context, imageCopy, -0.1f, false);
            case 59: return applyExposureEffect(context, imageCopy, 0.1f, false);
            case 60: return applyExposureEffect(context, imageCopy, 0.2f, false);
            case 61: return applyExposureEffect(context, imageCopy, 0.3f, false);
            case 62: return applyExposureEffect(context, imageCopy, 0.4f, false);
            case 63: return applyExposureEffect(context, imageCopy, 0.5f, false);
            // The same mode-then-hue order holds here: preset 64 is mode 1 with hue 1.4, preset 65
            // is mode 2 with 2.0, and preset 66 is mode 0 with 1.4.
            case 64: return applyOutlineBlend(context, imageCopy, 1, 1.4f, false);
            case 65: return applyOutlineBlend(context, imageCopy, 2, 2.0f, false);
            case 66: return applyOutlineBlend(context, imageCopy, 0, 1.4f, false);
            // The five diagonal taps divided by 2 give a total gain of 5/2 = 2.5, so a flat area
            // of 80 comes out as 200.
            case 67: return applyIdentityConvolve(context, imageCopy, 2.0f, false);
            case 68: return applyInvertEffect(context, imageCopy, false);
            case 69: return applyLevelsEffect(context, imageCopy, 0, false);
            case 70: return applyLevelsEffect(context, imageCopy, 1, false);
            case 71: return applyLevelsEffect(context, imageCopy, 2, false);
            case 72: return applyColorBalanceEffect(context, imageCopy, 0.8f, 1.15f, 1.05f, false);
            case 73: return applyFisheyeEffect(context, imageCopy, 0.5f, false);
            case 74: return applyFisheyeEffect(context, imageCopy, 1.5f, false);
            case 75: return applyFisheyeEffect(context, imageCopy, 3.0f, false);
            case 76: return applyGrayscale(context, imageCopy, false);
            
            // Presets 77 to 80 reuse the method from preset 15 with larger strengths, 1.25 to 2.0
            // against 0.5.
            case 77: return applyVividEffect(context, imageCopy, 1.25f, false);
            case 78: return applyVividEffect(context, imageCopy, 1.5f, false);
            case 79: return applyVividEffect(context, imageCopy, 1.75f, false);
            case 80: return applyVividEffect(context, imageCopy, 2.0f, false);

            case 81: {
                // The overlay asset is loaded again on every call, and applyBlendMode scales it to
                // the image size. Presets 81 to 84 differ only in the asset name and all use
                // multiply mode 1.
                Bitmap bmpOverlay = HImageUtils.loadAssetBitmap(context, "paper1.jpg");
                return applyOverlayBlend(context, imageCopy, bmpOverlay, false);
            }
            case 82: {
                Bitmap bmpOverlay = HImageUtils.loadAssetBitmap(context, "paper2.jpg");
                return applyOverlayBlend(context, imageCopy, bmpOverlay, false);
            }
            case 83: {
                Bitmap bmpOverlay = HImageUtils.loadAssetBitmap(context, "paper3.jpg");
                return applyOverlayBlend(context, imageCopy, bmpOverlay, false);
            }
            case 84: {
                Bitmap bmpOverlay = HImageUtils.loadAssetBitmap(context, "paper4.jpg");
                return applyOverlayBlend(context, imageCopy, bmpOverlay, false);
            }
            case 85: {
                // Preset 85 uses mode 2, which draws the asset over the image instead of
                // multiplying the two.
                Bitmap bmpOverlay = HImageUtils.loadAssetBitmap(context, "paper5.png");
                return applyBlendMode(context, imageCopy, bmpOverlay, 2, false);
            }
        }
        // This line is reached only for numbers outside 1 to 85. The target comes back with no
        // effect applied; when copy is true, it is still a fresh copy.
        return imageCopy;
    }

    // Blurs with the blur intrinsic; radius is passed straight to setRadius.
    public static Bitmap applyGaussianBlur(Context context, Bitmap image, float radius, boolean copy) {
        // With copy true, the source is only read and the result goes into a mutable copy. With
        // copy false, the source bitmap itself receives the result.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            // A new RenderScript context is created here and destroyed below, so no context
            // outlives the call.
            RenderScript rs = RenderScript.create(context);
            // The input is built from image, not imageCopy. The output is a separate allocation of
            // the same type, so the blur never reads pixels it has already written.
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            // The intrinsic is created for four 8-bit channels per pixel. The bitmap's allocation
            // must have that element for forEach to accept it; otherwise the call throws and the
            // target keeps its pixels.
            ScriptIntrinsicBlur bScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The blur intrinsic accepts radii above 0 and up to 25. Presets pass 5, 10 and 20. A
            // value outside that range throws here, and the catch returns the target unblurred.
            bScript.setRadius(radius);
            bScript.setInput(imageIn);
            bScript.forEach(imageOut);
            // This copy is the only write to the target. If anything before it throws, the target
            // keeps the pixels it had.
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            bScript.destroy();
        }
        catch(Exception e) { }
        // A failure returns the same object as a success does, holding its pixels as they were
        // before the failed step.
        return imageCopy;
    }

    // Sharpens with a fixed 5x5 kernel scaled by 1/divisor. A divisor of zero makes every coefficient
    // infinite or NaN under float division.
    public static Bitmap applyLaplacianSharpen(Context context, Bitmap image, float divisor, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ScriptIntrinsicConvolve5x5 cScript = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));
            // Sum is -16 + 16 + 8 = 8. After the division the gain is 8/divisor, for example 8/6 =
            // 1.33.
            float kernel[] = { -1, -1, -1, -1, -1,
                           -1, 2,  2,  2, -1,
                           -1, 2,  8,  2, -1,
                           -1, 2,  2,  2, -1,
                           -1, -1, -1, -1, -1 };
            // Every tap is divided, so the gain is scaled with them. A flat area of 150 becomes
            // 150 * 8 / 6 = 200; a flat area of 200 would give 266.7, which the 8-bit output
            // clamps to 255.
            for (int i=0; i<kernel.length; i++) kernel[i]/=divisor;
            cScript.setCoefficients(kernel);
            cScript.setInput(imageIn);
            cScript.forEach(imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            cScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // The kernel sums to 1, so divisor = 1 keeps overall brightness.
    public static Bitmap applySharpen3x3(Context context, Bitmap image, float divisor, boolean copy) {
        // Flat areas keep their value. A pixel that differs from its eight neighbours by d moves 8
        // * d further from them; for example, 100 among neighbours of 90 becomes 9 * 100 - 8 * 90
        // = 180.
        float kernel[] = { -1, -1, -1,
                       -1,  9, -1,
                       -1, -1, -1 };
        // A new array is built on each call because applyConvolve3x3 divides the array it receives
        // in place.
        return applyConvolve3x3(context, image, kernel, divisor, copy);
    }

    // Divides the 3x3 kernel by divisor in place, then convolves
    public static Bitmap applyConvolve3x3(Context context, Bitmap image, float kernel[], float divisor, boolean copy) {
        // Precondition: the kernel has at least nine entries; a shorter array throws inside the
        // try, and the target comes back unchanged. The caller's array is divided in place, so
        // reusing one array across calls divides it again each time. For example, two calls with
        // divisor 2 leave a quarter of the first values.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ScriptIntrinsicConvolve3x3 cScript = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            // The tint script is created before the convolution but runs only after it, on the
            // convolved result.
            ColorTintScript tScript = new ColorTintScript(rs);

            // A divisor of zero gives infinite or NaN coefficients.
            for (int i=0; i<9; i++) kernel[i]/=divisor;
            cScript.setCoefficients(kernel);
            cScript.setInput(imageIn);
            cScript.forEach(imageOut);

            // Every caller of this helper gets intensity 255, so sharpen, Sobel and Laplacian
            // results all pass through the same tint.
            tScript.setIntensity(255);
            // Input and output are the same allocation, so the tint rewrites the convolution
            // result in place before the copy back.
            tScript.apply(imageOut, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            cScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // The taps sum to zero, so flat areas convolve to 0 in each channel before the tint pass, and
    // only left-to-right changes remain. For example, a left column of 50 and a right column of
    // 150 gives 150 + 300 + 150 - 50 - 100 - 50 = 400, which is clamped to 255.
    public static Bitmap applySobelEdge(Context context, Bitmap image, float divisor, boolean copy) {
        float kernel[] = { -1, 0,  1,
                       -2, 0,  2,
                       -1, 0,  1 };
        return applyConvolve3x3(context, image, kernel, divisor, copy);
    }

    // The taps sum to 8 - 7 = 1, so flat areas keep their value at divisor 1. A pixel of 100 among
    // neighbours of 90 gives 8 * 90 - 7 * 100 = 20, so spots brighter than their surroundings
    // darken sharply.
    public static Bitmap applyLaplacianEdge(Context context, Bitmap image, float divisor, boolean copy) {
        float kernel[] = {  1, 1, 1,
                        1, -7, 1,
                        1, 1, 1 };
        return applyConvolve3x3(context, image, kernel, divisor, copy);
    }

    // strength is passed straight to setStrength; the presets use 0.2 to 2.0.
    public static Bitmap applyRadialEffect(Context context, Bitmap image, float strength, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());

            VignetteScript vScript = new VignetteScript(rs);
            // Strength must be set before apply, which reads imageIn and writes imageOut in one
            // pass.
            vScript.setStrength(strength);
            vScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            vScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Uses the same target and allocation steps as the methods above. Only the amount is set, and
    // presets pass 0.2 and 0.4.
    public static Bitmap applyToneEffect(Context context, Bitmap image, float amount, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());

            ToneCurveScript tScript = new ToneCurveScript(rs);
            // The amount is set before apply, so the script runs with it.
            tScript.setAmount(amount);
            tScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            tScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // A single pass with no parameters. Preset 26 is its only preset.
    public static Bitmap applyMonochromeEffect(Context context, Bitmap image, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());

            MonochromeScript mScript = new MonochromeScript(rs);
            // Nothing is configured; apply alone maps imageIn into imageOut.
            mScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            mScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // The grain amount; the presets use 0.15 to 0.5.
    public static Bitmap applyFilmEffect(Context context, Bitmap image, float amount, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());

            FilmGrainScript fScript = new FilmGrainScript(rs);
            // The amount is set before apply, so the script runs with the grain amount given here.
            fScript.setAmount(amount);
            fScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            fScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Despite the method name, this runs the emboss script with the given strength; presets pass
    // 0.4 and 0.6.
    public static Bitmap applyColorMatrixEffect(Context context, Bitmap image, float strength, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            EmbossScript eScript = new EmbossScript(rs);
            eScript.setStrength(strength);

            // Unlike the scripts run through apply, this one gets both allocations through setters
            // and starts with run(), and setScript receives the script itself. All three setters
            // come before run.
            eScript.setOutputAllocation(imageOut);
            eScript.setInputAllocation(imageIn);
            eScript.setScript(eScript);
            eScript.run();

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            eScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // mode is passed to setMode; the presets use modes 0, 1 and 2 with hue between 0.5
    // and 1.5.
    public static Bitmap applyHueEffect(Context context, Bitmap image, int mode, float hue, boolean copy) {
        // The target is chosen and the allocations built exactly as in applyGaussianBlur.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());

            HueShiftScript hScript = new HueShiftScript(rs);
            // Hue, then mode, are both set before apply, so the pass uses the values given here.
            hScript.setHue(hue);
            hScript.setMode(mode);
            hScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            hScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // A single pass with no parameters from imageIn to imageOut. Preset 68 is its only preset.
    public static Bitmap applyInvertEffect(Context context, Bitmap image, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            InvertScript iScript = new InvertScript(rs);
            iScript.apply(imageIn, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            iScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // The script gets the allocations twice, through setters and in apply, together with the
    // bitmap size.
    public static Bitmap applyScaleMapEffect(Context context, Bitmap image, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ScaleMapScript sScript = new ScaleMapScript(rs);

            sScript.setInputAllocation(imageIn);
            sScript.setOutputAllocation(imageOut);
            // The size comes from imageCopy, which has the same width and height as image whether
            // or not it was copied. It therefore matches the allocations.
            sScript.setWidth(imageCopy.getWidth());
            sScript.setHeight(imageCopy.getHeight());
            sScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            sScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Presets pass -0.2 to 0.5. applyBlendMode and applyCompositeEffect reuse this script with a
    // fixed 0.1.
    public static Bitmap applyExposureEffect(Context context, Bitmap image, float exposure, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ExposureScript eScript = new ExposureScript(rs);
            // Exposure is set before apply, which maps imageIn into imageOut.
            eScript.setExposure(exposure);
            eScript.apply(imageIn, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            eScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // The presets pass radius -50 and 100 here, and -100 to -200 through applyTonalComposite.
    public static Bitmap applyGlowEffect(Context context, Bitmap image, float radius, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            GlowScript gScript = new GlowScript(rs);
            gScript.setRadius(radius);
            // run() comes after setRadius and before apply, the same order that
            // applyTonalComposite uses.
            gScript.run();
            gScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            gScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Only the radius is set, and presets pass 50 and 70.
    public static Bitmap applySoftFocusEffect(Context context, Bitmap image, float radius, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            SoftFocusScript sScript = new SoftFocusScript(rs);
            // The radius is set before apply, which reads imageIn and writes imageOut.
            sScript.setRadius(radius);
            sScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            sScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Centered at (0.5, 0.5) of the image
    public static Bitmap applySwirlEffect(Context context, Bitmap image, float radius, float strength, float twist, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            SwirlScript sScript = new SwirlScript(rs);
            // setParams takes the pixel size from the input allocation's type, then the center as
            // fractions of width and height, then radius, strength and twist in that order.
            sScript.setParams(imageIn.getType().getX(), imageIn.getType().getY(), 0.5f, 0.5f, radius, strength, twist);
            sScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            sScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Despite the method name, this configures FilterScript with a lift, gain and offset plus
    // brightness, contrast, saturation and gamma, and runs it once.
    public static Bitmap applyBulgeEffect(Context context, Bitmap image,
                                          float lift, float gain, float offset, float brightness, float contrast, float saturation, float gamma, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            FilterScript fScript = new FilterScript(rs);
            // setParams gets the allocation size, the center fixed at (0.5, 0.5), then lift, gain
            // and offset. The four tone setters follow, and all of them come before apply.
            fScript.setParams(imageIn.getType().getX(), imageIn.getType().getY(), 0.5f, 0.5f, lift, gain, offset);
            fScript.setBrightness(brightness);
            fScript.setContrast(contrast);
            fScript.setSaturation(saturation);
            fScript.setGamma(gamma);
            fScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            fScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Presets use densities 6, 10 and 20.
    public static Bitmap applyPixelateEffect(Context context, Bitmap image, int density, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            DotsScript dScript = new DotsScript(rs);
            // The script gets the input allocation directly as well as through apply, along with a
            // row stride and the height.
            dScript.setAllocation(imageIn);
            // Integer division drops the remainder. A width of 1001 gives (1008 / 8) * 8 = 1008,
            // while a width of 1000 stays 1000.
            dScript.setStride((image.getWidth()+7)/8*8); // width rounded up to a multiple of 8
            dScript.setHeight(image.getHeight());
            dScript.setDensity(density);
            dScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            dScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Sobel edges, then a hue pass in the given mode and hue, then the tint pass, all in place on
    // imageOut. The order decides what each pass sees.
    public static Bitmap applyOutlineBlend(Context context, Bitmap image, int mode, float hue, boolean copy) {
        // This kernel is never divided, so it acts at full weight, the same as applySobelEdge with
        // divisor 1.
        float kernel[] = {-1, 0, 1,
                -2, 0, 2,
                -1, 0, 1 };
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy ==  null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ScriptIntrinsicConvolve3x3 cScript = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            ColorTintScript tScript = new ColorTintScript(rs);
            HueShiftScript hScript = new HueShiftScript(rs);
            cScript.setCoefficients(kernel);
            cScript.setInput(imageIn);
            // The convolution writes into imageOut. Every later pass reads and writes imageOut,
            // and imageIn keeps the original pixels.
            cScript.forEach(imageOut);
            hScript.setHue(hue);
            hScript.setMode(mode);
            // Hue and tint both work in place on imageOut, so the tint sees the hue-shifted edges,
            // not the raw Sobel result.
            hScript.apply(imageOut, imageOut);
            tScript.setIntensity(255);
            tScript.apply(imageOut, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            cScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Convolves with the five taps on the main diagonal, from top left to bottom right, each
    // divided by divisor. Flat areas are scaled by 5 / divisor, so 80 becomes 200 at divisor 2.
    // Detail is smeared along that diagonal.
    public static Bitmap applyIdentityConvolve(Context context, Bitmap image, float divisor, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ScriptIntrinsicConvolve5x5 cScript = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));
            float kernel[] = {1, 0, 0, 0, 0,
                          0, 1, 0, 0, 0,
                          0, 0, 1, 0, 0,
                          0, 0, 0, 1, 0,
                          0, 0, 0, 0, 1};
            // With divisor 0, float division makes the 1 taps infinite and the 0 taps NaN.
            for (int i=0; i<kernel.length; i++) kernel[i]/=divisor;
            cScript.setCoefficients(kernel);
            cScript.setInput(imageIn);
            cScript.forEach(imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            cScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // level selects the level preset; presets pass 0, 1 and 2.
    public static Bitmap applyLevelsEffect(Context context, Bitmap image, int level, boolean copy) {
        // The target is chosen and the allocations built exactly as in applyGaussianBlur.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            LevelsScript lScript = new LevelsScript(rs);
            // The level is set before apply, which maps imageIn into imageOut.
            lScript.setLevel(level);
            lScript.apply(imageIn, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            lScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // The red, green and blue factors; preset 72 lowers red and raises green and
    // blue.
    public static Bitmap applyColorBalanceEffect(Context context, Bitmap image, float red, float green, float blue, boolean copy) {
        // The target is chosen and the allocations built exactly as in applyGaussianBlur.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ColorBalanceScript cScript = new ColorBalanceScript(rs);
            // Each channel factor is set separately, and all three come before the single apply.
            cScript.setRed(red);
            cScript.setGreen(green);
            cScript.setBlue(blue);
            cScript.apply(imageIn, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            cScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Builds a three-channel lookup table once per call and maps every pixel through it. Red gets
    // a steep cubic S-curve, green a gentler quadratic one, and blue a straight line squeezed
    // toward mid-grey. For example, input 64 gives red 16, green 32 and blue 96.
    public static Bitmap applyCurveContrast (Context context, Bitmap image, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            // Only the red, green and blue tables are filled below, so alpha keeps the intrinsic's
            // default identity table.
            ScriptIntrinsicLUT lut = ScriptIntrinsicLUT.create(rs, Element.U8_4(rs));

            // Generate S-curves for R and G, and a linear compressed range for B
            for (int i = 0; i < 256; i++) {
                // x runs from 0 to 1 in 256 steps, one table entry for each 8-bit input value.
                float x = i / 255.0f;
                float y_r, y_g, y_b;

                // R channel: cubic S-curve
                if (x < 0.5f) {
                    // Both halves meet at x = 0.5 with y = 0.5, so the curve has no jump. At i =
                    // 64, 4 * 0.251^3 = 0.063, which is stored as 16.
                    y_r = 4.0f * x * x * x;
                } else {
                    y_r = 1.0f - 4.0f * (1.0f - x) * (1.0f - x) * (1.0f - x);
                }

                // G channel: quadratic S-curve
                if (x < 0.5f) {
                    // At i = 64, 2 * 0.251^2 = 0.126, which is stored as 32: less darkening than
                    // red at the same input.
                    y_g = 2.0f * x * x;
                } else {
                    y_g = 1.0f - 2.0f * (1.0f - x) * (1.0f - x);
                }

                // B channel: maps 0..1 onto 0.25..0.75
                y_b = 0.5f * x + 0.25f;

                // Adding 0.5 before the int cast rounds to the nearest value. Every curve stays
                // within 0..1, so every entry stays within 0..255. Blue stores 64 at i = 0 and 191
                // at i = 255.
                lut.setRed(i, (int) (y_r * 255.0f + 0.5f));
                lut.setGreen(i, (int) (y_g * 255.0f + 0.5f));
                lut.setBlue(i, (int) (y_b * 255.0f + 0.5f));
            }

            // One pass maps each pixel's channels through the three tables, from imageIn into
            // imageOut.
            lut.forEach(imageIn, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            lut.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // strength is passed to setParams with the center fixed at (0.5, 0.5); presets use 0.5, 1.5 and 3.0.
    public static Bitmap applyFisheyeEffect(Context context, Bitmap image, float strength, boolean copy) {
        // The target is chosen as in applyGaussianBlur.
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            // The input allocation uses the default creation flags instead of the explicit
            // MIPMAP_NONE and USAGE_SCRIPT used elsewhere; the script reads it through the
            // sampler.
            Allocation imageIn = Allocation.createFromBitmap(rs, image);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            FisheyeScript fScript = new FisheyeScript(rs);
            fScript.setInputAllocation(imageIn);
            // CLAMP_LINEAR filters bilinearly and clamps coordinates to the edges, so samples that
            // fall outside the image repeat the border pixels.
            fScript.setSampler(Sampler.CLAMP_LINEAR(rs));
            fScript.setParams(imageIn.getType().getX(), imageIn.getType().getY(), 0.5f, 0.5f, strength);
            // The input and parameters are set first; the output is passed only here, to run.
            fScript.run(imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            fScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Always blend mode 1: multiply with the overlay, then a fixed exposure of 0.1.
    public static Bitmap applyOverlayBlend(Context context, Bitmap image, Bitmap imageOverlay, boolean copy) {
        return applyBlendMode(context, image, imageOverlay, 1, copy);
    }

    // Mode 1: multiply, then brighten; mode 2: overlay drawn over the image
    public static Bitmap applyBlendMode(Context context, Bitmap image, Bitmap imageOverlay, int mode, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            // The overlay is scaled with filtering to the source's exact size because the two
            // allocations are combined pixel by pixel. Only the local reference is replaced, not
            // the caller's bitmap. If scaling throws, the catch returns the target unblended.
            imageOverlay = Bitmap.createScaledBitmap(imageOverlay, image.getWidth(), image.getHeight(), true);

            RenderScript rs = RenderScript.create(context);
            // The input allocation is also the output: both blend calls write into imageIn, so no
            // separate output allocation exists.
            Allocation imageIn = Allocation.createFromBitmap(rs, image);
            Allocation imageOverArg = Allocation.createFromBitmap(rs, imageOverlay);
            ScriptIntrinsicBlend bScript = ScriptIntrinsicBlend.create(rs, Element.U8_4(rs));
            ExposureScript eScript = new ExposureScript(rs);

            switch (mode) {
                case 1: {                 // multiply
                    // Each channel becomes overlay * image / 255, so the result is never brighter
                    // than either; 200 and 128 give about 100. The exposure pass that follows
                    // works in place on the product.
                    bScript.forEachMultiply(imageOverArg, imageIn);
                    eScript.setExposure(0.1f);
                    eScript.apply(imageIn, imageIn);
                    break;
                }
                case 2: {                 // normal
                    // The overlay is the source and the image is the destination, so opaque
                    // overlay pixels replace the image and transparent ones let it show through.
                    bScript.forEachSrcOver(imageOverArg, imageIn);
                    break;
                }
            }

            // A mode other than 1 or 2 skips both blends, so the source pixels are copied back
            // unchanged.
            imageIn.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOverArg.destroy();
            bScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Presets pass strengths from 0.5 to 2.0.
    public static Bitmap applyVividEffect(Context context, Bitmap image, float strength, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            VividScript spScript = new VividScript(rs);
            // Strength is set before apply, which maps imageIn into imageOut.
            spScript.setStrength(strength);
            spScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            spScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Passes the four integers unchanged to setLeft, setTop, setRight and setBottom in that order,
    // then runs one apply.
    public static Bitmap applyRangeAdjust(Context context, Bitmap image, int i1, int i2, int i3, int i4, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            FaceScript fScript = new FaceScript(rs);

            fScript.setLeft(i1);
            fScript.setTop(i2);
            fScript.setRight(i3);
            fScript.setBottom(i4);
            fScript.apply(imageIn, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            fScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Runs the exposure pass from imageIn into imageOut, then the four-integer pass in place on
    // imageOut, so the second pass sees the brightened pixels. The presets pass exposure 0.1.
    public static Bitmap applyCompositeEffect(Context context, Bitmap image, int i1, int i2, int i3, int i4, float exposure, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            ExposureScript eScript = new ExposureScript(rs);
            eScript.setExposure(exposure);
            eScript.apply(imageIn, imageOut);

            FaceScript fScript = new FaceScript(rs);
            fScript.setLeft(i1);
            fScript.setTop(i2);
            fScript.setRight(i3);
            fScript.setBottom(i4);
            fScript.apply(imageOut, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            fScript.destroy();
            eScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // Runs the glow pass with the given radius from imageIn into imageOut, then the four-integer
    // pass in place on imageOut. The presets pass radii from -100 to -200.
    public static Bitmap applyTonalComposite(Context context, Bitmap image, int i1, int i2, int i3, int i4, float radius, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            GlowScript gScript = new GlowScript(rs);
            gScript.setRadius(radius);
            // The same order as in applyGlowEffect: the radius is set, run() is called, and then
            // apply runs.
            gScript.run();
            gScript.apply(imageIn, imageOut);

            FaceScript fScript = new FaceScript(rs);
            fScript.setLeft(i1);
            fScript.setTop(i2);
            fScript.setRight(i3);
            fScript.setBottom(i4);
            // Reading and writing imageOut means this pass works on the glow result, not on the
            // original image.
            fScript.apply(imageOut, imageOut);

            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            fScript.destroy();
            gScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

    // A single pass with no parameters, shaped like applyMonochromeEffect but using a different
    // script. Preset 76 is its only preset.
    public static Bitmap applyGrayscale(Context context, Bitmap image, boolean copy) {
        Bitmap imageCopy = copy ? image.copy(image.getConfig(), true) : image;
        if (imageCopy == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation imageIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation imageOut = Allocation.createTyped(rs, imageIn.getType());
            GrayscaleScript sScript = new GrayscaleScript(rs);
            sScript.apply(imageIn, imageOut);
            imageOut.copyTo(imageCopy);
            rs.destroy();
            imageIn.destroy();
            imageOut.destroy();
            sScript.destroy();
        }
        catch(Exception e) { }
        return imageCopy;
    }

}
