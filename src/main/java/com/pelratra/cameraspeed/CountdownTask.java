/*
 * Shows how many frames remain to be saved on the countdown label.
 */
package com.pelratra.cameraspeed;

import android.view.View;

class CountdownTask implements Runnable {
	final GIFCreatorFromBuffer owner;
	CountdownTask(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}
	
	public void run() {
		final int remains = owner.countdownTotal - owner.savedCount;
		if (remains >= 0) {
			owner.countDownLabel.setVisibility(View.VISIBLE);
			owner.countDownLabel.setText(""+remains);
			// For saves of more than 20 frames, a loaded interstitial ad is shown once 10 frames
			// are saved; for example, a total of 25 shows it at 15 remaining.
			if (owner.countdownTotal > 20 && remains == owner.countdownTotal - 10) {
				if (owner.interstitialAd != null && owner.interstitialAd.isLoaded()) {
					owner.interstitialAd.show();
					CameraCommon.isPaused = true;
				}
			}
		}
	}
}
