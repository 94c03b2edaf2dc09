/*
 * When the save progress dialog is cancelled, message 5 on uiHandler stops the save thread and
 * hides the countdown.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class CancelMessageListener implements DialogInterface.OnCancelListener {
	final GIFCreatorFromBuffer owner;
	CancelMessageListener (final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void onCancel(DialogInterface dialog) {
		// cancel saving
		owner.uiHandler.sendEmptyMessage(5);
	}
}
