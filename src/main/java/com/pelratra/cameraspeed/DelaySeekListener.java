/*
 * Maps the delay seek bar to owner.delayTime, the per-frame delay given to the GIF encoder, and
 * shows it in milliseconds.
 */
package com.pelratra.cameraspeed;

import android.widget.SeekBar;

class DelaySeekListener implements SeekBar.OnSeekBarChangeListener {
	final GIFCreatorFromBuffer owner;
	DelaySeekListener(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 gives 10 ms, and progress 9 gives 100 ms.
		owner.delayTime = progress*10 + 10;
		owner.delayLabel.setText(owner.delayTime + " ms");
	}
		
	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}	
}
