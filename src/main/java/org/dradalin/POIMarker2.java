package org.dradalin;

import org.dradalin.lib.marker2.Marker;

/**
 * A row of MixListView2, built from a Marker's values; its link is the marker's URL.
 * The list passes -1 as type: no marker type is told apart.
 */
public class POIMarker2 extends Marker {

	public POIMarker2(int id, String handle, String title, double latitude, double longitude,
			double altitude, String url, int type, int colour, String imageUrl) {
		// type is not passed on; Marker keeps no type.
		super(id, handle, title, latitude, longitude, altitude, url, colour, imageUrl);
	}

	public String getLink() {
		// This returns the same string as getURL, with whatever prefix the caller gave.
		return getURL();
	}
}
