// Stand-in for Google Play services ads (com.google.android.gms.ads), which no registry serves: ads never load here.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
