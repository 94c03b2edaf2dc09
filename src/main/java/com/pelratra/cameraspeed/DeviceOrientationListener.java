/*
 * Maps device tilt angles to EXIF orientation constants in the shared
 * CameraCommon.exifOrientation, which the preview callbacks stamp onto frame metadata. The
 * settings reference is stored but not read here.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.view.OrientationEventListener;

class DeviceOrientationListener extends OrientationEventListener {
    
    final CameraCommon settings;

    DeviceOrientationListener(CameraCommon settings, Context context, int rate) {
		super(context,  rate);
		this.settings = settings;
	}

	@Override
	public void onOrientationChanged(int orientation) {
	    // For one device value the raw angle is shifted by 270 before banding. For example, a
	    // reading of 10 becomes 280, which gives ORIENTATION_NORMAL instead of ROTATE_90. An
	    // unknown reading is not shifted.
	    if (Build.DEVICE.equalsIgnoreCase("lt03wifikx") && orientation != ORIENTATION_UNKNOWN) {
	        orientation = (orientation + 270) % 360;
	    }
		// The bands are 225-320, 320-45 (wrapping), 45-135 and 135-225 degrees. An
		// ORIENTATION_UNKNOWN value of -1 matches none of them and leaves exifOrientation unchanged.
		if (225 <= orientation && orientation < 320 ) {
            CameraCommon.exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        } else
    		if (320 <= orientation || (0 <= orientation && orientation < 45)) {
    			CameraCommon.exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
    		} else if (45 <= orientation && orientation < 135) {
                CameraCommon.exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
            } else if (135 <= orientation && orientation < 225) {
                CameraCommon.exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
            }
	}

}
