/*
 * Runs on the UI handler after rotation: it redraws the gallery, resets currentImage so the
 * rotated frame is copied again, and hides the progress.
 */
package com.pelratra.cameraspeed;

import android.widget.BaseAdapter;

class RotateFramesDoneTask implements Runnable {
	final RotateFramesTask2 rotateTask;

	RotateFramesDoneTask(RotateFramesTask2 task) {
		rotateTask = task;
	}

	@Override
	public void run() {
		((BaseAdapter) rotateTask.clickListener.creator.galleryAdapter)
				.notifyDataSetChanged();
		rotateTask.clickListener.creator.currentImage = -1;
		rotateTask.clickListener.creator.hideProgress();
	}
}
