package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.AdapterView;

// Stores the chosen list entry and notifies the handler
class SelectionItemClickListener implements AdapterView.OnItemClickListener {
    final HSCamera camera;

    SelectionItemClickListener(HSCamera hsCamera) {
        camera = hsCamera;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes colorEffects, which must match the list adapter's order.
        camera.cameraCommon.colorEffect = (String) camera.preview.colorEffects.get(position);
        // Message 23 applies the colour effect, then the auto-close message 22 is cancelled.
        camera.handler.sendEmptyMessage(23);
        camera.handler.removeMessages(22);
        try { camera.dialog.dismiss(); } catch (IllegalArgumentException ignored) { }
    }
}
