package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.widget.ImageButton;

/**
 * Shows the thumbnail loaded by a BitmapCaptureTask on its button, on the UI thread; with no
 * picture the button keeps its image.
 */
class ImageButtonBitmapSetter implements Runnable {
    final BitmapCaptureTask task;
    private final ImageButton button;
    private final Bitmap bitmap;

    /**
     * The task is kept so the caller can tell which capture this result belongs to.
     */
    ImageButtonBitmapSetter(BitmapCaptureTask task, ImageButton button, Bitmap bitmap) {
        this.task = task;
        this.button = button;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A failed load gives null, and the button then keeps its current image.
        if (bitmap != null) {
            button.setImageBitmap(bitmap);
        }
    }
}
