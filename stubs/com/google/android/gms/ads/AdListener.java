// Stand-in for Google Play services ads (com.google.android.gms.ads), which no registry serves: ads never load here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
