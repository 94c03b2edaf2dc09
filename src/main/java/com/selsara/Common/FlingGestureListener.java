/*
 * Turns fling gestures on a PreviewLoader's image into handler messages, one per direction. A
 * fling only counts if it travels more than 80 px with a speed above 2000 px/s along that axis.
 * The image must also already show its edge on the side the fling pulls from. Horizontal cases are
 * checked before vertical ones, so a diagonal fling reports at most one direction.
 */
package com.selsara.Common;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends
	GestureDetector.SimpleOnGestureListener {

	final PreviewLoader controller;
	
	FlingGestureListener(PreviewLoader controller) {
		this.controller = controller;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// With no fling handler registered, flings return false and are not consumed.
		if (controller.flingHandler != null) {

			float dispScale = controller.scale;
			float dispX = controller.offsetX;
			float dispY = controller.offsetY;

			// Uses the loader's current scale and offsets, so the edge checks match what is on
			// screen.
			float zoomedWidth = controller.bitmapWidth * dispScale;
			float zoomedHeight = controller.scaledBitmapHeight * dispScale;

			float xEnd = dispX + zoomedWidth;
			float yEnd = dispY + zoomedHeight;

			// A leftward fling only counts once the image's right edge is at or inside the view's
			// right edge, so panning inside a zoomed image does not fire it.
			if ((e1.getX() - e2.getX()) > 80
					&& Math.abs(velocityX) > 2000
					&& xEnd <= controller.imageView.getWidth()) {

				Log.d("selsara", "Right to Left");
				controller.flingHandler
						.sendEmptyMessage(controller.flingRightToLeftMsg);

				return true;

			} else if ((e2.getX() - e1.getX()) > 80
					&& Math.abs(velocityX) > 2000 && dispX >= 0) {

				Log.d("selsara", "Left to Right");
				controller.flingHandler
						.sendEmptyMessage(controller.flingLeftToRightMsg);

				return true;

			} else if ((e1.getY() - e2.getY()) > 80
					&& Math.abs(velocityY) > 2000
					&& yEnd <= controller.imageView.getHeight()) {

				Log.d("selsara", "Bottom to Top");
				controller.flingHandler
						.sendEmptyMessage(controller.flingBottomToTopMsg);

				return true;

			} else if ((e2.getY() - e1.getY()) > 80
					&& Math.abs(velocityY) > 2000 && dispY >= 0) {

				Log.d("selsara", "Top to Bottom");
				controller.flingHandler
						.sendEmptyMessage(controller.flingTopToBottomMsg);

				return true;

			} else {
				return false;
			}

		} else {
			return false;
		}
	}
}
