/*
 * Decodes every burst file into thumbCache, rotated by the creator's rotation, and replaces any
 * frame already cached in that slot. After each file it sends the UI a countdown of the files
 * left, and when done it posts LoadFramesDoneTask to the UI handler.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.os.Message;

class LoadFramesTask implements Runnable {
	final GIFCreatorFromFiles creator;

	LoadFramesTask(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void run() {
		for (int i = 0; i < GIFCreatorFromFiles.appState.burstFiles.size(); i++) {
			if (CameraCommon.thumbCache[i] != null) {
				CameraCommon.thumbCache[i].recycle();
				CameraCommon.thumbCache[i] = null;
			}
			// Decoded through decodeSampledBitmap with a size limit of 400.
			Bitmap b = CameraCommon.decodeSampledBitmap(CameraCommon.baseDir + "/"
					+ GIFCreatorFromFiles.appState.burstFiles.get(i), 400);
			CameraCommon.thumbCache[i] = CameraCommon.rotateBitmap(b, creator.rotation);
			if (b != null)
				b.recycle();
			Message msg = new Message();
			// arg1 counts down, e.g. with 5 files it sends 5, 4, 3, 2, 1.
			msg.arg1 = GIFCreatorFromFiles.appState.burstFiles.size() - i;
			msg.what = 3; // Count down.
			creator.uiHandler.sendMessage(msg);
		}
		creator.uiHandler.post(new LoadFramesDoneTask(this));
	}

}
