package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ExitDialogOkListener implements DialogInterface.OnClickListener
{
    final CozyImgShare activity;
    
    ExitDialogOkListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    /**
     * The OK button requests the exit of the whole app and closes the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CameraCommon.exitRequested = true;
        activity.finish();
    }
}
