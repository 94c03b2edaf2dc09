/*
 * Runs work on the activity's UI thread, keyed by message number: 1 redraws the preview, 2 reads
 * the zoom, 3 shows the frames-left count, 4 ends a save, 5 cancels one, 6 quits, 7 resets after
 * the preview stops and 8 adds the ad view. Senders only post numbers, or a count in arg1 for
 * message 3; the handler reads the rest of the state they left on the owner.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
class MessageHandler extends Handler {
	GIFCreatorFromBuffer owner;
	
	public MessageHandler(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
		new WeakReference<GIFCreatorFromBuffer>(owner);
	}	

	public void handleMessage(Message message) {
        switch (message.what) {
        	
        case 1:		// preview frame
        	// Held while refreshing so the animation thread cannot swap previewBitmap during the
        	// redraw.
        	synchronized (owner.frameLock) {
	            owner.refreshPreview();
        	}
            break;
        case 2:
        	if (owner.imageRenderer != null) {
        		owner.zoomPercent = owner.imageRenderer.getZoomPercent();
        	}
            break;
        case 3:		// saving frames
        	// Negative counts are shown as 0.
        	if (message.arg1 < 0) message.arg1 = 0;
            owner.countDownLabel.setVisibility(View.VISIBLE);
            owner.countDownLabel.setText(""+message.arg1);
            if (owner.galleryAdapter != null)
            	((BaseAdapter)owner.galleryAdapter).notifyDataSetChanged();
            break;
        case 4:		// saving complete
        	// Refreshes the thumbnails and hides the countdown.
        	if (owner.galleryAdapter != null)
        		((BaseAdapter)owner.galleryAdapter).notifyDataSetChanged();
        	
        	owner.countDownLabel.setVisibility(View.GONE);        	
        	break;	
        case 5:		// cancel saving
        	owner.hideProgressDialog();
        	// Blocks the UI thread for up to about one second while the save thread stops.
        	if (owner.saveThread != null) owner.saveThread.stopAndWait();
        	owner.countDownLabel.setVisibility(View.GONE);        	
        	break;
        case 6:		// quit
        	owner.finish();
        	break;
        case 7:		// preview terminated
        	// Clearing previewThread makes the next Preview tap start a new preview.
        	owner.previewThread = null;
        	owner.previewButton.setText(owner.getString(R.string.strPreview));
        	owner.galleryLayout.setVisibility(View.VISIBLE);
        	break;
		case 8:		// ad available
			owner.setupAd(owner.adLayout);
			Log.d("CameraSpeed", "***  Admob is added. ***");
			break;		
		}
	}
}
