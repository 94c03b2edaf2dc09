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
     * Cancelling requests the exit of the whole app and closes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        CameraCommon.exitRequested = true;
        activity.finish();
    }
}
