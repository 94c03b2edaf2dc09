/*
 * Follows the interstitial ad's lifecycle. Both a successful and a failed load clear adLoading.
 * Closing the ad starts loading the next one through AdHelper before control returns to the
 * activity through afterInterstitial.
 */
package com.pelratra.cameraspeed;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.selsara.Common.AdHelper;

class InterstitialAdListener3 extends AdListener {
  final HSCamera camera;

  InterstitialAdListener3(HSCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onAdLoaded() {
    camera.adLoading = false;

    Log.d("camlog", "*** LOADED : Intertitial Ad ***");
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    camera.adLoading = false;

    Log.i("camlog", "*** FAILED : Interstitial Ad ***");
  }

  @Override
  public void onAdClosed() {
    AdHelper.loadInterstitial(camera.context);

    camera.afterInterstitial();
  }
}
