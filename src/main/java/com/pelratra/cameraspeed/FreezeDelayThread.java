/*
 * Polls the selected effect every 250 ms. Once the selection has stayed the same for two polls, it
 * resets zoom and posts message 3 so the handler renders that effect. It runs only while the
 * viewer is busy and this thread is still the viewer's delayThread, so replacing that field ends
 * the loop.
 */
package com.pelratra.cameraspeed;

//-----------------------------------------------------------------------------------------
//Delay thread for image processing
//-----------------------------------------------------------------------------------------
class FreezeDelayThread extends Thread {
	final FreezeViewer viewer;
	public int lastSelection = 0;
    int stableCount = 0;

	FreezeDelayThread(FreezeViewer target) {
		super();
		this.viewer = target;
	}

	public void run() {
		viewer.busy = true;
		while (viewer.busy && viewer.delayThread == this) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException ex) {
                // Do nothing
            }
			// stableCount keeps rising past 2, so a selection that stays put triggers one render;
			// any change resets the count to 0.
			if (lastSelection == CameraCommon.imageEffect) {
                stableCount++;
                if (stableCount == 2) { // stopped for at least 500ms
                    CameraCommon.zoomPercent = 100;
                    viewer.uiHandler.removeMessages(3);
                    viewer.uiHandler.sendEmptyMessage(3);
                }
			}
			else {
				lastSelection = CameraCommon.imageEffect;
                stableCount = 0;
			}
		}
	}
}
