/*
 * Maps the slider to skipFrames, the number of frames passed over between the frames that are
 * played or saved, and shows it.
 */
package com.pelratra.cameraspeed;

import android.widget.SeekBar;

class FrameCountSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final GIFCreatorFromFiles creator;

	FrameCountSeekListener2(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is used as is, so 0 keeps every frame and 2 keeps every third, since the loops
		// step by skipFrames + 1.
		creator.skipFrames = progress;
		creator.txtSkipFrames.setText(creator.skipFrames + " frame(s)");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
