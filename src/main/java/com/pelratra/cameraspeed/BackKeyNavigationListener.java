/*
 * Handles the back key on the view it is attached to. On key-up it cancels pending handler message
 * 22 and closes the dialog. It then restarts the preview while a burst is running, or otherwise
 * stops the preview and sends handler message 1.
 */
package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;

// Back key: closes the dialog, then restarts or stops the preview
class BackKeyNavigationListener implements View.OnKeyListener {
    final HSCamera camera;

    BackKeyNavigationListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                camera.handler.removeMessages(22);
                try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
                if (camera.isBurstRunning)
                    camera.restartPreview();
                else {
                    camera.stopPreview();
                    camera.handler.sendEmptyMessage(1);
                }
            }
            // Both the down and up events of the back key are consumed, so the key never reaches
            // default handling.
            return true;
        }
        return false;
    }
}
