/*
 * Closes the freeze viewer when the dialog it is attached to is cancelled, for example with the
 * back key.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

//-----------------------------------------------------------------------------------------
//Cancel listener: closes the viewer
//-----------------------------------------------------------------------------------------
class FreezeCancelListener implements DialogInterface.OnCancelListener {
	final FreezeViewer viewer;

	FreezeCancelListener(FreezeViewer target){
		this.viewer = target;
	}

    public void onCancel(DialogInterface di) {
    	viewer.finish();
    }
}
