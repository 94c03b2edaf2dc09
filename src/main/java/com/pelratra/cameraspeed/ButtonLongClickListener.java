package com.pelratra.cameraspeed;

import android.view.View;

// Long-press: effect button opens the mode dialog, GIF rewind notifies the handler
class ButtonLongClickListener implements View.OnLongClickListener {
    final HSCamera camera;

    ButtonLongClickListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.BtnEffect:
            // Long-pressing the effect button opens the mode dialog at modeAnchor.
            camera.showModeDialog(camera.modeAnchor);
            return true;
        case R.id.BtnGifRewind:
            // Message 10 is sent only when secondaryBuffers exists, and a positive timerSecondsLeft
            // cancels the timer first.
            if (CameraCommon.secondaryBuffers != null) {
                if (CameraCommon.timerSecondsLeft > 0) camera.cancelCountdown();
                camera.handler.sendEmptyMessage(10);
            }
            // Always consumed, so no normal click follows the long press.
            return true;
        }
        return false;
    }
}
