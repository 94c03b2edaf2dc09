/*
 * Handles the freeze viewer's four buttons: share or return the effect image, save the filtered
 * full image, flip, or rotate. Flip and rotate change CameraCommon.scratchBitmap, rebuild the
 * preview source from it, and post message 3 so the handler reapplies the effect.
 */
package com.pelratra.cameraspeed;

import android.graphics.Bitmap;
import android.view.View;

import com.selsara.Common.HImageUtils;
import com.selsara.Common.ImageEffects;

class FreezeClickListener implements View.OnClickListener {
	final FreezeViewer viewer;
	
	FreezeClickListener(FreezeViewer target){
		this.viewer = target;
	}
	
	public void onClick(View v) {
		Bitmap filteredBitmap;
		switch(v.getId()) {
		case R.id.BtnShare:
			// With an output URI the effect bitmap becomes the activity result and the viewer
			// closes. Otherwise the image is shared and the viewer is marked paused.
			if (viewer.appSettings.outputUri != null) {
				viewer.appSettings.setResultImage(viewer.appSettings.activity, FreezeViewer.effectBitmap, false);
				CameraCommon.exitRequested = true;
				viewer.finish();
			} else {
				FreezeViewer.paused = true;
				viewer.appSettings.shareImage(viewer.context, FreezeViewer.effectBitmap);
			}
			break;
		case R.id.BtnSave:
			// Saving filters the full scratch bitmap, not the preview effect bitmap, and turns it
			// left in rotation mode 0.
			filteredBitmap = ImageEffects.applyPresetFilter(viewer.context, CameraCommon.scratchBitmap, CameraCommon.imageEffect, true);
			if (CameraCommon.rotationMode == 0) {
				filteredBitmap = HImageUtils.BmpRotateLeft(filteredBitmap);
				viewer.saveBitmap(filteredBitmap);
			} else {
				viewer.saveBitmap(filteredBitmap);
			}
			filteredBitmap.recycle();
			break;
		case R.id.BtnFlipH:
			// Any pending message 3 is removed so that only one reapply follows the change.
			viewer.uiHandler.removeMessages(3);
			if (CameraCommon.rotationMode == 0) {
				// In mode 0 the flip button flips the stored bitmap vertically instead of
				// horizontally.
				HImageUtils.flipVertical(viewer.context, CameraCommon.scratchBitmap, false);
			} else {
				HImageUtils.flipHorizontal(viewer.context, CameraCommon.scratchBitmap, false);
			}
			// The preview source is rebuilt from the changed scratch bitmap through scaleBitmap
			// with 1280.
			FreezeViewer.sourceBitmap = HImageUtils.scaleBitmap(CameraCommon.scratchBitmap, 1280);
			viewer.uiHandler.sendEmptyMessage(3);
			break;
		case R.id.BtnRotate:
			viewer.uiHandler.removeMessages(3);
			CameraCommon.scratchBitmap = HImageUtils.BmpRotateRight(CameraCommon.scratchBitmap);
			FreezeViewer.sourceBitmap = HImageUtils.scaleBitmap(CameraCommon.scratchBitmap, 1280);
			viewer.uiHandler.sendEmptyMessage(3);
			break;
		default:
			break;
		}
	}
}
