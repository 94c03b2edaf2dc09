/*
 * Runs on the UI thread after a save and shows a cancelable dialog with the saved message and the
 * GIF's file name, closed by an OK button.
 */
package com.pelratra.cameraspeed;

import android.app.AlertDialog;

class SaveSuccessDialogRunnable implements Runnable {
	final GifEncodeThread encodeTask;

	SaveSuccessDialogRunnable(GifEncodeThread task) {
		encodeTask = task;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(encodeTask.creator)
				.setMessage(
						encodeTask.creator.getString(R.string.strSaved) + "\n"
								+ "[" + encodeTask.fileName + "]")
				.setCancelable(true)
				.setPositiveButton(
						encodeTask.creator.getString(R.string.strOK),
						new DismissClickListener2(this)).show();
	}
}
