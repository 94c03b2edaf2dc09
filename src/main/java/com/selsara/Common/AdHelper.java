package com.selsara.Common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial helpers shared by the screens: the calls around showing an ad, and the load of a
 * new interstitial.
 */
public class AdHelper {
	public static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static InterstitialAd interstitial = null;

	public static void beforeShow(Context context) {
	}

	public static void afterClose(Context context) {
	}

	/* Starts loading a new interstitial; it is kept in interstitial and also returned */
	public static InterstitialAd loadInterstitial(Context context) {
		InterstitialAd ad = new InterstitialAd(context);
		ad.setAdUnitId(INTERSTITIAL_UNIT_ID);
		ad.loadAd(new AdRequest.Builder().build());
		interstitial = ad;
		return ad;
	}
}
