/*
 * Runs off the UI thread to load the latest thumbnail through CameraCommon.loadLatestThumbnail,
 * then posts an ImageButtonBitmapSetter for the button to the activity's UI thread. Any exception
 * drops the update, so no setter is posted.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.widget.ImageButton;

class BitmapCaptureTask implements Runnable {
    final CameraCommon settings;
    private final ImageButton button;

    BitmapCaptureTask(CameraCommon settings, ImageButton button) {
        this.settings = settings;
        this.button = button;
    }
    
    @Override
    public void run() {
        try {
            Bitmap bitmap = CameraCommon.loadLatestThumbnail();
            settings.activity.runOnUiThread(new ImageButtonBitmapSetter(this, button, bitmap));
        } catch (Exception e) {
        }
    }
}
