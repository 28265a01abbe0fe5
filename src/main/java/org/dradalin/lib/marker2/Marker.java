package org.dradalin.lib.marker2;

import android.location.Location;

/**
 * One geotag of the AR feed. update() measures it from the device; it is active when it lies
 * within the given radius.
 */
public class Marker {

	private int id;
	private String handle;
	private String title;
	private double latitude;
	private double longitude;
	private double altitude;
	private String url;
	private int colour;
	private String imageUrl;
	/**
	 * distance, bearing and active stay 0 and false until update is first called.
	 */
	private float distance;
	private float bearing;
	private boolean active;

	public Marker(int id, String handle, String title, double latitude, double longitude,
			double altitude, String url, int colour, String imageUrl) {
		this.id = id;
		this.handle = handle;
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.url = url;
		this.colour = colour;
		this.imageUrl = imageUrl;
	}

	/** Distance in metres and bearing in degrees east of north from the device at curLoc. */
	public void update(Location curLoc, float radius) {
		float[] results = new float[2];
		// results[0] gets the distance in metres and results[1] the initial bearing in degrees.
		Location.distanceBetween(curLoc.getLatitude(), curLoc.getLongitude(), latitude, longitude, results);
		distance = results[0];
		bearing = results[1];
		// A marker exactly at the radius counts as active.
		active = distance <= radius;
	}

	public boolean isActive() {
		return active;
	}

	public float getDistance() {
		return distance;
	}

	public float getBearing() {
		return bearing;
	}

	public int getID() {
		return id;
	}

	public String getHandle() {
		return handle;
	}

	public String getTitle() {
		return title;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	/** "webpage:" followed by the geotag's web page. */
	public String getURL() {
		return url;
	}

	public int getColour() {
		return colour;
	}

	/**
	 * The altitude and image URL are kept for callers; update uses neither.
	 */
	public String getImageUrl() {
		return imageUrl;
	}
}
