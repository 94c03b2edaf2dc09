/*
 * Probe callback. Each frame it receives is logged and sets CameraCommon.bufferedPreviewOk, which
 * FrameProcessCallback checks to skip copying frames into frameCache.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;
import android.util.Log;

class BufferedPreviewCallback implements Camera.PreviewCallback {
	final CameraPreview owner;

	BufferedPreviewCallback(CameraPreview owner) {
		this.owner = owner;
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
		Log.d("selsara", "*************** Buffered Preview is OK **************");
		CameraCommon.bufferedPreviewOk = true;
	}
}
