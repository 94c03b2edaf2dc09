/*
 * Turns raw sensor angles into a two-state orientation for the BurstShotViewer owner and rotates
 * its buttons when the state flips. The bands leave gaps, which gives hysteresis. From landscape,
 * angles within 30 degrees of 0 or 180 switch to portrait; from portrait, angles within 30 degrees
 * of 90 or 270 switch back. Other angles, including -1, keep the current state.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;

class OrientationTracker extends OrientationEventListener {

	final BurstShotViewer owner;

	OrientationTracker(final BurstShotViewer owner, Context context, int rate) {
		super(context, rate);
		this.owner = owner;
	}
	
	public void onOrientationChanged(int orientation) {
		// On this one device the sensor angle is shifted by 270 degrees before use; the unknown
		// value -1 (device flat) is kept.
		if (orientation != ORIENTATION_UNKNOWN && Build.DEVICE.equalsIgnoreCase("lt03wifikx")) {
			// Example: 100 becomes 370 % 360 = 10.
			orientation = (orientation + 270) % 360;
		}		
		// 0 = landscape, 1 = portrait
		int new_orientation = owner.orientation;
		if (owner.orientation == 0) {
			if ((orientation >=0 && orientation < 30) ||
					orientation > 330 ||
					(orientation > 150 && orientation < 210)) {
				new_orientation = 1;
				Log.d("CameraSpeed", "Rotate to PORTRAIT");
			}
		} else {
			if ((orientation > 240 && orientation < 300) ||
					(orientation > 60 && orientation < 120)) {
				new_orientation = 0;
				Log.d("CameraSpeed", "Rotate to LANDSCAPE");
			}			
		}
		
		// The shared rotation mode and the buttons are updated only on an actual change.
		if (owner.orientation != new_orientation) {
			owner.orientation = new_orientation;
			CameraCommon.rotationMode = new_orientation;
			owner.rotateButtons(owner.orientation);
		}
		owner.orientation = new_orientation;
	}
	
}
