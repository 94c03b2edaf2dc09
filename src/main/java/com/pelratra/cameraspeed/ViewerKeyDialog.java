/*
 * A dialog for the burst viewer that swallows volume up and volume down presses, so they do
 * nothing while it shows; other keys get the normal dialog handling.
 */
package com.pelratra.cameraspeed;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class ViewerKeyDialog extends Dialog {
	final BurstShotViewer viewer;

	ViewerKeyDialog(BurstShotViewer instance, Context context, int theme) {
		super(context, theme);
		viewer = instance;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
