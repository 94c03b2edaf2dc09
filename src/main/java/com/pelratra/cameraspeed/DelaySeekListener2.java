/*
 * Turns the delay slider into the frame delay that the GIF encoder uses and shows it in
 * milliseconds.
 */
package com.pelratra.cameraspeed;

import android.widget.SeekBar;

class DelaySeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final GIFCreatorFromFiles creator;

	DelaySeekListener2(GIFCreatorFromFiles instance) {
		creator = instance;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress 0 gives 10 ms and each step adds 10 ms, e.g. progress 9 gives 9 * 10 + 10 = 100
		// ms.
		creator.delayTime = progress * 10 + 10;
		creator.txtDelay.setText(creator.delayTime + " ms");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
