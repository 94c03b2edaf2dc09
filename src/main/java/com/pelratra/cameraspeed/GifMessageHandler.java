/*
 * Runs on the thread that creates it and carries out the UI work that worker threads request by
 * message code. The codes cover redrawing the preview, reading the zoom, showing or hiding the
 * countdown, hiding progress, leaving, resetting the preview button and loading ads. Workers use
 * sendEmptyMessage, except code 3, which carries the remaining count in arg1.
 */
package com.pelratra.cameraspeed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

class GifMessageHandler extends Handler {
	GIFCreatorFromFiles creator;

	public GifMessageHandler(GIFCreatorFromFiles creator) {
		super();
		this.creator = creator;
		new WeakReference<GIFCreatorFromFiles>(creator);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The preview is loaded under frameLock, the same lock PlaybackThread holds while it swaps
			// currentBitmap.
			synchronized (creator.frameLock) {
				// Runs loadPreview under the same frameLock that PlaybackThread holds while it
				// swaps currentBitmap.
				creator.loadPreview();
			}
			break;
		case 2:
			if (creator.imageLoader != null)
				creator.zoomPercent = creator.imageLoader.getZoomPercent();
			break;
		case 3:
			// A negative count is shown as 0.
			if (msg.arg1 < 0)
				msg.arg1 = 0;
			creator.labelCountDown.setVisibility(View.VISIBLE);
			creator.labelCountDown.setText("" + msg.arg1);
			if (creator.galleryAdapter != null)
				((BaseAdapter) creator.galleryAdapter)
						.notifyDataSetChanged();
			break;
		case 4:
			if (creator.galleryAdapter != null)
				((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();
			creator.labelCountDown.setVisibility(View.GONE);
			break;
		case 5: // Hide Progress.
			creator.hideProgress();
			// Blocks this thread while the save thread stops, at most about one second.
			if (creator.saveThread != null)
				creator.saveThread.stopAndWait();
			creator.labelCountDown.setVisibility(View.GONE);
			break;
		case 6: // Leave this activity.
			creator.finish();
			break;
		case 7:
			// Clearing previewThread lets the next preview press start playback again.
			creator.previewThread = null;
			creator.btnPreview.setText(creator
					.getString(R.string.strPreview));
			creator.layoutGallery.setVisibility(View.VISIBLE);
			break;
		case 8:
			creator.loadAds(creator.layoutAdmob);
			Log.d("selsara", "***  Admob is added. ***");
			break;
		}
	}

}
