package com.pelratra.cameraspeed;

import android.content.Context;
import android.widget.Toast;

/**
 * Posted by the GIF save threads to the UI thread when the file could not be written.
 */
class SaveErrorToast implements Runnable {
	final Context context;

	SaveErrorToast(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// A Toast must be shown from the UI thread, so this is posted there rather than run on the
		// save thread.
		Toast.makeText(context, context.getString(R.string.strErrSave), Toast.LENGTH_SHORT).show();
	}
}
