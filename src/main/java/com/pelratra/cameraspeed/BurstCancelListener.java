package com.pelratra.cameraspeed;

import android.content.DialogInterface;

// Notifies the viewer's handler when the dialog is cancelled
class BurstCancelListener implements DialogInterface.OnCancelListener {
    final BurstShotViewer viewer;

    BurstCancelListener(BurstShotViewer bsv) {
        viewer = bsv;
    }

    public void onCancel(DialogInterface dialog) {
        // Message 7 tells the viewer's handler the dialog was cancelled.
        viewer.viewerHandler.sendEmptyMessage(7);
    }
}
