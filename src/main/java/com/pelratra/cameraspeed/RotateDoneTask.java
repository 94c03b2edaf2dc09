/*
 * Finishes a rotation on the UI thread: it refreshes the thumbnails, clears currentFrame so the
 * preview is redrawn, and hides the progress dialog.
 */
package com.pelratra.cameraspeed;

import android.widget.BaseAdapter;

class RotateDoneTask implements Runnable {
	final RotateFramesTask rotateTask;
	RotateDoneTask(final RotateFramesTask rotateTask) {
		this.rotateTask = rotateTask;
	}
	
	public void run() {
		((BaseAdapter)rotateTask.listener.owner.galleryAdapter).notifyDataSetChanged();
		rotateTask.listener.owner.currentFrame = -1;
		rotateTask.listener.owner.hideProgressDialog();
	}
}
