/*
 * Sends touches on a PreviewLoader's image first to its gesture detector, for flings, and then to
 * handleTouch. When fitScale is zero it first sets it, and the current scale, to the cover ratio.
 * It consumes only events from a view whose id matches the loader's image view.
 */
package com.selsara.Common;

import android.view.MotionEvent;
import android.view.View;

class ZoomTouchListener implements View.OnTouchListener {
	
	final PreviewLoader zoomController;
	
	ZoomTouchListener(PreviewLoader zoomController) {
		this.zoomController = zoomController;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		boolean consumed = false;

		if (zoomController.fitScale == 0.0f) {
			zoomController.fitScale = (float) zoomController.imageView.getWidth()
					/ zoomController.bitmapWidth;
			// Cover ratio: the larger of width and height ratios, so the image fills the view.
			if (zoomController.scaledBitmapHeight * zoomController.fitScale < zoomController.imageView.getHeight()) {
				zoomController.fitScale = (float) zoomController.imageView.getHeight()
						/ (float) zoomController.scaledBitmapHeight;
			}
			zoomController.previousScale = zoomController.scale = zoomController.fitScale;
		}

		if (v.getId() == zoomController.imageView.getId()) {
			
			zoomController.gestureDetector.onTouchEvent(e);
			zoomController.handleTouch(e);

			consumed = true;

		}		
		return consumed;
	}

}
