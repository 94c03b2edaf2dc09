/*
 * Dialog that consumes volume up and down key presses so they do nothing while it is showing;
 * other keys go to the default Dialog handling.
 */
package com.pelratra.cameraspeed;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class VolumeKeyDialog2 extends Dialog {
	
	final GIFCreatorFromBuffer owner;
	
	VolumeKeyDialog2(final GIFCreatorFromBuffer owner, Context context, int theme) {
		super(context, theme);
		this.owner = owner;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
				keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, ev);
		}
	}
}
