package com.pelratra.cameraspeed;

import android.view.View;

/**
 * OK handler. When dismissFirst is set the popup closes before the animation and popupOkMessage
 * message.
 */
class ViewClickListener implements View.OnClickListener {
    private final boolean dismissFirst;
    
    ViewClickListener(boolean dismissFirst) {
        this.dismissFirst = dismissFirst;
    }
    
    @Override
    public void onClick(View v) {
        if (dismissFirst) {
            CameraCommon.popupWindow.setOnDismissListener(null);
            CameraCommon.popupWindow.dismiss();
        }
        CameraCommon.popupOkView.startAnimation(CameraCommon.popupAnimation);
        CameraCommon.handler.sendEmptyMessage(CameraCommon.popupOkMessage);
    }
}
