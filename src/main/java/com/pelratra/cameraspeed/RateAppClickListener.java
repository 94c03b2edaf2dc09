/*
 * Dialog button that marks the app as rated and opens its store page when some activity can handle
 * the market link. It then requests the exit of the whole app and finishes the activity.
 */
package com.pelratra.cameraspeed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateAppClickListener implements DialogInterface.OnClickListener
{
    final CozyImgShare activity;
    
    RateAppClickListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CameraCommon.gaveStar = true;

        Uri uri = Uri.parse("market://details?id=com.pelratra.cameraspeed");
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.putExtra("com.android.browser.application_id", activity.getPackageName());
        try
        {
            // If no app handles the link, the failure is ignored and the exit below still happens.
            activity.context.startActivity(goMarket);
        }
        catch (ActivityNotFoundException e)
        {
        }
        CameraCommon.exitRequested = true;
        activity.finish();
    }
}
