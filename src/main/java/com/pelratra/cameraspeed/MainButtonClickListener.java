package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.Toast;

class MainButtonClickListener implements View.OnClickListener {
	final GIFCreatorFromFiles creator;

	MainButtonClickListener(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSave:
			// One count per skip step, End included, e.g. start 2, end 12, skipFrames 1 gives
			// (12-2)/2+1 = 6 frames.
			creator.totalCount = (creator.endIndex - creator.startIndex)
					/ (creator.skipFrames + 1) + 1;
			creator.sentCount = 0;
			creator.saveThread = new GifEncodeThread(creator);
			// A daemon thread does not keep the process alive if the app exits mid-encode.
			creator.saveThread.setDaemon(true);
			creator.showProgress();
			creator.labelCountDown.setText(""
					+ (creator.totalCount - creator.sentCount));
			creator.labelCountDown.setVisibility(View.VISIBLE);
			creator.saveThread.start();
			break;
		case R.id.BtnRotate:
			creator.showProgress();
			new Thread(new RotateFramesTask2(this)).start();
			break;
		case R.id.BtnPreview:
			// A running playback is stopped instead of starting a new one, and a toast points the
			// user to long click.
			if (creator.previewThread != null) {
				creator.stopPreview();
				Toast.makeText(creator,
						creator.getResources().getString(R.string.strUseLongClick),
						Toast.LENGTH_SHORT).show();
			} else {
				creator.startPreview();
			}
			break;
		case R.id.BtnDirection:
			// Toggles only between 0 (forward) and 1 (reverse); the encoder and playback also
			// accept 2, which this button never sets.
			creator.direction = (creator.direction + 1) % 2;
			switch (creator.direction) {
			case 0:
				creator.btnDirection.setImageResource(R.drawable.img_btn_forward);
				break;
			case 1:
				creator.btnDirection.setImageResource(R.drawable.img_btn_reverse);
				break;
			}
			break;
		}
	}

}
