/*
 * Rotates each converted frame in thumbCache by 90 degrees off the UI thread and replaces the
 * cached bitmaps. It then posts RotateDoneTask to the owner's uiHandler to update the screen.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;

class RotateFramesTask implements Runnable {
	final ToolbarClickListener listener;
	RotateFramesTask(final ToolbarClickListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		for (int i=0; i<CameraCommon.convertedFrameCount; i++) {
			Bitmap bitmap = CameraCommon.thumbCache[i];
			bitmap = CameraCommon.rotateBitmap(bitmap, 90);
			CameraCommon.thumbCache[i] = bitmap;
		}	
		listener.owner.uiHandler.post(new RotateDoneTask(this));		
	}
}
