/*
 * OK button handler for the save success dialog; clicking it closes the dialog.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final SaveSuccessDialogTask parentTask;
	DismissClickListener(final SaveSuccessDialogTask parentTask) {
		this.parentTask = parentTask;
	}
	
	public void onClick(DialogInterface di, int w) {
		di.dismiss();
	}
}
