/*
 * Asks cameraCommon to prepare cache slots from 0 upward. It stops when the activity finishes, an
 * abort is requested or cameraCommon becomes null.
 */
package com.pelratra.cameraspeed;

// Prepares cache slots until one fails or the activity stops
class PreloadRunnable implements Runnable {
    final HSCamera camera;

    PreloadRunnable(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public void run() {
        for (int i = 0; i < CameraCommon.defaultCacheSize && !(camera.isFinishing())
                && !(CameraCommon.abortRequested) && (camera.cameraCommon != null); ++i) {
            if (!(camera.cameraCommon.ensureCacheSlot(i))) {
                // A failing slot shrinks the shared size to i - 1; for example, a failure at slot
                // 5 leaves 4.
                CameraCommon.defaultCacheSize = i - 1;
                break;
            }
        }
    }
}
