/*
 * Handles a click in a list of camera sizes by comparing the clicked entry of
 * cameraCommon.previewSizes with the size captured at construction. Only a different size is
 * written to CameraCommon, saved and followed by a preview restart. Either way, pending message 22
 * is cancelled and the dialog is dismissed.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

// Applies the chosen camera size and restarts the preview if it changed
class PreviewSizeItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Size in use when the list was built. For example, built with 640x480, a click on 640x480
     * only closes the dialog, while 1280x720 saves and restarts.
     */
    private final int currentWidth;
    private final int currentHeight;
    final HSCamera camera;

    PreviewSizeItemClickListener(HSCamera hsCamera, int width, int height) {
        camera = hsCamera;
        currentWidth = width;
        currentHeight = height;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (currentWidth != ((Camera.Size) camera.cameraCommon.previewSizes.get(position)).width
                || currentHeight != ((Camera.Size) camera.cameraCommon.previewSizes.get(position)).height) {
            // Sizes are read from previewSizes by list position, so that list must match the
            // adapter order.
            CameraCommon.previewWidth = ((Camera.Size) camera.cameraCommon.previewSizes.get(position)).width;
            CameraCommon.previewHeight = ((Camera.Size) camera.cameraCommon.previewSizes.get(position)).height;
            // Preferences are saved before the dialog closes and the preview restarts with the new
            // size.
            CameraCommon.savePreferences();
            camera.handler.removeMessages(22);
            try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
            camera.restartPreview();
        } else {
            camera.handler.removeMessages(22);
            try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
        }
    }
}
