package org.dradalin.data;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.dradalin.lib.marker2.Marker;

/**
 * The markers loaded from the tag server.
 */
public class DataHandler {

	private List<Marker> markerList = new ArrayList<Marker>();

	public void setMarkers(List<Marker> markers) {
		// The list is kept, not copied, so later changes by the caller show here.
		markerList = markers;
	}

	/** Measures every marker from the device; those within radius become active. */
	public void updateActivationStatus(Location curLoc, float radius) {
		for (Marker ma : markerList) {
			// Every marker is measured, active or not.
			ma.update(curLoc, radius);
		}
	}

	public int getMarkerCount() {
		return markerList.size();
	}

	public Marker getMarker(int index) {
		return markerList.get(index);
	}
}
