/*
 * Dialog button that opens the store page of a second package through a market link, then requests
 * the exit of the app and finishes the activity; unlike the rating button it leaves gaveStar
 * unchanged.
 */
package com.pelratra.cameraspeed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RatePlusAppClickListener implements DialogInterface.OnClickListener
{
    final CozyImgShare activity;
    
    RatePlusAppClickListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Uri uri = Uri.parse("market://details?id=com.pelratra.cameraspeedPlus");
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.putExtra("com.android.browser.application_id", activity.getPackageName());
        try
        {
            // A missing handler for the link is ignored, so the exit below still runs.
            activity.context.startActivity(goMarket);
        }
        catch (ActivityNotFoundException e)
        {
        }
        // The exit is requested before finishing, so the screens below close as well.
        CameraCommon.exitRequested = true;
        activity.finish();
    }
}
