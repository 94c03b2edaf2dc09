/*
 * Handles clicks on the share and camera buttons of the owning activity, either posting a message
 * to its handler or first showing an interstitial ad that has finished loading.
 */
package com.pelratra.cameraspeed;

import android.view.View;

import com.selsara.Common.AdHelper;

class ButtonClickListener implements View.OnClickListener
{
    final CozyImgShare activity;
    
    ButtonClickListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.BtnShare:
                if (activity.photoList != null)
                {
                    // Sharing needs a photo list; MainHandler handles what 2 by building a share
                    // chooser from pendingPath.
                    activity.handler.sendEmptyMessage(2);
                }
                break;

            case R.id.BtnGoCamera:
                // When an ad is ready it is shown, and the next step waits for
                // InterstitialAdListener.onAdClosed; otherwise message 1 is sent right away.
                if (activity.interstitialAd != null && activity.interstitialAd.isLoaded())
                {
                    AdHelper.beforeShow(activity.context);
                    activity.interstitialAd.show();
                }
                else
                {
                    activity.handler.sendEmptyMessage(1);
                }
                // Counted on every camera click, whether or not an ad was shown;
                // InterstitialAdListener reads this count after the ad closes.
                CameraCommon.runCount++;
                break;
            
            default:
                break;
        }
    }
}
