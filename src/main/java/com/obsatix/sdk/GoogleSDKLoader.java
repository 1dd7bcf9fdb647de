/*
 * Reports Google Play services usable only when the availability check returns SUCCESS; missing,
 * outdated or disabled services all give false.
 */
package com.obsatix.sdk;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleSDKLoader {

	public static boolean isGooglePlayServicesAvailable(Context ctx) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
	}
}
