/*
 * Draws its bitmap clipped to a rounded rectangle by filling a round rect with a clamped bitmap
 * shader on the drawable's own paint. The corner radius is 15 percent of the bitmap's shorter
 * side, e.g. 200x100 gives 15. The rectangle is the bitmap's own size at the origin.
 */
package com.selsara.Common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class RoundedBitmapDrawable extends BitmapDrawable {
    private final BitmapShader shader;
    private final RectF bounds;
    private final Paint paint;
    private final float cornerRadius;
    
    public RoundedBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        
        Bitmap source = getBitmap();
        shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = getPaint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        int width = source.getWidth();
        int height = source.getHeight();
        bounds = new RectF(0, 0, width, height);
        cornerRadius = Math.min(width, height) * 0.15f;
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Draws into the fixed bitmap-sized rectangle only, not the drawable's bounds.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
