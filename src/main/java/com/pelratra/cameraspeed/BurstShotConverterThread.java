package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.selsara.Common.HImageUtils;

/**
 * Converts the burst frames held by secondaryBuffers: position i gets a half-size thumbnail in
 * thumbCache[i] and a full-size JPEG in jpegCache[i], both unrotated. convertedFrameCount counts the
 * converted frames; the progress message carries that count in arg1, the done message follows.
 */
class BurstShotConverterThread extends Thread {
	final CameraCommon settings;
	Handler handler;
	int progressMessage;
	int doneMessage;
	volatile boolean stopRequested = false;

	BurstShotConverterThread(CameraCommon settings) {
		this.settings = settings;
	}

	public void scheduleMessages(Handler handler, int progress, int done) {
		this.handler = handler;
		progressMessage = progress;
		doneMessage = done;
	}

	public void requestStop() {
		stopRequested = true;
	}

	/**
	 * The frame in the given cache slot as an unrotated bitmap of the preview size, or null.
	 */
	static Bitmap decodeFrame(CameraCommon settings, int slot) {
		// Null when the native converter is not loaded, no picture size is known, or the slot
		// holds no frame.
		if (!CameraCommon.nativeLoaded || settings.pictureSize == null || CameraCommon.frameCache[slot] == null) {
			return null;
		}
		// The bitmap takes its size from pictureSize.
		Bitmap bitmap = Bitmap.createBitmap(settings.pictureSize.width, settings.pictureSize.height, Bitmap.Config.ARGB_8888);
		HImageUtils.YUV2RGBHV(bitmap, CameraCommon.frameCache[slot], false, false);
		return bitmap;
	}

	@Override
	public void run() {
		CameraCommon.convertedFrameCount = 0;
		int total = CameraCommon.secondaryBuffers.count();
		// Clears every position first so no result of an earlier run remains, and recycles the old
		// thumbnails.
		for (int i = 0; i < total; i++) {
			CameraCommon.jpegCache[i] = null;
			if (CameraCommon.thumbCache[i] != null) {
				CameraCommon.thumbCache[i].recycle();
				CameraCommon.thumbCache[i] = null;
			}
		}
		// A stop request is checked only between frames.
		for (int i = 0; i < total && !stopRequested; i++) {
			try {
				Bitmap bitmap = decodeFrame(settings, CameraCommon.secondaryBuffers.indexAt(i));
				if (bitmap != null) {
					CameraCommon.jpegCache[i] = settings.bitmapToJpegBytes(bitmap);
					// Half size by integer division, e.g. 1280x720 gives 640x360; the full bitmap
					// is recycled only after scaling.
					Bitmap thumb = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
					bitmap.recycle();
					CameraCommon.thumbCache[i] = thumb;
				}
			} catch (Throwable t) {
				// A failed frame leaves its slots null but is still counted below, so users of the
				// caches must check for null.
				System.gc();
			}
			// Set before the progress message, so the receiver never sees a count below arg1.
			CameraCommon.convertedFrameCount = i + 1;
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, progressMessage, i + 1, 0));
			}
		}
		// After a stop request no done message is sent.
		if (handler != null && !stopRequested) {
			handler.sendEmptyMessage(doneMessage);
		}
	}
}
