/*
 * Sorts camera sizes by pixel area, largest first, for preview-size lists.
 */
package com.pelratra.cameraspeed;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes largest area first.
 */
class PreviewSizeComparator implements Comparator<Camera.Size> {
    final CameraController controller;

    PreviewSizeComparator(CameraController controller) {
        this.controller = controller;
    }

    public int compare(Camera.Size a, Camera.Size b) {
        // b's area is the first argument, so a larger a yields a negative result and 1280x720
        // sorts before 800x480; ties give 0.
        return Integer.compare(b.width * b.height, a.width * a.height);
    }
}
