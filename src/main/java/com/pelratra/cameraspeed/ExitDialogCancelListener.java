package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ExitDialogCancelListener implements DialogInterface.OnCancelListener
{
    final CozyImgShare activity;
    
    ExitDialogCancelListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    /**
     * Cancelling marks shared state dirty and closes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        CameraCommon.isDirty = true;
        activity.finish();
    }
}
