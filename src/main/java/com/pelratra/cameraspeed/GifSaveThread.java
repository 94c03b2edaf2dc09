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
	boolean finished;
	boolean running;
	OutputStream output = null;
	
	GifSaveThread(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}

	/**
	 * Asks the loop to stop, then polls up to 100 times at 10 ms for the run to report it has
	 * finished.
	 */
	public void stopAndWait() {
		finished = false;
		running = false;
		for (int i=0; i<100 && !finished; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) {};
		}
	}
	
	public void run() {
		running = true;

		try {
			output = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
		} catch (Exception e) {
			// If the file cannot be opened the thread ends without any message, so the progress
			// dialog stays up.
			return;
		}
		
		com.selsara.Common.GifEncoder gifEncoder = new com.selsara.Common.GifEncoder();
		// Repeat 0 makes the GIF loop forever; every frame gets the same delay chosen on the seek
		// bar.
		gifEncoder.setRepeat(0);
		gifEncoder.setDelay(owner.delayTime);
		gifEncoder.start(output);
		
		switch (owner.skipCount) {
		case 0: // forwards
			for (int i=owner.currentIndex; i<=owner.lastIndex; i+=owner.seekPosition+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.refreshFrames();
					// A stop request ends only the current pass; the file written so far is still
					// finished and reported as saved.
					if (!running) break;
				}
			}
			break;
		case 1:	// reverse
			for (int i=owner.lastIndex; i>=owner.currentIndex; i-=owner.seekPosition+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.refreshFrames();
					if (!running) break;
				}
			}					
			break;
		case 2: // forwards and then reverse
			for (int i=owner.currentIndex; i<owner.lastIndex; i+=owner.seekPosition+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.refreshFrames();
					if (!running) break;
				}
			}
			for (int i=owner.lastIndex; i>=owner.currentIndex; i-=owner.seekPosition+1) {
				if (CameraCommon.thumbCache[i] != null) {
					gifEncoder.addFrame(CameraCommon.thumbCache[i]);
					owner.refreshFrames();
					if (!running) break;
				}
			}
			break;
		}
		
		gifEncoder.finish();
		
		try {
			if (output != null)
				output.close();
		} catch (IOException e) {
		}
		
		GIFCreatorFromBuffer.settings.lastError = "";
		
		// The success dialog and media scan also run after a cancel, so a shorter file is still
		// reported.
		owner.runOnUiThread(new SaveSuccessDialogTask(this));
		CameraCommon.scanMediaFile(filePath);
		// cancel saving, then saving complete
		owner.uiHandler.sendEmptyMessage(5);
		owner.uiHandler.sendEmptyMessage(4);
		finished = true;
	}
}
