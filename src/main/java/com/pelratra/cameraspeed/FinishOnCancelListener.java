package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
    final CozyImgShare activity;
    
    FinishOnCancelListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    /**
     * Cancelling only finishes the activity; unlike the exit listeners, it leaves exitRequested
     * unset.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
