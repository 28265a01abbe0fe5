package org.dradalin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.dradalin.data.DataHandler;
import org.dradalin.lib.marker2.Marker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location-based camera view: over the camera preview it draws each active geotag that lies
 * within the camera's field of view, at its bearing, with its title and distance in its colour.
 * The geotags around the device are loaded from the tag server into the shared data view; the
 * list button opens them in MixListView2. Held upright in portrait.
 */
public class MixView extends Activity implements SensorEventListener, LocationListener, SurfaceHolder.Callback {

	/** Horizontal field of view of the camera, in degrees. */
	private static final float FIELD_OF_VIEW = 60;
	/**
	 * This field is static so that the static AugmentedView can read it. The markers outlive a
	 * re-created activity.
	 */
	private static DataView dataView = new DataView();
	/** Compass heading of the camera, in degrees east of north. */
	private static float azimuth;
	private String remotetags = "http://tagserver.example/artags.php";
	private LocationManager locManager;
	private SensorManager sensorManager;
	private Camera camera;
	private View augmentedView;
	/**
	 * This holds the location of the last load that was started.
	 */
	private Location loadedLoc;
	/**
	 * Only one load runs at a time. The flag is set and cleared on the main thread.
	 */
	private boolean loading;

	public DataView getDataView() {
		return dataView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mixview);
		SurfaceView cameraView = (SurfaceView) findViewById(R.id.cameraview);
		cameraView.getHolder().addCallback(this);
		augmentedView = findViewById(R.id.augmented);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		ImageButton listButton = (ImageButton) findViewById(R.id.listbutton);
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MixView.this, MixListView2.class));
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		dataView.setFrozen(false);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED) {
			// Only the providers this device has and has switched on.
			for (String provider : locManager.getProviders(true)) {
				Location last = locManager.getLastKnownLocation(provider);
				if (last != null) {
					// The last known fix measures the markers at once, before the first update
					// arrives.
					onLocationChanged(last);
				}
				// Updates come at most every 1000 ms, or every 10 m of movement.
				locManager.requestLocationUpdates(provider, 1000, 10, this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dataView.setFrozen(true);
		sensorManager.unregisterListener(this);
		locManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		dataView.getDataHandler().updateActivationStatus(location, DataView.RADIUS);
		// The geotags are loaded again once the device has moved a quarter of the radius.
		if (!loading && (loadedLoc == null || loadedLoc.distanceTo(location) > DataView.RADIUS / 4)) {
			loading = true;
			// This is set when a load starts, so a failed load is not tried again until the device
			// moves another 5 km.
			loadedLoc = location;
			new loadTags().execute(location);
		}
		augmentedView.invalidate();
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] rotation = new float[9];
		float[] cameraRotation = new float[9];
		float[] orientation = new float[3];
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		// The camera looks out of the back of the upright device.
		SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraRotation);
		SensorManager.getOrientation(cameraRotation, orientation);
		// orientation[0] is in radians from -π to π, so this gives -180 to 180 degrees.
		azimuth = (float) Math.toDegrees(orientation[0]);
		augmentedView.invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open gives null without a back camera and throws when the camera is busy or refused:
		// the geotags then show without the preview.
		try {
			camera = Camera.open();
			if (camera != null) {
				// The preview is turned 90 degrees for portrait.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException | RuntimeException e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			// The preview starts only once the surface has a size.
			camera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			// The camera is released so other apps can open it.
			camera.release();
			camera = null;
		}
	}

	/**
	 * Loads the geotags around a location from the tag server; when it cannot be reached, a toast
	 * says so and no markers are left.
	 */
	private class loadTags extends AsyncTask<Location, Void, List<Marker>> {
		private Location location;

		@Override
		protected List<Marker> doInBackground(Location... locations) {
			// The location is kept for onPostExecute, which measures the new markers from it.
			location = locations[0];
			String user = getSharedPreferences("WARprefs", MODE_PRIVATE).getString("UserId", "");
			try {
				// Latitude and longitude are sent as Java's double text. Only the user id is
				// URL-encoded.
				URL url = new URL(remotetags + "?lat=" + location.getLatitude() + "&lng=" + location.getLongitude()
						+ "&user=" + URLEncoder.encode(user, "UTF-8"));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					// The reply must be an object with a "results" array. A missing key in any
					// entry throws JSONException, and then the whole load gives null.
					JSONArray results = new JSONObject(sb.toString()).getJSONArray("results");
					List<Marker> markers = new ArrayList<Marker>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject tag = results.getJSONObject(i);
						markers.add(new Marker(tag.getInt("id"), tag.getString("handle"), tag.getString("title"),
								tag.getDouble("lat"), tag.getDouble("lng"), tag.getDouble("elevation"),
								"webpage:" + tag.getString("webpage"), Color.parseColor(tag.getString("colour")),
								tag.getString("imageurl")));
					}
					return markers;
				} finally {
					// Disconnecting runs on success and on failure alike.
					urlConnection.disconnect();
				}
			} catch (IOException | JSONException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Marker> markers) {
			loading = false;
			if (markers == null) {
				Toast.makeText(getApplicationContext(), "No geotags: the tag server cannot be reached.",
						Toast.LENGTH_LONG).show();
				// An empty list replaces the old markers, so none stay on screen after a failed
				// load.
				markers = new ArrayList<Marker>();
			}
			DataHandler dataHandler = dataView.getDataHandler();
			dataHandler.setMarkers(markers);
			// The markers are measured from where the load started, not the latest fix. The next
			// location update measures them again.
			dataHandler.updateActivationStatus(location, DataView.RADIUS);
			augmentedView.invalidate();
		}
	}

	/**
	 * Drawn over the camera preview: each active marker within the field of view, across the
	 * width by its bearing from the camera's heading, higher the farther it is.
	 */
	public static class AugmentedView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float density;

		public AugmentedView(Context context, AttributeSet attrs) {
			super(context, attrs);
			density = getResources().getDisplayMetrics().density;
			paint.setTextAlign(Paint.Align.CENTER);
			// Sizes are in dp, scaled by the screen density.
			paint.setTextSize(16 * density);
			paint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			DataHandler dataHandler = dataView.getDataHandler();
			for (int i = 0; i < dataHandler.getMarkerCount(); i++) {
				Marker ma = dataHandler.getMarker(i);
				// Bearing seen from the camera's heading, between -180 and 180 degrees.
				float angle = ((ma.getBearing() - azimuth) % 360 + 540) % 360 - 180;
				// Only markers within ±30 degrees of the heading are drawn.
				if (!ma.isActive() || Math.abs(angle) > FIELD_OF_VIEW / 2) {
					continue;
				}
				// An angle from -30 to 30 maps to x from 0 to the width; 15 degrees gives 0.75 ×
				// width.
				float x = getWidth() / 2f + angle / FIELD_OF_VIEW * getWidth();
				// A marker at 0 m sits at 0.75 of the height and one at 20000 m at 0.25.
				float y = getHeight() * (0.75f - 0.5f * ma.getDistance() / DataView.RADIUS);
				// Below 1000 m whole metres are shown; 1530 m shows as "1.5 km". The format uses
				// the default locale's decimal separator.
				String distance = ma.getDistance() < 1000 ? Math.round(ma.getDistance()) + " m"
						: String.format("%.1f km", ma.getDistance() / 1000);
				paint.setColor(ma.getColour());
				canvas.drawCircle(x, y, 8 * density, paint);
				canvas.drawText(ma.getTitle(), x, y - 14 * density, paint);
				canvas.drawText(distance, x, y + 26 * density, paint);
			}
		}
	}
}
