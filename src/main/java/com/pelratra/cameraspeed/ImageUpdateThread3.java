/*
 * Turns the owner's selectedFrame into the on-screen preview. About every 10 ms it reads
 * selectedFrame; when that is not -1 and differs from currentFrame, it copies the cached thumbnail
 * under bufferLock into previewBitmap. It then asks uiHandler for a redraw with message 1.
 * stopAndWait clears running and waits up to about one second for the loop to set stopped.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

class ImageUpdateThread3 extends Thread {
	volatile boolean running;
	volatile boolean stopped;
	final GIFCreatorFromBuffer owner;
	
	ImageUpdateThread3(GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}

	public void stopAndWait() {
		stopped = false;
		running = false;
		for (int i=0; i<100 && !stopped; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) {};
		}
	}
	
	@Override
	public void run() {
		running = true;
		while(running) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}					
			 // create bitmap to be redrawn on screen
			owner.newFrame = owner.selectedFrame;					
			// -1 means nothing is selected, so no redraw is made.
			if (owner.newFrame != -1) {
				if (owner.newFrame != owner.currentFrame) {
					try {								
						synchronized (owner.bufferLock) {
							if (CameraCommon.nativeLoaded) {
								final int index = owner.newFrame;
								if (CameraCommon.thumbCache[index] != null) {
									Matrix matrix = new Matrix();

									GIFCreatorFromBuffer.cachedBitmap = Bitmap.createBitmap(CameraCommon.thumbCache[index],
											0, 0, CameraCommon.thumbCache[index].getWidth(), CameraCommon.thumbCache[index].getHeight(), matrix, true);
									GIFCreatorFromBuffer.previewBitmap = CameraCommon.toArgb8888(GIFCreatorFromBuffer.cachedBitmap);
								}
							}
						}
						// preview frame
						owner.uiHandler.removeMessages(1);
						// Pending redraw requests are removed first, so this thread keeps at most
						// one message 1 queued.
						owner.uiHandler.sendEmptyMessage(1);
								
					} catch (Throwable e) {
						System.gc();
						System.gc();
						// On failure currentFrame is not updated, so the same frame is tried again
						// on the next pass.
						continue;
					}
				}
				owner.currentFrame = owner.newFrame;
			}
		}
		stopped = true;
		Log.d("CameraSpeed", "Stopped - ImageUpdateThread(AnimatedGIFCreater)");			
	}
}
