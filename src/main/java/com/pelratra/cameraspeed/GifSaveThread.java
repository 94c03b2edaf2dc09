package com.pelratra.cameraspeed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class GifSaveThread extends Thread {
	final GIFCreatorFromBuffer owner;
	String fileName = CameraCommon.newFileName("gif");
	String filePath = CameraCommon.baseDir + "/" + fileName;
	volatile boolean finished;
	volatile boolean running;
	OutputStream output = null;
	
	GifSaveThread(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}

	/**
	 * Asks the loop to stop, then polls up to 100 times at 10 ms for the run to report it has
	 * finished; only run() clears finished.
	 */
	public void stopAndWait() {
		running = false;
		for (int i=0; i<100 && !finished; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) {};
		}
	}
	
	public void run() {
		running = true;
		finished = false;

		try {
			output = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
		} catch (Exception e) {
			// If the file cannot be opened the error is shown and the progress hidden.
			owner.runOnUiThread(new SaveErrorToast(owner));
			owner.uiHandler.sendEmptyMessage(5);
			owner.uiHandler.sendEmptyMessage(4);
			finished = true;
			return;
		}
		
		com.selsara.Common.GifEncoder gifEncoder = new com.selsara.Common.GifEncoder();
		// Repeat 0 makes the GIF loop forever; every frame gets the same delay chosen on the seek
		// bar.
		gifEncoder.setRepeat(0);
		gifEncoder.setDelay(owner.delayTime);
		gifEncoder.start(output);
		
		switch (owner.direction) {
		case 0: // forwards
			for (int i=owner.startIndex; i<=owner.endIndex; i+=owner.skipFrames+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.countSavedFrame();
					// A stop request ends only the current pass; the file written so far is still
					// finished and reported as saved.
					if (!running) break;
				}
			}
			break;
		case 1:	// reverse
			for (int i=owner.endIndex; i>=owner.startIndex; i-=owner.skipFrames+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.countSavedFrame();
					if (!running) break;
				}
			}					
			break;
		case 2: // forwards and then reverse
			for (int i=owner.startIndex; i<owner.endIndex; i+=owner.skipFrames+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.countSavedFrame();
					if (!running) break;
				}
			}
			for (int i=owner.endIndex; running && i>=owner.startIndex; i-=owner.skipFrames+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.countSavedFrame();
					if (!running) break;
				}
			}
			break;
		}
		
		boolean saved = gifEncoder.finish();
		
		try {
			if (output != null)
				output.close();
		} catch (IOException e) {
			saved = false;
		}
		
		GIFCreatorFromBuffer.settings.selectedFileName = "";
		
		// The success dialog and media scan also run after a cancel, so a shorter file is still
		// reported; a failed flush or close is reported as an error instead.
		if (saved) {
			owner.runOnUiThread(new SaveSuccessDialogTask(this));
			CameraCommon.scanMediaFile(filePath);
		} else {
			owner.runOnUiThread(new SaveErrorToast(owner));
		}
		// cancel saving, then saving complete
		owner.uiHandler.sendEmptyMessage(5);
		owner.uiHandler.sendEmptyMessage(4);
		finished = true;
	}
}
