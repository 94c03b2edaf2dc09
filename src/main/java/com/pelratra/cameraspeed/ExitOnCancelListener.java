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
     * Cancelling marks shared state dirty and finishes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        CameraCommon.isDirty = true;
        activity.finish();
    }
}
