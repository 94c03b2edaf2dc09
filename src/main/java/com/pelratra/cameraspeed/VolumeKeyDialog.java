/*
 * Dialog that swallows volume-up and volume-down key events while it is showing, so they neither
 * change the volume nor reach the dialog; other keys are dispatched as usual.
 */
package com.pelratra.cameraspeed;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

class VolumeKeyDialog extends Dialog
{
    final CozyImgShare activity;

    VolumeKeyDialog(CozyImgShare owner, Context context, int theme)
    {
        super(context, theme);
        activity = owner;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        final int keyCode = event.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
