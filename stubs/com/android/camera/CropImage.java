// Stand-in for the crop screen com.android.camera.CropImage of the outside crop library
// (see CropImageIntentBuilder), which no registry serves. It has no crop UI: it takes the largest centred aspectX:aspectY
// rectangle of the picture of the intent's data (the whole picture when either is 0), scales it to
// outputX x outputY when both are set and "scale" is true, writes it as JPEG to EXTRA_OUTPUT and
// returns RESULT_OK; a picture that can't be read or written returns RESULT_CANCELED.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			Bitmap picture;
			try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
				picture = BitmapFactory.decodeStream(in);
			}
			if (picture != null) {
				int aspectX = intent.getIntExtra("aspectX", 0);
				int aspectY = intent.getIntExtra("aspectY", 0);
				int width = picture.getWidth();
				int height = picture.getHeight();
				if (aspectX > 0 && aspectY > 0) {
					width = Math.min(width, height * aspectX / aspectY);
					height = Math.min(height, width * aspectY / aspectX);
				}
				Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
						(picture.getHeight() - height) / 2, width, height);
				int outputX = intent.getIntExtra("outputX", 0);
				int outputY = intent.getIntExtra("outputY", 0);
				if (outputX > 0 && outputY > 0 && intent.getBooleanExtra("scale", false)) {
					cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
				}
				Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream out = getContentResolver().openOutputStream(output)) {
					cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
				}
				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			// the result stays the Activity's default, RESULT_CANCELED
		}
		finish();
	}
}
