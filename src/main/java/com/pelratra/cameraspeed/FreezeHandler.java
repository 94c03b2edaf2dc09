/*
 * Handles freeze-viewer messages: 1 copies the renderer's zoom, 2 resets zoom and applies the
 * effect, and 3 renders the selected effect from the preview source and shows it. Message 3 runs
 * under FreezeViewer.lock and shifts the effect bitmap fields down one place before creating the
 * new one.
 */
package com.pelratra.cameraspeed;

import android.os.Handler;
import android.os.Message;

import com.selsara.Common.ImageEffects;

class FreezeHandler extends Handler {
	FreezeViewer viewer;
	public FreezeHandler(FreezeViewer target) {
		this.viewer = target;
	}

	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1: // update progress
			if (viewer.effectRenderer != null) {
				CameraCommon.zoomPercent = viewer.effectRenderer.getZoomPercent();
			}
			break;
		case 2: // done: apply the effect
			CameraCommon.zoomPercent = 100;
			viewer.applyEffect();
			break;
		case 3:
			synchronized (FreezeViewer.lock) {
				if (FreezeViewer.olderEffectBitmap != null){
					if (FreezeViewer.olderEffectBitmap.isRecycled()){
						FreezeViewer.olderEffectBitmap = null;
					}
				}
				// The previous effect bitmap is kept instead of being freed.
				FreezeViewer.olderEffectBitmap = FreezeViewer.previousEffectBitmap;
				FreezeViewer.previousEffectBitmap = FreezeViewer.effectBitmap;
				FreezeViewer.effectBitmap = ImageEffects.applyPresetFilter(viewer.context, FreezeViewer.sourceBitmap, CameraCommon.imageEffect, true);
				// A null result leaves the renderer showing its current image.
				if (FreezeViewer.effectBitmap != null) {
					if (viewer.effectRenderer != null) {
						viewer.effectRenderer.setBitmapCentered(FreezeViewer.effectBitmap, -1, 100, 60, 1600, true);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
