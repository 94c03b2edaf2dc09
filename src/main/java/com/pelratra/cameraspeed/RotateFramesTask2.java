/*
 * Rotates every cached frame by 90 degrees off the UI thread, storing each result back in
 * thumbCache, then posts RotateFramesDoneTask to the UI handler.
 */
package com.pelratra.cameraspeed;

class RotateFramesTask2 implements Runnable {
	final MainButtonClickListener clickListener;

	RotateFramesTask2(MainButtonClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void run() {
		for (int i = 0; i < GIFCreatorFromFiles.appState.burstFiles.size(); i++) {
			CameraCommon.thumbCache[i] = CameraCommon.rotateBitmap(CameraCommon.thumbCache[i], 90);
		}
		clickListener.creator.uiHandler.post(new RotateFramesDoneTask(this));
	}

}
