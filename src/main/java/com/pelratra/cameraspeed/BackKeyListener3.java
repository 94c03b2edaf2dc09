package com.pelratra.cameraspeed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class BackKeyListener3 implements View.OnKeyListener, PopupWindow.OnDismissListener {
	
	/**
	 * Every back key event is consumed, but the popup is only dismissed on key release. Since
	 * Android 6 the popup's own frame takes the back key and dismisses it before this listener.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
			    CameraCommon.popupWindow.dismiss();
			}
			return true;
		}
		return false;
	}

	/**
	 * A dismissal that neither a closing OK or Cancel nor dismissPopup asked for is the back key:
	 * it sends the back message.
	 */
	public void onDismiss() {
	    CameraCommon.popupCancelView.startAnimation(CameraCommon.popupAnimation);
	    CameraCommon.handler.sendEmptyMessage(CameraCommon.popupBackMessage);
	}
}
