package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Saves the frames held by secondaryBuffers as JPEG files with thumbnails. After each file the
 * progress message carries the number saved in arg1 (the thumbnail is in CameraCommon.cachedBitmap);
 * the done message follows the last one.
 */
class BurstShotAutoSaveThread extends Thread {
	/**
	 * Kept for the decode call; the static caches in CameraCommon hold the frames themselves.
	 */
	final CameraCommon settings;
	Handler handler;
	int progressMessage;
	int doneMessage;
	volatile boolean stopRequested = false;

	BurstShotAutoSaveThread(CameraCommon settings) {
		this.settings = settings;
	}

	public void scheduleMessages(Handler handler, int progress, int done) {
		this.handler = handler;
		progressMessage = progress;
		doneMessage = done;
	}

	public void stopSaving() {
		stopRequested = true;
	}

	@Override
	public void run() {
		// The count is read once, so frames added after the start are not saved by this run.
		int total = CameraCommon.secondaryBuffers.count();
		for (int i = 0; i < total && !stopRequested; i++) {
			int slot = CameraCommon.secondaryBuffers.indexAt(i);
			// The lock is taken per frame, so another save waits for at most one frame, not the
			// whole run.
			synchronized (settings.saveLock) {
				try {
					Bitmap bitmap = BurstShotConverterThread.decodeFrame(settings, slot);
					if (bitmap == null) {
						// An undecodable frame is skipped without a progress message.
						continue;
					}
					byte[] jpeg = settings.bitmapToJpegBytes(bitmap);
					bitmap.recycle();
					Bitmap thumb = CameraCommon.saveWithExif(CameraCommon.baseDir, CameraCommon.thumbDir, jpeg, CameraCommon.metaCache[slot]);
					if (thumb != null) {
						CameraCommon.cachedBitmap = thumb;
					}
				} catch (Throwable t) {
					// Any failure, out-of-memory included, skips the frame without a progress
					// message.
					System.gc();
					continue;
				}
			}
			if (handler != null) {
				// arg1 is the position i + 1, so after a skipped frame it is ahead of the files
				// actually written.
				handler.sendMessage(Message.obtain(handler, progressMessage, i + 1, 0));
			}
		}
		if (handler != null) {
			// Sent also after a stop request, so the receiver always gets an end.
			handler.sendEmptyMessage(doneMessage);
		}
	}
}
