/*
 * Finishes the owner activity when the dialog this is attached to is cancelled, such as by the
 * Back key.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ExitOnCancelListener2 implements DialogInterface.OnCancelListener {
	
	final GIFCreatorFromBuffer owner;
	
	ExitOnCancelListener2(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void onCancel(DialogInterface dialog) {
		owner.finish();
	}
}
