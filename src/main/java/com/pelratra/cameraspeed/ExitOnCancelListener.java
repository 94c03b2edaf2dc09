package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener
{
    final CozyImgShare activity;
    
    ExitOnCancelListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    /**
     * Cancelling requests the exit of the whole app and finishes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        CameraCommon.exitRequested = true;
        activity.finish();
    }
}
