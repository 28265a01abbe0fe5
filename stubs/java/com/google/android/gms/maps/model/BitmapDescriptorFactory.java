// Stand-in for Google Play services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_BLUE = 240.0f;

	/**
	 * Works without any maps initialization in this stub, unlike Play services, which throws when
	 * its descriptor factory is not yet initialized.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(-1, resourceId);
	}
}
