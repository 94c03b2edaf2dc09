/*
 * Loops over the chosen frame range to play a preview: it copies each cached frame into the shared
 * bitmaps, asks the UI handler to redraw, then sleeps for the delay slider's time. Direction,
 * range and step are read again on every pass, so changes take effect at the next loop.
 * stopAndWait clears running and polls for stopped. When run ends it resets currentImage and, if
 * setNotifier was called, sends the notifier its message code.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

class PlaybackThread extends Thread {
	final GIFCreatorFromFiles creator;

	PlaybackThread(GIFCreatorFromFiles instance) {
		super();
		creator = instance;
	}

	volatile boolean running;
	volatile boolean stopped;
	int frameStep;
	int delayMs;

	Handler notifyHandler;
	int notifyWhat = -1;

	public void setNotifier(Handler h, int what) {
		notifyHandler = h;
		notifyWhat = what;
	}

	/**
	 * Polls every 10 ms up to 100 times, about one second, for run to set stopped.
	 */
	public void stopAndWait() {
		stopped = false;
		running = false;
		for (int i = 0; i < 100; i++) {
			if (stopped)
				break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}

		}
	}

	@Override
	public void run() {
		running = true;
		stopped = false;
		while (running) {
			// Direction 0 plays start to end and 1 plays end to start; 2 plays forward then back,
			// and its forward leg stops short of end so end is not shown twice in a row.
			switch (creator.direction) {
			case 0:
				for (int i = creator.startIndex; i <= creator.endIndex; i += creator.skipFrames + 1) {
					if (!running)
						break;
					showFrame(i);
				}
				break;
			case 1:
				for (int i = creator.endIndex; i >= creator.startIndex; i -= creator.skipFrames + 1) {
					if (!running)
						break;
					showFrame(i);
				}
				break;
			case 2:
				for (int i = creator.startIndex; i < creator.endIndex; i += creator.skipFrames + 1) {
					if (!running)
						break;
					showFrame(i);
				}
				for (int i = creator.endIndex; i >= creator.startIndex; i -= creator.skipFrames + 1) {
					if (!running)
						break;
					showFrame(i);
				}
				break;
			}
		}
		// currentImage -1 makes the next selection copy its frame again.
		creator.currentImage = -1;
		if (notifyHandler != null)
			notifyHandler.sendEmptyMessage(notifyWhat);
		stopped = true;
	}

	void showFrame(int idx) {
		frameStep = creator.skipFrames + 1;
		// Same mapping as the delay slider: progress 0 gives 10 ms and progress 5 gives 60 ms.
		if (creator.seekBarDelay.getProgress() == 0)
			delayMs = 10;
		else
			delayMs = creator.seekBarDelay.getProgress() * 10 + 10;
		if (CameraCommon.thumbCache == null)
			return;
		// A frame that is not cached is skipped without sleeping, so gaps in the cache do not slow
		// playback.
		if (CameraCommon.thumbCache[idx] == null)
			return;
		try {
			synchronized (creator.bufferLock) {
				if (CameraCommon.nativeLoaded) {
					if (CameraCommon.thumbCache[idx] != null) {
						Matrix m = new Matrix();
						GIFCreatorFromFiles.nextBitmap = Bitmap
								.createBitmap(CameraCommon.thumbCache[idx], 0, 0,
										CameraCommon.thumbCache[idx]
												.getWidth(),
										CameraCommon.thumbCache[idx]
												.getHeight(), m, true);
					}
					// This runs even when the cached frame was null, and then converts the
					// nextBitmap left from before again.
					GIFCreatorFromFiles.nextBitmap = CameraCommon
							.toArgb8888(GIFCreatorFromFiles.nextBitmap);
				}
			}
			synchronized (creator.frameLock) {
				// The new frame is swapped in under frameLock, so loadPreview never sees a
				// half-updated bitmap.
				GIFCreatorFromFiles.currentBitmap = GIFCreatorFromFiles.nextBitmap;
				GIFCreatorFromFiles.nextBitmap = null;
			}
			creator.uiHandler.sendEmptyMessage(1);
		} catch (Throwable e) {
			System.gc();
			System.gc();
			return;
		}
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException ex) {
		}
	}
}
