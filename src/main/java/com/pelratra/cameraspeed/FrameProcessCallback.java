/*
 * Handles each preview frame between beginProcessing and endProcessing. endProcessing runs inside
 * previewLock. YUV frames stamp the metadata slot at frameIndex with the orientation. Unless
 * buffered preview was reported working, the frame is also copied into frameCache at the same
 * index. captureActive is cleared for RGB_565 and JPEG frames, when primaryBuffers are ready and
 * autoSave is on, and on any Throwable.
 */
package com.pelratra.cameraspeed;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.Arrays;

class FrameProcessCallback implements Camera.PreviewCallback {
	final CameraPreview owner;
	
	FrameProcessCallback(CameraPreview owner) {
		this.owner = owner;
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
		owner.frameListener.beginProcessing();
		synchronized (owner.previewLock) {
			int format = camera.getParameters().getPreviewFormat();
			switch (format) {
			case ImageFormat.RGB_565:
			case ImageFormat.JPEG:
				CameraCommon.captureActive = false;
				break;
			case ImageFormat.NV16:
			case ImageFormat.NV21:
			case ImageFormat.YUY2:
				try {
				    CameraCommon.metaCache[CameraCommon.frameIndex].setOrientation(CameraCommon.exifOrientation);
				    CameraCommon.metaCache[CameraCommon.frameIndex].update();
				    // Arrays.copyOf gives the cache its own array, so the cached frame does not
				    // depend on the buffer the camera passed in.
				    if (!CameraCommon.bufferedPreviewOk)
				        CameraCommon.frameCache[CameraCommon.frameIndex] = Arrays.copyOf(data, data.length);
				    
					if (CameraCommon.primaryBuffers.isReady() && CameraCommon.autoSave) {
					    synchronized (owner.settings.saveLock) {
				            CameraCommon.captureActive = false;
					    }
		            }

				} catch (Throwable e) {
				    CameraCommon.captureActive = false;
				}
				break;
			default:
				break;
			}
			owner.frameListener.endProcessing();
		}
	}
}
