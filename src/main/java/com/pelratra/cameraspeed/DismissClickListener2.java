/*
 * Handles the OK button of the save-success dialog that SaveSuccessDialogRunnable builds, by
 * dismissing that dialog.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
	final SaveSuccessDialogRunnable dialogRunnable;

	DismissClickListener2(SaveSuccessDialogRunnable runnable) {
		dialogRunnable = runnable;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
	}
}
