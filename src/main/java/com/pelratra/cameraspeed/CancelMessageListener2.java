/*
 * When the dialog is cancelled, this sends message 5 to the UI handler, which hides the progress
 * and stops any running GIF save.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class CancelMessageListener2 implements DialogInterface.OnCancelListener {
	final GIFCreatorFromFiles creator;

	CancelMessageListener2(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		creator.uiHandler.sendEmptyMessage(5);
	}

}
