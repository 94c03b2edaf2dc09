/*
 * Per-frame hooks: FrameProcessCallback wraps its work in beginProcessing and endProcessing, and
 * BitmapPreviewCallback ends with finishFrame.
 */
package com.pelratra.cameraspeed;

public interface FrameListener {
	public void beginProcessing();
	public void endProcessing();
	public void finishFrame();
}
