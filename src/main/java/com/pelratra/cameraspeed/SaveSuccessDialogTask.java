/*
 * Shows a cancelable dialog on the UI thread reporting the save, with the file name in brackets
 * and an OK button that closes it.
 */
package com.pelratra.cameraspeed;

import android.app.AlertDialog;

class SaveSuccessDialogTask implements Runnable {
	final GifSaveThread saveTask;
	SaveSuccessDialogTask(final GifSaveThread saveTask) {
		this.saveTask = saveTask;
	}
	
	public void run() {
		new AlertDialog.Builder(saveTask.owner).setMessage(saveTask.owner.getString(R.string.strSaved) + "\n[" + saveTask.fileName + "]")
		.setCancelable(true)
		.setPositiveButton(saveTask.owner.getString(R.string.strOK), new DismissClickListener(this)).show();
		
	}
}
