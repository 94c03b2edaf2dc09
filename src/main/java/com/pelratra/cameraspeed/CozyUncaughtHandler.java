/*
 * Handles an uncaught exception by logging it, releasing and clearing the viewer's app
 * configuration, finishing the viewer and ending the process.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

//-----------------------------------------------------------------------------------------
//Uncaught exception handler
//-----------------------------------------------------------------------------------------
class CozyUncaughtHandler implements Thread.UncaughtExceptionHandler {
	final CozyImgViewer viewer;
	
	CozyUncaughtHandler(CozyImgViewer target){
		this.viewer = target;
	}
	
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("selsara", "***** UncaughtException has occured *****");
		if (viewer.appConfig != null) {
			viewer.appConfig.destroyAll();
			viewer.appConfig = null;
		}
		viewer.finish();
		// Ending the process stops every thread, including the one that threw.
		System.exit(0);
	}
}
