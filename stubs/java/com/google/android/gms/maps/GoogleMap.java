// Stand-in for Google Play services' GoogleMap: keeps the markers, map type, camera and UI
// settings it is given, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_HYBRID = 4;

	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public int mapType;
	public CameraUpdate camera;
	private final UiSettings uiSettings = new UiSettings();

	/**
	 * Returns nothing; Play services returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
