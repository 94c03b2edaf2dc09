/*
 * Turns raw sensor angles into a two-state screen orientation for the activity. Each state has its
 * own angle bands for leaving it, so small tilts do not flip it back and forth. A change is stored
 * on the activity and in CameraCommon and triggers a button update.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;

class ScreenOrientationListener extends OrientationEventListener
{
    final CozyImgShare activity;
        
    ScreenOrientationListener(CozyImgShare owner, Context context, int rate)
    {
        super(context, rate);
        
        activity = owner;
    }

    @Override
    public void onOrientationChanged(int orientationRaw)
    {
        // On this one device model the raw angle is shifted by 270 degrees; for example, 100
        // becomes 10. The unknown value -1 (device flat) is kept.
        if (orientationRaw != ORIENTATION_UNKNOWN && Build.DEVICE.equalsIgnoreCase("lt03wifikx"))
        {
            orientationRaw = (orientationRaw+270) % 360;
        }

        // 0 = landscape, 1 = portrait
        int newOrientation = activity.orientation;
        if (activity.orientation == 0)
        {
            // From landscape, angles near 0 or 180 switch to portrait; from portrait, angles near
            // 90 or 270 switch to landscape. An angle such as 45 matches neither band and keeps
            // the current state, and -1 matches nothing.
            if (
                orientationRaw >=   0 && orientationRaw <  30
            ||  orientationRaw >  330
            ||  orientationRaw > 150 && orientationRaw < 210)
            {
                Log.d("CameraApp", "Rotate to PORTRAIT");
                newOrientation = 1;
            }
        }
        else
        if (
            orientationRaw > 240 && orientationRaw < 300
        ||  orientationRaw >  60 && orientationRaw < 120)
        {
            newOrientation = 0;
            Log.d("CameraApp", "Rotate to LANDSCAPE");
        }

        if (activity.orientation != newOrientation)
        {
            activity.orientation = newOrientation;
            CameraCommon.rotationMode = newOrientation;
            // Buttons are redrawn only when the state actually changes, not on every sensor event.
            activity.updateButtons(activity.orientation, true);
        }
        activity.orientation = newOrientation;
    }
}
