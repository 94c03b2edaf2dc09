/*
 * Reacts to interstitial ad events: a load success or failure clears the activity's request flag,
 * and closing the ad carries on with the same message 1 that the camera button sends when no ad is
 * ready.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.selsara.Common.AdHelper;

class InterstitialAdListener extends AdListener
{
    final CozyImgShare activity;
        
    InterstitialAdListener(CozyImgShare owner)
    {
        super();
        
        activity = owner;
    }
    
    @Override
    public void onAdLoaded()
    {
        activity.adRequested = false;
        Log.d("CameraApp", "*** LOADED : Intertitial Ad ***");
    }

    @Override
    public void onAdFailedToLoad(int error)
    {
        activity.adRequested = false;
        Log.i("CameraApp", "*** FAILED : Interstitial Ad ***");
    }

    @Override
    public void onAdClosed()
    {
        AdHelper.afterClose(activity.context);
        // A count divisible by 3 is moved past that value, so 3 becomes 4 before the message is
        // sent.
        if (CameraCommon.runCount % 3 == 0)
        {
            CameraCommon.runCount++;
        }
        activity.handler.sendEmptyMessage(1);
    }
}
