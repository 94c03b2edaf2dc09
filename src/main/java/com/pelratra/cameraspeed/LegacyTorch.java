package com.pelratra.cameraspeed;

import android.hardware.Camera;

/**
 * Torch of old Motorola devices (below API 10), switched through their own "flash-light"
 * camera parameter instead of the torch flash mode.
 */
class LegacyTorch {
	final CameraPreview preview;

	LegacyTorch(CameraPreview preview) {
		this.preview = preview;
	}

	public void setEnabled(boolean enabled) {
		// Reading the current parameters first keeps every other camera setting when they are
		// applied again.
		Camera.Parameters params = preview.cameraController.camera.getParameters();
		// These devices use their own parameter with the values "on" and "off".
		params.set("flash-light", enabled ? "on" : "off");
		preview.applyParameters(params);
	}
}
