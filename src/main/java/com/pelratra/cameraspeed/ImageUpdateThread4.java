/*
 * A background poller that every 10 ms compares the creator's selectedImage with currentImage.
 * When they differ, it copies that cached frame into the shared bitmaps and asks the UI handler to
 * redraw. stopAndWait ends the loop and waits briefly for run to report that it has left.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

class ImageUpdateThread4 extends Thread {
	final GIFCreatorFromFiles creator;

	ImageUpdateThread4(GIFCreatorFromFiles instance) {
		super();
		creator = instance;
	}

	volatile boolean running;
	volatile boolean stopped;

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
		while (running) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
			creator.newImage = creator.selectedImage;
			// -1 means nothing is selected, and an unchanged index skips the copy, so each
			// selection is copied once.
			if (creator.newImage == -1)
				continue;
			if (creator.newImage == creator.currentImage)
				continue;
			try {
				synchronized (creator.bufferLock) {
					if (CameraCommon.nativeLoaded) {
						int idx = creator.newImage;
						if (CameraCommon.thumbCache[idx] != null) {
							Matrix m = new Matrix();
							GIFCreatorFromFiles.nextBitmap = Bitmap
									.createBitmap(CameraCommon.thumbCache[idx], 0, 0,
											CameraCommon.thumbCache[idx].getWidth(),
											CameraCommon.thumbCache[idx].getHeight(),
											m, true);
							GIFCreatorFromFiles.currentBitmap = CameraCommon
									.toArgb8888(GIFCreatorFromFiles.nextBitmap);
						}
					}
				}
				// Dropping any pending redraw before sending keeps at most one queued.
				creator.uiHandler.removeMessages(1); // Remove pending message.
				creator.uiHandler.sendEmptyMessage(1);
			} catch (Throwable e) {
				// On failure, such as running out of memory, it asks for collection and tries
				// again on the next pass, because currentImage was not updated.
				System.gc();
				System.gc();
				continue;
			}
			creator.currentImage = creator.newImage;
		}
		stopped = true;
		Log.d("selsara", "Stopped - ImageUpdateThread(AnimatedGIFCreater)");
	}

}
