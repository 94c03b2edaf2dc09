package com.selsara.Common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial helpers shared by the screens: a flag that is set while an ad is on screen, and
 * the load of a new interstitial.
 */
public class AdHelper {
	public static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static boolean adShowing = false;
	public static InterstitialAd interstitial = null;

	public static void beforeShow(Context context) {
		adShowing = true;
	}

	public static void afterClose(Context context) {
		adShowing = false;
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
