package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener3 implements View.OnKeyListener {
	
	/**
	 * Every back key event is consumed, but the popup is only dismissed and the back message sent
	 * on key release.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
			    CameraCommon.popupWindow.dismiss();
			    CameraCommon.popupCancelView.startAnimation(CameraCommon.popupAnimation);
			    CameraCommon.handler.sendEmptyMessage(CameraCommon.popupArg3);
			}
			return true;
		}
		return false;
	}
}
