/*
 * Plays the owner's selected frame range as an on-screen animation on a background thread. run()
 * steps frame indices between startIndex and endIndex by skipFrames+1, in the owner's direction,
 * and repeats until running is cleared. For each frame, showFrame copies the cached thumbnail
 * under bufferLock, hands it over as previewBitmap under frameLock, and sends message 1 to the
 * owner's uiHandler to redraw. stopAndWait clears running and polls for run() to set stopped; on
 * exit, run() resets currentFrame and sends the optional notifier message.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

class AnimationThread extends Thread {
	/**
	 * Loop flag; each pass tests it before showing a frame, so a stop takes effect after the
	 * current frame's sleep.
	 */
	volatile boolean running;
	/**
	 * Set by run() as its last step so stopAndWait can tell that the thread has finished.
	 */
	volatile boolean stopped;
	int delayMs;
	int frameStep;
	/**
	 * Stays -1 unless setNotifier is called; it is sent as the message number when playback ends.
	 */
	int notifyWhat = -1;
	Handler notifyHandler;
	final GIFCreatorFromBuffer owner;
	
	AnimationThread(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void setNotifier(Handler notifyHandler, int notifyWhat) {
		this.notifyHandler = notifyHandler;
		this.notifyWhat = notifyWhat;
	}

	/**
	 * Waits at most about one second (100 polls of 10 ms), returns sooner once run() sets stopped,
	 * and returns anyway if it never does.
	 */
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
		stopped = false;
        // render bitmap on screen
		while (running) {
			switch(owner.direction) {
			case 0:				// forwards
				// Step example: start 2, end 10 and skip 2 play frames 2, 5 and 8.
				for (int i=owner.startIndex; i<=owner.endIndex && running; i+=owner.skipFrames+1) {
					showFrame(i);
				}
				break;
				
			case 1:				// reverse
				for (int i=owner.endIndex; i>=owner.startIndex && running; i-=owner.skipFrames+1) {
					showFrame(i);
				}					
				break;
				
			case 2:				// forwards and then reverse
				// The forward pass stops before endIndex, so the end frame appears once, as the
				// first frame of the reverse pass.
				for (int i=owner.startIndex; i<owner.endIndex && running; i+=owner.skipFrames+1) {
					showFrame(i);
				}
				for (int i=owner.endIndex; i>=owner.startIndex && running; i-=owner.skipFrames+1) {
					showFrame(i);
				}
				break;
			}
		}
		// -1 marks that no frame is shown, so a later selection of any frame is redrawn.
		owner.currentFrame = -1;
		if (notifyHandler != null) notifyHandler.sendEmptyMessage(notifyWhat);
		stopped = true;
	}
	
	void showFrame(int index) {
		frameStep = owner.skipFrames + 1;
		// Delay per frame: progress 0 gives 10 ms, and progress 5 gives 10 + 50 = 60 ms.
		if (owner.delaySeekBar.getProgress() == 0) {
			delayMs = 10;
		} else {
			delayMs = 10 + owner.delaySeekBar.getProgress() * 10;
		}

		// Frames with no cached thumbnail are skipped with no sleep.
		if (CameraCommon.thumbCache == null || 
				CameraCommon.thumbCache[index] == null) return;

		
		try {
			synchronized (owner.bufferLock) {
		 		if (CameraCommon.nativeLoaded) {
					if (CameraCommon.thumbCache[index] != null) {
						Matrix matrix = new Matrix();
						GIFCreatorFromBuffer.cachedBitmap = Bitmap.createBitmap(CameraCommon.thumbCache[index],
								0, 0, CameraCommon.thumbCache[index].getWidth(), CameraCommon.thumbCache[index].getHeight(), matrix, true);
					}
			 		GIFCreatorFromBuffer.cachedBitmap = CameraCommon.toArgb8888(GIFCreatorFromBuffer.cachedBitmap);
		 		}
			}
			// The handoff uses frameLock, the same lock MessageHandler holds while refreshing, so
			// the redraw never reads previewBitmap mid-swap.
			synchronized (owner.frameLock) {
				GIFCreatorFromBuffer.previewBitmap = GIFCreatorFromBuffer.cachedBitmap;
				GIFCreatorFromBuffer.cachedBitmap = null;			
			}
			// preview frame
			owner.uiHandler.sendEmptyMessage(1);
		} catch (Throwable e) {
			// On any failure while copying or posting, the frame is dropped, collection is
			// requested and the method returns without the delay.
			System.gc();
			System.gc();
			return;
		}

		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {}
	}
	
}
