/*
 * Runs on the UI handler once all frames are loaded: it hides the countdown and the progress, and
 * resets currentImage to -1 so the selected frame is copied again.
 */
package com.pelratra.cameraspeed;

class LoadFramesDoneTask implements Runnable {
	final LoadFramesTask loadTask;

	LoadFramesDoneTask(LoadFramesTask task) {
		loadTask = task;
	}

	@Override
	public void run() {
		loadTask.creator.uiHandler.sendEmptyMessage(4); // Count down off.
		loadTask.creator.currentImage = -1;
		loadTask.creator.hideProgress();
	}

}
