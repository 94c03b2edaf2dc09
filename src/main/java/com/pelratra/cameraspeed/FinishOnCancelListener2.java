/*
 * Closes the GIF creator activity whenever the dialog it is attached to is cancelled, e.g. by the
 * Back key.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {
	final GIFCreatorFromFiles creator;

	FinishOnCancelListener2(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		creator.finish();
	}
}
