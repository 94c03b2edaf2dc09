/*
 * Turns each preview frame into CameraCommon.scratchBitmap while holding owner.previewLock, so
 * frames from this callback never overlap the frame processing that uses the same lock. RGB_565
 * and JPEG frames are decoded into a new bitmap. YUV frames are converted either natively by
 * HImageUtils into the bitmap already held, or through CameraPreview.decodeYuvToBitmap. Every
 * frame, whatever its format, then stamps the shared metadata holder with the current
 * exifOrientation and ends with frameListener.finishFrame.
 */
package com.pelratra.cameraspeed;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.selsara.Common.HImageUtils;

class BitmapPreviewCallback implements Camera.PreviewCallback {
	final CameraPreview owner;

	BitmapPreviewCallback(CameraPreview owner) {
		this.owner = owner;
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
		synchronized (owner.previewLock) {
			int format = camera.getParameters().getPreviewFormat();
			switch (format) {
			case ImageFormat.RGB_565:
			case ImageFormat.JPEG:
				// The old bitmap is recycled before it is replaced, so its pixels are released.
				// decodeByteArray returns null when the data cannot be decoded, which leaves
				// scratchBitmap null.
				if (CameraCommon.scratchBitmap != null) {
					CameraCommon.scratchBitmap.recycle();
					CameraCommon.scratchBitmap = null;
				}
				CameraCommon.scratchBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				break;
			case ImageFormat.NV16:
			case ImageFormat.NV21:
			case ImageFormat.YUY2:
				// The native calls write into the bitmap already in scratchBitmap and nothing here
				// allocates it. The boolean pair passed differs by case: (true, false) for a
				// front-camera frame, and while taking a picture only when rotationMode is 1;
				// (true, true) for a rear-camera preview frame when isBullhead is set; (false,
				// false) otherwise.
				if (CameraPreview.useNativeConversion) {
				    if (CameraCommon.isTakingPicture) {
    				    if (CameraCommon.rotationMode == 1 && CameraCommon.frontCamera) {
    				        HImageUtils.YUV2RGBHV(CameraCommon.scratchBitmap, data, true, false);
    				    } else {
    				        HImageUtils.YUV2RGBHV(CameraCommon.scratchBitmap, data, false, false);
    				    }
    				    break;
    				} else {
    				    if (CameraCommon.frontCamera) {
                            HImageUtils.YUV2RGBHV(CameraCommon.scratchBitmap, data, true, false);
                        } else {
                            try {
                                if (owner.settings.isBullhead) {
                                    HImageUtils.YUV2RGBHV(CameraCommon.scratchBitmap, data, true, true);
                                } else {
                                    HImageUtils.YUV2RGBHV(CameraCommon.scratchBitmap, data, false, false);
                                }
                            } catch (UnsatisfiedLinkError e) {
                                // The JPEG fallback is taken only on the rear-camera preview path,
                                // and only when the native library cannot be linked. Any other
                                // failure propagates out of the callback.
                                if (CameraCommon.scratchBitmap != null) {
                                    CameraCommon.scratchBitmap.recycle();
                                    CameraCommon.scratchBitmap = null;
                                }
                                CameraCommon.scratchBitmap = CameraPreview.decodeYuvToBitmap(camera.getParameters(), camera.getParameters().getPreviewSize(), data);
                            }
                        }
    				}
				} else {
					if (CameraCommon.scratchBitmap != null) {
						CameraCommon.scratchBitmap.recycle();
						CameraCommon.scratchBitmap = null;
					}
					CameraCommon.scratchBitmap = CameraPreview.decodeYuvToBitmap(camera.getParameters(), camera.getParameters().getPreviewSize(), data);
				}
				break;
			default:
				break;
			}
				// These run for every format, including formats the switch ignores, so the
				// metadata always carries the orientation that was current when the frame arrived.
				CameraCommon.metadataHolder.setOrientation(CameraCommon.exifOrientation);
				CameraCommon.metadataHolder.update();
			// finishFrame is called while previewLock is still held.
			owner.frameListener.finishFrame();
		}
	}
}
