/*
 * Handles an uncaught exception by logging it, releasing and clearing the viewer's static shared
 * state, finishing the viewer and exiting the process.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

class CrashHandler5 implements Thread.UncaughtExceptionHandler
{
    final BurstShotViewer viewer;

    CrashHandler5(BurstShotViewer v)
    {
        viewer = v;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.e("burstcam", "***** UncaughtException has occured *****");

        if (BurstShotViewer.sharedState != null)
        {
            BurstShotViewer.sharedState.destroyAll();
            BurstShotViewer.sharedState = null;
        }

        viewer.finish();
        System.exit(0);
    }
}
