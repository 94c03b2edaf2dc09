/*
 * Handles an uncaught exception by logging its message, releasing the viewer's settings, finishing
 * the viewer and ending the process with status 0.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

//-----------------------------------------------------------------------------------------
//Uncaught exception handler
//-----------------------------------------------------------------------------------------
class FreezeUncaughtHandler implements Thread.UncaughtExceptionHandler {
	final FreezeViewer viewer;

	FreezeUncaughtHandler(FreezeViewer target){
		this.viewer = target;
	}

    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("selsara", "***** UncaughtException has occured *****\n" + ex.getMessage());
        // The settings are released only if present, and the field is then cleared.
        if (viewer.appSettings != null) {
        	viewer.appSettings.destroyAll();
        	viewer.appSettings = null;
        }
        viewer.finish();
        System.exit(0);
    }
}
