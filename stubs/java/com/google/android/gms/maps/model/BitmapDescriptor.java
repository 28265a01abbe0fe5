// Stand-in for Google Play services' marker icon: a hue or a drawable resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final float hue;
	public final int resourceId;

	BitmapDescriptor(float hue, int resourceId) {
		this.hue = hue;
		this.resourceId = resourceId;
	}
}
