/*
 * On any uncaught exception, releases the activity's shared app state, finishes the activity and
 * ends the process with exit code 0.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
    final CozyImgShare activity;

    CrashHandler(CozyImgShare owner)
    {
        activity = owner;
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        Log.e("CameraApp", "***** UncaughtException has occured *****");

        if (activity.appState != null)
        {
            activity.appState.destroyAll();
            activity.appState = null;
        }
        activity.finish();
        // Ends the whole process here, so no other exception handler is called after this one.
        System.exit(0);
    }
}
