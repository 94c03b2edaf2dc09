/*
 * Logs an uncaught exception, releases the shared settings object, finishes the owner activity and
 * ends the process.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

class CrashHandler2 implements Thread.UncaughtExceptionHandler {
	
	final GIFCreatorFromBuffer owner;
	
	CrashHandler2(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("CameraSpeed", "***** UncaughtException has occured *****");
		
		if (GIFCreatorFromBuffer.settings != null) {
			GIFCreatorFromBuffer.settings.destroyAll();
			// Cleared so that nothing uses the destroyed settings afterwards.
			GIFCreatorFromBuffer.settings = null;
		}
		owner.finish();
		System.exit(0);
	}
}
