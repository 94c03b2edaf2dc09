/*
 * Every touch event cancels and reposts handler message 22 three seconds out, so it fires only
 * after 3 seconds without touches. Returning false leaves the event to the view.
 */
package com.pelratra.cameraspeed;

import android.view.MotionEvent;
import android.view.View;

// Restarts the 3-second delayed message 22 on every touch
class IdleTimerTouchListener implements View.OnTouchListener {
    final HSCamera camera;

    IdleTimerTouchListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public boolean onTouch(View v, MotionEvent event) {
        camera.handler.removeMessages(22);
        camera.handler.sendEmptyMessageDelayed(22, 3000L);
        return false;
    }
}
