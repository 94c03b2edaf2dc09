/*
 * Sets from the seek bar how many frames are skipped between played or saved frames, and labels
 * the count.
 */
package com.pelratra.cameraspeed;

import android.widget.SeekBar;

class FrameCountSeekListener implements SeekBar.OnSeekBarChangeListener {
	final GIFCreatorFromBuffer owner;
	FrameCountSeekListener(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Playback and saving step by skipFrames+1, so progress 0 uses every frame and progress 2
		// uses every third frame.
		owner.skipFrames = progress;
		owner.skipFramesLabel.setText(progress + " frame(s)");
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
