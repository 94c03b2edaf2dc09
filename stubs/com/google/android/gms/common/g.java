// Stand-in for Google Play services' availability check (com.google.android.gms.common), which no registry serves:
// the services are never there on this host.
package com.google.android.gms.common;

import android.content.Context;

public final class g {
	private g() {
	}

	public static int a(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
