/*
 * Background loop that calls the viewer's decodeCurrentImage roughly every 100 ms until it is told
 * to stop. waitUntilStopped clears running and then polls finished.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

//-----------------------------------------------------------------------------------------
// decodes the buffer for the current image
//-----------------------------------------------------------------------------------------
class ImageUpdateThread2 extends Thread {
	final CozyImgViewer viewer;
	/**
	 * Both flags are volatile, so each thread sees the other's writes on its next check.
	 */
	volatile boolean running;
	volatile boolean finished;

	ImageUpdateThread2(CozyImgViewer target) {
		super();
		this.viewer = target;
	}

	/**
	 * Waits at most about one second, 100 sleeps of 10 ms, and returns even if the loop has not
	 * ended, for example during a slow decode.
	 */
	public void waitUntilStopped(){
		finished = false;
		running = false;
		for (int i = 0; i < 100; i++) {
			if (finished) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}
	}

	public void run() {
		running = true;
		while (running) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}

			// The decode runs on this background thread.
			viewer.decodeCurrentImage();
		}
		finished = true;
		Log.d("selsara", "===== END OF ImageUpdateThread =====");
	}
}
