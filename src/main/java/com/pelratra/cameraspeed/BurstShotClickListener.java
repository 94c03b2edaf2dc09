/*
 * Dispatches taps on the burst viewer's buttons to share or return the previewed frame, open the
 * gallery or GIF creator, save the current frame, or start background threads that build a collage
 * or save every frame. Any tap is ignored once the activity is finishing. The collage and save-all
 * paths first pause the decode thread, then show progress and a countdown label, and then start
 * their daemon worker.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

class BurstShotClickListener implements View.OnClickListener {
	final BurstShotViewer viewer;
	
	BurstShotClickListener(BurstShotViewer target){
		this.viewer = target;
	}
	
	public void onClick(View v) {
		if (viewer.isFinishing()) {
			return;
		}
		
		Bitmap bmap;
		Intent intent;
		
		switch (v.getId()) {
		case R.id.BtnShare:
			// Share needs a preview bitmap. When an output URI was supplied, the frame is copied,
			// rotated and saved as the result instead of being shared.
			bmap = viewer.previewLoader.getBitmap();
			if (bmap != null) {
				if (BurstShotViewer.sharedState.outputUri != null){
					try {
						bmap = bmap.copy(Bitmap.Config.ARGB_8888, false);
						bmap = CameraCommon.rotateCounterClockwise(bmap);
						BurstShotViewer.sharedState.saveResult(BurstShotViewer.sharedState.activity, bmap);
					} catch (Throwable ex) { 
						// On any failure, including running out of memory, a collection is
						// requested and the switch exits without finishing the activity.
						System.gc();
						break;
					}
					// The exit flag is set only after a successful save, and then the viewer
					// closes.
					CameraCommon.exitRequested = true;
					viewer.finish();
				} else {
					// Launch Share intent
					BurstShotViewer.sharedState.shareImage(viewer.appContext, bmap);
				}
			}
			break;

		case R.id.BtnGallery:
			intent = new Intent(viewer.appContext, CozyImgViewer.class);
			if (intent != null) {
				intent.putExtra("CALLED", true);
				viewer.startActivity(intent);
				viewer.overridePendingTransition(0, 0);
			}
			break;
			
		case R.id.BtnSave:
			if (viewer.previewLoader != null) {
				bmap = viewer.previewLoader.getBitmap();
				if (bmap != null) {
					// The selected index is mapped through secondaryBuffers to the slot whose
					// metadata is saved with the frame.
					viewer.saveBitmap(bmap, CameraCommon.metaCache[CameraCommon.secondaryBuffers.indexAt(viewer.selectedIndex)]);
					CameraCommon.imageSaved = true;
				}
			}				
			break;

		case R.id.BtnAnimatedGIF:
			intent = new Intent(viewer.appContext, GIFCreatorFromBuffer.class);
			if (intent != null) {
				viewer.startActivity(intent);
				viewer.overridePendingTransition(0, 0);
			}
			break;

		case R.id.BtnSaveCollage:
			// The decode thread is paused before the collage is composed.
			if (viewer.decodeThread != null) {
				viewer.decodeThread.pauseAndWait();
			}
			viewer.collageTask = new CompositeThread(viewer);
			viewer.collageTask.setName("BurstShotViewer-ImgSaveCollageThread");
			viewer.showProgress();
			viewer.countDownLabel.setText(" ");
			viewer.countDownLabel.setVisibility(View.VISIBLE);
			viewer.collageTask.setDaemon(true);
			viewer.collageTask.start();
			break;
			
		case R.id.BtnSaveAll:
			// A second tap while a save thread is still held does nothing.
			if (viewer.saveTask == null) {
				if (viewer.decodeThread != null) {
					viewer.decodeThread.pauseAndWait();
				}
				viewer.saveTask = new SaveThread(viewer);
				viewer.saveTask.setName("BurstShotViewer-SaveAllThread");
				viewer.showProgress();
				// The countdown starts at the number of buffered frames past burstIndex, so 20
				// buffers with burstIndex 5 shows 15.
				viewer.countDownLabel.setText("" + (CameraCommon.secondaryBuffers.count() - CameraCommon.burstIndex));
				viewer.countDownLabel.setVisibility(View.VISIBLE);
				viewer.saveTask.setDaemon(true);
				viewer.saveTask.start();
			}
			break;
		default:
			break;
		}
	}
}
