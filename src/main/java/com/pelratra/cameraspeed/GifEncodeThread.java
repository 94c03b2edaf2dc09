package com.pelratra.cameraspeed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.selsara.Common.GifEncoder;

class GifEncodeThread extends Thread {
	final GIFCreatorFromFiles creator;

	GifEncodeThread(GIFCreatorFromFiles instance) {
		super();
		creator = instance;
	}

	volatile boolean running;
	volatile boolean finished;

	public void stopAndWait() {
		// Clearing running tells run() to stop after its current frame; this waits at most 100 x
		// 10 ms for finished, which only run() clears.
		running = false;
		for (int i = 0; i < 100; i++) {
			if (finished)
				break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The name is fixed when the thread object is created, so the success dialog can show it.
	 */
	String fileName = CameraCommon.newFileName("gif");
	String filePath = CameraCommon.baseDir + "/" + fileName;

	OutputStream output = null;

	@Override
	public void run() {
		running = true;
		finished = false;
		try {
			File file = new File(filePath);
			output = new BufferedOutputStream(new FileOutputStream(file));
		} catch (Exception e) {
			// Storage missing or full: the error is shown and the progress hidden.
			creator.runOnUiThread(new SaveErrorToast(creator));
			creator.uiHandler.sendEmptyMessage(5);
			creator.uiHandler.sendEmptyMessage(4);
			finished = true;
			return;
		}
		GifEncoder encoder = new GifEncoder();
		// A repeat count of 0 makes the GIF loop forever.
		encoder.setRepeat(0);
		encoder.setDelay(creator.delayTime);
		encoder.start(output);
		switch (creator.direction) {
		case 0:
			for (int i = creator.startIndex; i <= creator.endIndex; i += creator.skipFrames + 1) {
				if (CameraCommon.thumbCache[i] != null) {
					encoder.addFrame(CameraCommon.thumbCache[i]);
					// Each added frame advances the countdown; a null frame is skipped and does
					// not count.
					creator.countSavedFrame();
					if (running == false)
						break;
				}
			}
			break;
		case 1:
			for (int i = creator.endIndex; i >= creator.startIndex; i -= creator.skipFrames + 1) {
				if (CameraCommon.thumbCache[i] != null) {
					encoder.addFrame(CameraCommon.thumbCache[i]);
					creator.countSavedFrame();
					if (running == false)
						break;
				}
			}
			break;
		case 2:
			for (int i = creator.startIndex; i < creator.endIndex; i += creator.skipFrames + 1) {
				if (CameraCommon.thumbCache[i] != null) {
					encoder.addFrame(CameraCommon.thumbCache[i]);
					creator.countSavedFrame();
					if (running == false)
						break;
				}
			}
			// Mode 2 plays forward, then backward, so frames near the ends appear twice.
			for (int i = creator.endIndex; running && i >= creator.startIndex; i -= creator.skipFrames + 1) {
				if (CameraCommon.thumbCache[i] != null) {
					encoder.addFrame(CameraCommon.thumbCache[i]);
					creator.countSavedFrame();
					if (running == false)
						break;
				}
			}
			break;
		}
		// The file is finished and media-scanned even after a stop, so a cancelled save keeps a
		// shorter GIF; a failed flush or close is reported instead.
		boolean saved = encoder.finish();
		try {
			if (output != null)
				output.close();
		} catch (IOException e) {
			saved = false;
		}
		GIFCreatorFromFiles.appState.selectedFileName = "";
		if (saved) {
			creator.runOnUiThread(new SaveSuccessDialogRunnable(this));
			CameraCommon.scanMediaFile(filePath);
		} else {
			creator.runOnUiThread(new SaveErrorToast(creator));
		}

		creator.uiHandler.sendEmptyMessage(5); // Hidden progress dialog.
		creator.uiHandler.sendEmptyMessage(4); // Hidden count down.
		// finished is set last, so stopAndWait returns only after the UI messages have been sent.
		finished = true;
	}
}
