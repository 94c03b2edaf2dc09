/*
 * Cancel handler for the popup. With dismissFirst set, the popup's dismiss listener is cleared
 * before closing, so only popupCancelMessage is sent for this close.
 */
package com.pelratra.cameraspeed;

import android.view.View;

/**
 * Cancel handler. It mirrors ViewClickListener but animates the cancel view and sends popupCancelMessage.
 */
class WidgetClickListener implements View.OnClickListener {
    private final boolean dismissFirst;
    
    WidgetClickListener(boolean dismissFirst) {
        this.dismissFirst = dismissFirst;
    }

    @Override
    public void onClick(View v) {
        if (dismissFirst) {
            // Clearing the listener first stops the popup's registered dismiss listener from
            // running for this dismissal.
            CameraCommon.popupWindow.setOnDismissListener(null);
            CameraCommon.popupWindow.dismiss();
        }
        CameraCommon.popupCancelView.startAnimation(CameraCommon.popupAnimation);
        CameraCommon.handler.sendEmptyMessage(CameraCommon.popupCancelMessage);
    }

}
