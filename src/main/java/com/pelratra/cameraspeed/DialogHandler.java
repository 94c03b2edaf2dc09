/*
 * Handler tied to an alert dialog builder: message 0 makes dialogs built from it cancelable, and
 * any other message, or any exception while handling one, is ignored.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
class DialogHandler extends Handler
{
    final CozyImgShare activity;
    private final AlertDialog.Builder dialogBuilder;

    public DialogHandler(CozyImgShare owner, CozyImgShare outerActivity, AlertDialog.Builder builder)
    {
        activity = owner;
        dialogBuilder = builder;
        new WeakReference<CozyImgShare>(outerActivity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            switch (msg.what)
            {
                case 0:
                    // Affects only dialogs created from this builder after the message arrives,
                    // not one already built.
                    dialogBuilder.setCancelable(true);
                    break;

                default:
                    break;
            }
        }
        catch (final Exception e)
        {
        }
    }
}
