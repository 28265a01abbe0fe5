// Stand-in for Google Play services' location API (the Play services app is not on these machines):
// the fused client answers from the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
