package com.pelratra.cameraspeed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * Maps raw sensor angles to the viewer's two-state orientation, 0 landscape and 1 portrait,
 * switching only inside fixed bands so small tilts near a boundary do not flip it back and forth.
 */
class CozyOrientationListener extends OrientationEventListener {
	final CozyImgViewer viewer;
	
	CozyOrientationListener(CozyImgViewer target, Context context, int rate){
		super(context, rate);
		this.viewer = target;
	}

	@Override
	public void onOrientationChanged(int iOrientation) {
		// On this one device the sensor angle is offset by a quarter turn, so adding 270 modulo
		// 360 shifts it back, e.g. 100 becomes 10. The unknown value -1 (device flat) is kept.
		if (iOrientation != ORIENTATION_UNKNOWN && Build.DEVICE.equalsIgnoreCase("lt03wifikx")) {
			iOrientation = (iOrientation + 270) % 360;
		}

		int newOrientation = viewer.orientation;

		// Portrait is entered near 0 or 180 degrees and landscape near 90 or 270; angles between
		// the bands keep the current state.
		if (viewer.orientation == 0) {
			if ( (iOrientation >= 0 && iOrientation < 30) || (iOrientation > 330) ||
				 ((iOrientation > 150) && (iOrientation < 210))
			   ) {
				Log.d("selsara", "Rotate to PORTRAIT");
				// Portrait mode
				newOrientation = 1;
			}
		} else {
			if ( (iOrientation > 240 && iOrientation < 300) || (iOrientation > 60 && iOrientation < 120)) {
				// Landscape mode
				newOrientation = 0;
				Log.d("selsara", "Rotate to LANDSCAPE");
			}
		}
		// Buttons are redrawn and the shared rotation mode is updated only on an actual change.
		if (viewer.orientation != newOrientation) {
			viewer.orientation = newOrientation;
            CameraCommon.rotationMode = newOrientation;
			viewer.applyOrientationToButtons(viewer.orientation, true);
		}
		viewer.orientation = newOrientation;
	}
}
