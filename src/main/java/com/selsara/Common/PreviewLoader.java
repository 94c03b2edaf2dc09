/*
 * Shows a bitmap in an ImageView through an image matrix and lets the user pan with one finger and
 * pinch-zoom with two. State is kept in view pixels: scale, plus offsets for the image's top-left
 * corner. setBitmap reads the view size, derives the zoom limits from percentage arguments, places
 * the image and sets the matrix. ZoomTouchListener sends each touch to the gesture detector, for
 * flings, and then to handleTouch. clampOffsets runs after every move or zoom, and the handlers
 * set by the set*Listener methods get tap, zoom and fling messages.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PreviewLoader {

	ImageView imageView;

	private Bitmap bitmap;
	int scaledBitmapHeight, bitmapWidth;

	GestureDetector gestureDetector;

	Handler scaleHandler = null, tapHandler = null, flingHandler = null;
	int scaleMsg = -1, tapMsg = -1, flingLeftToRightMsg = -1,
			flingRightToLeftMsg = -1, flingBottomToTopMsg = -1,
			flingTopToBottomMsg = -1;
	/**
	 * When true, clampOffsets keeps the image covering the whole view; otherwise an axis smaller
	 * than the view is centred.
	 */
	boolean fillView = true;

	float minScale = 1.0f, fitScale = 1.0f, maxScale = 2.0f, baseScale = 1.0f;
	float previousScale = 1.0f, scale = 1.0f;
	float aspectRatio = 1.0f;

	float offsetX, offsetY;

	float touchDownX, touchDownY;
	float pinchCenterX, pinchCenterY;
	int pinchStartDistance;

	/**
	 * Static, so the double-tap timing is shared by every PreviewLoader instance.
	 */
	static long lastTapTime;
	private boolean skipNextMove = false;

	public PreviewLoader(Context context, ImageView iv) {

		imageView = iv;

		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(touchListener);

		gestureDetector = new GestureDetector(context,
				new FlingGestureListener(this));

	}

	public void clear() {
		if (imageView != null) {
			releaseImage();
		}
	}

	public void setScaleListener(Handler handler, int scaleMsg) {
		this.scaleHandler = handler;
		this.scaleMsg = scaleMsg;
	}

	public void setTapListener(Handler handler, int tapMsg) {
		this.tapHandler = handler;
		this.tapMsg = tapMsg;
	}

	public void setFlingListener(Handler handler, int leftToRightMsg,
			int rightToLeftMsg, int topToBottomMsg, int bottomToTopMsg) {
		this.flingHandler = handler;
		this.flingLeftToRightMsg = leftToRightMsg;
		this.flingRightToLeftMsg = rightToLeftMsg;
		this.flingTopToBottomMsg = topToBottomMsg;
		this.flingBottomToTopMsg = bottomToTopMsg;
	}

	public void setBitmap(Bitmap bitmap, int fit, int scale, int min, int max) {

		setBitmapCentered(bitmap, fit, scale, min, max, true);

	}

	public void setBitmapCentered(Bitmap bitmap, int fit, int scale, int min,
			int max, boolean centered) {

		if (bitmap == null || bitmap.getHeight() < 0
				|| bitmap.getWidth() < 0)
			return;

		// fit is only compared with -1: -1 means cover the view, anything else means fit inside
		// it; fillView also needs min of at least 100 percent.
		if (fit == -1 && min >= 100) {
			fillView = true;
		} else {
			fillView = false;
		}

		fitScale = 1.0f;
		this.scale = 1.0f;
		aspectRatio = 1.0f;

		this.bitmap = bitmap;
		try {
			imageView.setImageBitmap(this.bitmap);
		} catch (Exception e) {
			return;
		}

		aspectRatio = 1.0f;

		bitmapWidth = this.bitmap.getWidth();
		scaledBitmapHeight = (int) (this.bitmap.getHeight() * aspectRatio);

		// Cover takes the larger of the width and height ratios, contain the smaller, e.g. a
		// 1080x1920 view with a 540x540 bitmap gives 3.56 for cover and 2 for contain.
		minScale = (float) imageView.getWidth() / bitmapWidth;
		if (fit == -1) {
			if (scaledBitmapHeight * minScale < imageView.getHeight()) {
				minScale = (float) imageView.getHeight()
						/ (float) scaledBitmapHeight;
			}
		} else {
			if (scaledBitmapHeight * minScale > imageView.getHeight()) {
				minScale = (float) imageView.getHeight()
						/ (float) scaledBitmapHeight;
			}
		}

		// min, max and scale are percentages of minScale, e.g. min 100 and max 300 with minScale 2
		// give fitScale 2 and maxScale 6; a scale of 0 or less starts at minScale.
		fitScale = minScale * min / 100;
		maxScale = minScale * max / 100;

		baseScale = minScale;
		if (scale > 0) {
			this.scale = minScale * scale / 100;
			previousScale = minScale * scale / 100;
		} else {
			this.scale = minScale;
			previousScale = minScale;
		}

		if (centered) {
			offsetX = (float) ((imageView.getWidth() - bitmapWidth * this.scale) / 2.0);
			offsetY = (float) ((imageView.getHeight() - scaledBitmapHeight
					* this.scale) / 2.0);
		} else {
			offsetX = 0.0f;
			offsetY = 0.0f;
		}
		clampOffsets();
		Matrix matrix = new Matrix();

		// Translating by offset/scale and then scaling by scale leaves a net translation of
		// offset, so image point x is drawn at x*scale + offsetX.
		matrix.postTranslate(offsetX / this.scale, offsetY
				/ (this.scale * aspectRatio));
		matrix.postScale(this.scale, this.scale * aspectRatio);
		imageView.setImageMatrix(matrix);
		imageView.invalidate();

	}

	public int getZoomPercent() {

		// Zoom relative to the setBitmap base, e.g. scale 4 over base 2 gives 200.
		return Math.round(scale * 100.0f / baseScale);

	}

	public void releaseImage() {

		HImageUtils.releaseImage(imageView);
		imageView.setImageBitmap(null);

	}

	private View.OnTouchListener touchListener = new ZoomTouchListener(this);

	private void clampOffsets() {

		float dispScale = scale;
		float dispX = offsetX;
		float dispY = offsetY;

		float zoomedWidth = bitmapWidth * dispScale;
		float zoomedHeight = scaledBitmapHeight * dispScale;

		float xEnd = dispX + zoomedWidth;
		float yEnd = dispY + zoomedHeight;

		// Cover mode holds offsets between view size minus zoomed size and 0; both edge tests use
		// the pre-clamp position.
		if (fillView) {
			if (dispX > 0)
				offsetX = 0;
			if (xEnd < imageView.getWidth())
				offsetX = imageView.getWidth() - zoomedWidth;
			if (dispY > 0)
				offsetY = 0;
			if (yEnd < imageView.getHeight())
				offsetY = imageView.getHeight() - zoomedHeight;
		} else {
			// Contain mode centres an axis smaller than the view, e.g. a 600 px image in a 1000 px
			// view gets offset 200, and clamps edges otherwise.
			if (zoomedWidth < imageView.getWidth()) {
				offsetX = (imageView.getWidth() - zoomedWidth) / 2;
			} else {
				if (dispX > 0)
					offsetX = 0;
				if (xEnd < imageView.getWidth())
					offsetX = imageView.getWidth() - zoomedWidth;
			}
			if (zoomedHeight < imageView.getHeight()) {
				offsetY = (imageView.getHeight() - zoomedHeight) / 2;
			} else {
				if (dispY > 0)
					offsetY = 0;
				if (yEnd < imageView.getHeight())
					offsetY = imageView.getHeight() - zoomedHeight;
			}
		}

	}

	public void handleTouch(MotionEvent e) {

		if (e.getPointerCount() == 1) {

			switch (e.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				touchDownX = e.getX();
				touchDownY = e.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// After a two-finger gesture the first single-finger move only resets the
				// reference point, so lifting one finger does not jump the image.
				if (skipNextMove) {
					touchDownX = e.getX();
					touchDownY = e.getY();
					skipNextMove = false;
					return;
				}

				float xDiff = e.getX() - touchDownX;
				float yDiff = e.getY() - touchDownY;

				touchDownX = e.getX();
				touchDownY = e.getY();

				offsetX += xDiff;
				offsetY += yDiff;

				clampOffsets();

				Matrix matrix = new Matrix();

				matrix.postTranslate(offsetX / scale, offsetY
						/ (scale * aspectRatio));
				matrix.postScale(scale, scale * aspectRatio);
				imageView.setImageMatrix(matrix);

				break;
			case MotionEvent.ACTION_UP:

				// Two ups within 300 ms count as a double tap; a negative tapMsg sends nothing.
				if (System.currentTimeMillis() - lastTapTime < 300) {
					if (tapHandler != null && tapMsg >= 0) {
						tapHandler.sendEmptyMessage(tapMsg);
					}
				}

				lastTapTime = System.currentTimeMillis();
				break;

			}

			skipNextMove = false;

		} else if (e.getPointerCount() == 2) {
			skipNextMove = true;

			if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				pinchStartDistance = pinchDistance(e);
				pinchCenterX = (e.getX(0) + e.getX(1)) / 2;
				pinchCenterY = (e.getY(0) + e.getY(1)) / 2;
				previousScale = scale;
			} else {

				// Scale follows the change in finger distance, e.g. fingers 100 px further apart
				// give 1.25 times previousScale. The result is capped at maxScale and raised to at
				// least fitScale.
				float diff = pinchDistance(e) - pinchStartDistance;
				float pinchScale = (float) (diff / 400 + 1.0f);

				scale = Math.min(maxScale,
						Math.max(0.1f, pinchScale * previousScale));
				if (scale < fitScale)
					scale = fitScale;

				// Changes under 0.005 leave the matrix and previousScale alone, so small ones add
				// up until they pass it.
				if (Math.abs(scale - previousScale) < 0.005) {
					return;
				}

				// Moves the offset so the image point under the pinch centre stays put: new offset
				// = centre - (centre - offset) * scale / previousScale.
				float ex = (pinchCenterX - offsetX) * scale
						- (pinchCenterX - offsetX) * previousScale;
				float ey = (pinchCenterY - offsetY) * scale
						- (pinchCenterY - offsetY) * previousScale;
				offsetX -= ex / previousScale;
				offsetY -= ey / previousScale;
				clampOffsets();

				Matrix matrix = new Matrix();

				matrix.postTranslate(offsetX / scale, offsetY
						/ (scale * aspectRatio));
				matrix.postScale(scale, scale * aspectRatio);
				imageView.setImageMatrix(matrix);

				if (scaleHandler != null) {
					scaleHandler.sendEmptyMessage(scaleMsg);
				}
				// Resetting the base scale and distance makes each move step relative to the
				// previous one, not to the pinch start.
				previousScale = scale;

				pinchStartDistance = pinchDistance(e);
			}

		}

	}

	int pinchDistance(MotionEvent e) {

		// Differences are cut to whole pixels before squaring.
		int x = (int) (e.getX(0) - e.getX(1));
		int y = (int) (e.getY(0) - e.getY(1));

		return (int) Math.sqrt(x * x + y * y);

	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
