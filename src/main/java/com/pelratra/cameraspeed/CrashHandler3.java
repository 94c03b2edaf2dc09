/*
 * Last-resort handler for uncaught exceptions: it logs, tears down the shared appState, finishes
 * the activity and ends the process.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

class CrashHandler3 implements Thread.UncaughtExceptionHandler {
	final GIFCreatorFromFiles creator;

	CrashHandler3(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("selsara", "***** UncaughtException has occured *****");
		if (GIFCreatorFromFiles.appState != null) {
			GIFCreatorFromFiles.appState.destroyAll();
			// Nulled after teardown so nothing reuses the destroyed state.
			GIFCreatorFromFiles.appState = null;
		}
		creator.finish();
		System.exit(0);
	}

}
