// Stand-in for the crop-request builder CropImageIntentBuilder of the outside crop library
// in package com.android.camera, which no registry serves. It builds the intent for the library's crop screen
// com.android.camera.CropImage, whose stand-in is beside it.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
	private final int aspectX;
	private final int aspectY;
	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private Uri sourceImage;
	private boolean scale = true;
	private boolean doFaceDetection = true;
	private int outlineColor = -1;

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public CropImageIntentBuilder setScale(boolean scale) {
		this.scale = scale;
		return this;
	}

	public CropImageIntentBuilder setDoFaceDetection(boolean doFaceDetection) {
		this.doFaceDetection = doFaceDetection;
		return this;
	}

	public CropImageIntentBuilder setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.android.camera.CropImage");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.putExtra("scale", scale);
		intent.putExtra("noFaceDetection", !doFaceDetection);
		intent.putExtra("outlineColor", outlineColor);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		if (sourceImage != null) {
			intent.setData(sourceImage);
		}
		return intent;
	}
}
