package com.pelratra.cameraspeed;

import android.content.Context;
import android.os.Build;
import android.view.OrientationEventListener;

class FreezeOrientationListener extends OrientationEventListener {
	final FreezeViewer viewer;
	
	FreezeOrientationListener(FreezeViewer target, Context context, int rate){
		super(context, rate);
		this.viewer = target;
	}

	@Override
	public void onOrientationChanged(int iOrientation) {
		// This device reports angles offset by 90 degrees, so adding 270 realigns them. The
		// unknown value -1 (device flat) is kept.
		if (iOrientation != ORIENTATION_UNKNOWN && Build.DEVICE.equalsIgnoreCase("lt03wifikx")) {
			iOrientation = (iOrientation + 270) % 360;
		}

		// The orientation is 0 landscape and 1 portrait. The rotation mode
		// is written on every event.
		int newOrientation = viewer.orientation;

		if (viewer.orientation == 0) {
			// Portrait needs within 40 degrees of upright; landscape needs 230 to 310. Angles
			// outside these bands, and the unknown -1, keep the current state.
			if ((iOrientation >= 0 && iOrientation < 40) || (iOrientation > 320)) {
				newOrientation = 1; // Portrait
			}
		} else {
			if (iOrientation > 230 && iOrientation < 310) {
				newOrientation = 0; // Landscape
			}
		}
		if (viewer.orientation != newOrientation) {
			viewer.orientation = newOrientation;
			viewer.updateButtonStates(viewer.orientation, true);
		}
		viewer.orientation = newOrientation;
        CameraCommon.rotationMode = viewer.orientation;
	}
}
