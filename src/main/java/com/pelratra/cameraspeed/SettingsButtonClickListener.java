/*
 * Handles clicks on the settings dialog's buttons, keeping the static CameraCommon settings and
 * the button labels in step. The storage button cycles picsStorage, then passes the new location
 * to cameraCommon and reloads the gallery thumbnail. The centre button toggles centerHd and calls
 * refreshCenterMode, and both volume buttons flip the same hdVolumeUp flag.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.Button;

// Settings dialog button clicks
class SettingsButtonClickListener implements View.OnClickListener {
    private final Button storageButton;
    private final Button volumeUpButton;
    private final Button volumeDownButton;
    private final Button centerButton;
    final HSCamera camera;

    SettingsButtonClickListener(HSCamera hsCamera, Button storageBtn, Button volumeUpBtn,
            Button volumeDownBtn, Button centerBtn) {
        camera = hsCamera;
        storageButton = storageBtn;
        volumeUpButton = volumeUpBtn;
        volumeDownButton = volumeDownBtn;
        centerButton = centerBtn;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.BtnStorage:
            // Cycles 0 to 1 to 2 and back to 0, where 2 is reached only when findExternalSdCard
            // returns non-null; otherwise 1 goes straight back to 0. A value outside 0 to 2 is
            // left unchanged and keeps its label.
            switch (CameraCommon.picsStorage) {
            case 0:
                CameraCommon.picsStorage = 1;
                break;
            case 1:
                if (CameraCommon.findExternalSdCard() != null)
                    CameraCommon.picsStorage = 2;
                else
                    CameraCommon.picsStorage = 0;
                break;
            case 2:
                CameraCommon.picsStorage = 0;
                break;
            }
            switch (CameraCommon.picsStorage) {
            case 0:
                storageButton.setText(R.string.strDCIM);
                break;
            case 1:
                storageButton.setText(R.string.strInternal);
                break;
            case 2:
                storageButton.setText(R.string.strExternal);
                break;
            }
            camera.cameraCommon.setStorageLocation(CameraCommon.picsStorage);
            camera.cameraCommon.loadThumbnailAsync(camera.galleryButton);
            break;
        case R.id.BtnCenter:
            if (CameraCommon.centerHd) {
                CameraCommon.centerHd = false;
                centerButton.setText(R.string.strCenterHS);
            } else {
                CameraCommon.centerHd = true;
                centerButton.setText(R.string.strCenterHD);
            }
            camera.refreshCenterMode();
            break;
        case R.id.BtnVolumeUp:
        // Either button toggles the flag. True labels volume-up as HD picture and volume-down as
        // flashlight, and false swaps the two labels.
        case R.id.BtnVolumeDown:
            if (CameraCommon.hdVolumeUp) {
                CameraCommon.hdVolumeUp = false;
                volumeUpButton.setText(R.string.strFlashlight);
                volumeDownButton.setText(R.string.strHDPicture);
            } else {
                CameraCommon.hdVolumeUp = true;
                volumeUpButton.setText(R.string.strHDPicture);
                volumeDownButton.setText(R.string.strFlashlight);
            }
            break;
        }
    }
}
