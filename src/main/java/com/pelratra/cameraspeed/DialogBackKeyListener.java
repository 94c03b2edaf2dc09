/*
 * Swallows back-key down and up events; the up event cancels handler message 22 and dismisses the
 * shared dialog, ignoring an IllegalArgumentException thrown by dismiss. Any other key returns
 * false.
 */
package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;

// Closes the dialog when the back key is released
class DialogBackKeyListener implements View.OnKeyListener {
    final HSCamera camera;

    DialogBackKeyListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                camera.handler.removeMessages(22);
                try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
            }
            return true;
        }
        return false;
    }
}
