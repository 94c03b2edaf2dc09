/*
 * Runs on the gallery viewer's thread and turns numbered messages into view updates: reloading the
 * current bitmap, tracking zoom, deleting the current file, stepping between images, rescanning
 * the folder, rotating, and showing or dismissing the empty-gallery popup. Messages can chain, so
 * 5 falls back to 6 when there is no next image. The popups it shows are given 9 and 10 as their
 * quit and dismiss messages.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

class CozyHandler extends Handler {
	CozyImgViewer viewer;
	public CozyHandler(CozyImgViewer target) {
		this.viewer = target;
	}

	public void handleMessage(Message msg) {
		// Without a layout there are no views to update, so every message is discarded.
		if (viewer.viewerLayout == null) {
			return;
		}

		switch (msg.what) {
			// Message 1 brings back the effect and crop buttons that message 7 dims and hides
			// during a file scan, then reloads the bitmap.
			case 1:
				viewer.effectButton.setAlpha(1.0f);
				viewer.cropButton.setVisibility(View.VISIBLE);
				viewer.loadCurrentBitmap();
				viewer.viewerImage.invalidate();
				break;
				
			case 2:
				if (viewer.imageController != null) {
					// Zoom is copied from the controller only for paths without ".gif"; a GIF
					// leaves the shared zoom unchanged.
					if (!viewer.lastPath.contains(".gif")) {
						CameraCommon.zoomPercent = viewer.imageController.getZoomPercent();
					}
				}
				break;

			case 3:
				// Message 3 resets zoom to 100 and moves lastPath into snapshotPath, leaving
				// lastPath empty.
				CameraCommon.zoomPercent = 100;
				viewer.snapshotPath = viewer.lastPath;
				viewer.lastPath = "";
				break;

            case 4: { // Delete the current file
				Animation growAnimation = new ScaleAnimation(
                    0.95f, // Start X
                    1.0f,  // Target X
                    0.95f, // Start Y
                    1.0f,  // Target Y
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot X
                    Animation.RELATIVE_TO_SELF, 0.5f  // Pivot Y
				);
				// The image grows from 95% to full size about its centre over 100 ms and holds at
				// full size.
				growAnimation.setDuration(100);
				growAnimation.setFillAfter(true);

				viewer.deleteCurrentFile();
				viewer.viewerImage.setAnimation(growAnimation);

				// When the deletion empties the list, the scan thread is told to stop and is
				// dropped, and a warning popup offers quit (9) or dismiss (10).
				if (viewer.adapter.getCount() <= 0) {
					ImageView emptyGallery = viewer.findViewById(R.id.imgNoPhoto);
					emptyGallery.setVisibility(View.VISIBLE);
					if (viewer.scanThread != null) {
						viewer.scanThread.stopRequested = true;
						viewer.scanThread = null;
					}

					CameraCommon.dismissPopup();
					Bitmap bitmap = BitmapFactory.decodeResource(viewer.context.getResources(), R.drawable.img_warning);
					CameraCommon.showPopup(viewer.viewerLayout, bitmap, viewer.getResources().getString(R.string.strEmptyGallery), viewer.handler, 9, 10, 10, true);
				}
                break;
            }

            case 5: { // auto advance to the next image
				// Advances to the entry after the one whose name is held in selectedFileName. If there is
				// no such entry, or it was the last, it falls through to message 6 instead.
				int idx = viewer.indexOfFile(viewer.appConfig.selectedFileName);
                if (idx >= 0) {
					idx += 1;
					if (idx < viewer.adapter.getCount()) {
						viewer.gallery.setSelection(idx);
					} else {
						sendEmptyMessage(6);
					}
                } else {
					sendEmptyMessage(6);
                }
                break;
            }

            case 6: // dismiss the popup and rescan the folder
				CameraCommon.dismissPopup();
                viewer.buttonFrame.setVisibility(View.VISIBLE);
                viewer.viewerImage.clearAnimation();
                // The broadcast asks the media scanner to scan the base directory.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + CameraCommon.baseDir));
				viewer.sendBroadcast(intent);
                break;
				
			case 7:
				// The button changes and the start of the scan happen together while syncLockAlt
				// is held.
				synchronized (viewer.syncLockAlt) {
					viewer.effectButton.setAlpha(0.1f);
					viewer.cropButton.clearAnimation();
					viewer.cropButton.setVisibility(View.GONE);
					viewer.startFileScan();
				}
				break;

			case 8: // rotate the current image
				// The rotating flag prevents a second rotate from starting while one is already
				// in progress.
				if (viewer.rotating == false) {
					viewer.rotating = true;
					viewer.rotateCurrentImage();
					viewer.viewerImage.invalidate();
					viewer.rotating = false;
				}
				break;

			case 9: // quit
				viewer.finish();
				break;

			case 10:
				CameraCommon.dismissPopup();
				break;

			case 11: {
                // Message 11 shows the same popup as message 4, but only when an adapter exists
                // and is empty.
                if (viewer.adapter != null && viewer.adapter.getCount() <= 0) {
					Bitmap bitmap = ((BitmapDrawable) viewer.getResources().getDrawable(R.drawable.img_warning)).getBitmap();
					CameraCommon.showPopup(viewer.viewerLayout, bitmap, viewer.getResources().getString(R.string.strEmptyGallery), viewer.handler, 9, 10, 10, true);
                }
                break;
            }

            case 12: case 15: // previous image
				// Stepping stops at the first entry. From index 3 the selection goes to 2, the
				// label reads "3/N", and currentPath follows the new selection.
				if (viewer.selectedIndex > 0) {
					viewer.selectedIndex = viewer.selectedIndex - 1;
					viewer.gallery.setSelection(viewer.selectedIndex);
					viewer.currentPath = CameraCommon.baseDir + "/" + viewer.fileNames.get(viewer.selectedIndex);
					viewer.setPositionText((viewer.selectedIndex + 1) + "/" + viewer.gallery.getCount());
				}
				break;

            case 13: case 14: // next image
				// Stepping stops at the last entry. With 5 names, index 4 stays put, while index 2
				// becomes 3 and shows "4/5".
				if ((viewer.selectedIndex + 1) < viewer.fileNames.size()) {
					viewer.selectedIndex = viewer.selectedIndex + 1;
					viewer.gallery.setSelection(viewer.selectedIndex);
					viewer.currentPath = CameraCommon.baseDir + "/" + viewer.fileNames.get(viewer.selectedIndex);
					viewer.setPositionText((viewer.selectedIndex + 1) + "/" + viewer.gallery.getCount());
				}
				break;

			default:
				break;
		}
	}
}
