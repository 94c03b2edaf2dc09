package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    final CozyImgShare activity;
    
    ExitDialogClickListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    /**
     * Any button requests the exit of the whole app and closes the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CameraCommon.exitRequested = true;
        activity.finish();
    }
}
