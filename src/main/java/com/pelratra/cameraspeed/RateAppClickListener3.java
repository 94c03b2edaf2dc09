package com.pelratra.cameraspeed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

// Closes the dialog and opens the store page of the Plus edition
class RateAppClickListener3 implements View.OnClickListener {
    private final Button plusButton;
    final HSCamera camera;

    RateAppClickListener3(HSCamera hsCamera, Button plusBtn) {
        camera = hsCamera;
        plusButton = plusBtn;
    }

    public void onClick(View v) {
        // Dismissing can throw IllegalArgumentException, which is swallowed so the store page
        // still opens.
        try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
        // Grows from 80% to full size around the view's centre.
        ScaleAnimation scaling = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaling.setDuration(200L);
        plusButton.startAnimation(scaling);
        try {
            // Cleared before launching the store, as the rate and feedback buttons do, so no
            // interstitial is shown on the way out.
            camera.showAd = false;
            Uri marketUri = Uri.parse("market://details?id=com.example.plusedition");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.putExtra("com.android.browser.application_id", camera.getPackageName());
            // If no app handles market URIs the exception is swallowed and the click does nothing
            // further.
            camera.activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException ignored) { }
    }
}
