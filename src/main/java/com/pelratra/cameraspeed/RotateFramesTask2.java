package com.pelratra.cameraspeed;

import android.graphics.Bitmap;

class RotateFramesTask2 implements Runnable {
	final MainButtonClickListener clickListener;

	RotateFramesTask2(MainButtonClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void run() {
		// Rotates each cached thumbnail by 90 degrees off the UI thread; the loop is bounded by
		// the burst file count.
		for (int i = 0; i < GIFCreatorFromFiles.appState.burstFiles.size(); i++) {
			Bitmap b = CameraCommon.rotateBitmap(CameraCommon.thumbCache[i],
					90);
			CameraCommon.thumbCache[i] = b;
		}
		// UI updates must run on the UI thread, so completion is posted to the handler.
		clickListener.creator.uiHandler.post(new RotateFramesDoneTask(this));
	}

}
