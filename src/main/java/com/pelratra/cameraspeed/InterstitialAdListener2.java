/*
 * Tracks the interstitial ad for the owner: adRequested is cleared when a load ends, whether it
 * succeeds or fails. Closing a shown ad starts loading the next one.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener2 extends AdListener {
    final GIFCreatorFromBuffer owner;
	InterstitialAdListener2(final GIFCreatorFromBuffer owner) {
		this.owner = owner;
	}

    @Override
    public void onAdLoaded() {
    	owner.adRequested = false;
        Log.d("CameraSpeed", "*** LOADED : Intertitial Ad ***");
    }
    
    @Override
    public void onAdFailedToLoad(int errorCode) {
    	owner.adRequested = false;
        Log.i("CameraSpeed", "*** FAILED : Interstitial Ad ***");
    }
    
    @Override
    public void onAdClosed() {
        // Load the next interstitial.
    	owner.loadInterstitialAd();
    }
}
