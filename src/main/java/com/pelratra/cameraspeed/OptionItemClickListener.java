package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.AdapterView;

// Stores the chosen list entry and notifies the handler
class OptionItemClickListener implements AdapterView.OnItemClickListener {
    final HSCamera camera;

    OptionItemClickListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes sceneModes, which must match the list adapter's order.
        camera.cameraCommon.sceneMode = (String) camera.preview.sceneModes.get(position);
        // Message 24 reports the new selection before the dialog closes.
        camera.handler.sendEmptyMessage(24);
        try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
    }
}
