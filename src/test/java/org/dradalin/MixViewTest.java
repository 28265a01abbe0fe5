/*
 * Geotags for one user are seeded around a fixed point, and MixView is opened there with the
 * rotation sensor and GPS simulated. The test checks which markers become active, what colour the
 * view paints where each marker should appear, and how MixListView2 splits the active markers over
 * two lists. startFacingEast stores the user, grants permissions and adds the sensor before the
 * activity is built, then sends one orientation and one location. dotColour predicts a marker's
 * screen point from its bearing and distance, so it must agree with MixView's own projection. A
 * second test expects a toast and no markers when the server cannot be reached.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dradalin.data.DataHandler;
import org.dradalin.lib.marker2.Marker;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Needs the tag server stub on port 80; the geotags are seeded at a place no other test uses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixViewTest {

	/**
	 * Near the equator, 0.009 degrees of longitude is about 1 km (111.3 km per degree times
	 * 0.009), which the seeded offsets rely on.
	 */
	private static final double LAT = -0.7317, LNG = 37.1711;
	/**
	 * The user whose geotags are seeded and who is stored as signed in for MixView.
	 */
	private static final String USER = "7391";

	@Test
	public void drawsTheGeotagsInViewAndListsTheActiveOnes() throws Exception {
		int near = tag("0", "Near", LAT, LNG + 0.0045);                // 500 m, bearing 90
		// 0.00466 degrees north is about 518 m, and 0.01737 east about 1934 m; together that is
		// about 2 km at a bearing of atan(1934/518), roughly 75 degrees.
		int clique = tag("1", "Clique", LAT + 0.00466, LNG + 0.01737); // 2 km, bearing 75
		int behind = tag("0", "Behind", LAT, LNG - 0.009);             // 1 km, bearing 270
		int far = tag("0", "Far", LAT, LNG + 0.9);                     // 100 km
		MixView mixView = startFacingEast();
		DataHandler handler = mixView.getDataView().getDataHandler();
		// The test waits until the far tag appears among the markers before checking any of them.
		TestSupport.until(() -> find(handler, far) != null);

		// Behind, at 1 km, counts as active even though it lies behind the camera, while Far at
		// 100 km does not, so being active here does not depend on being in view.
		assertTrue(find(handler, near).isActive() && find(handler, behind).isActive());
		assertFalse(find(handler, far).isActive());
		// The clique tag, uploaded with sky 1, gets its own colour.
		assertEquals(0xFFFF6D00, find(handler, clique).getColour());

		View decor = mixView.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The checks below read the bitmap in memory; the file only keeps a copy of it.
		try (OutputStream out = new FileOutputStream("target/mixview.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The dots of the markers in view: the near one straight ahead, the clique one 15 degrees left.
		View augmented = mixView.findViewById(R.id.augmented);
		// Near is at bearing 90, straight ahead, so its dot falls at the middle of the view's
		// width.
		assertEquals(0xFF00C853, dotColour(shot, augmented, find(handler, near)));
		assertEquals(0xFFFF6D00, dotColour(shot, augmented, find(handler, clique)));

		mixView.findViewById(R.id.listbutton).performClick();
		Intent next = shadowOf(mixView).getNextStartedActivity();
		assertEquals(MixListView2.class.getName(), next.getComponent().getClassName());
		MixListView2 list = Robolectric.buildActivity(MixListView2.class, next).setup().get();
		assertFalse(list.isFinishing());
		ListView list1 = list.findViewById(R.id.list1), list2 = list.findViewById(R.id.list2);
		List<Integer> ids1 = ids(list1), ids2 = ids(list2);
		// Active markers alternate between the lists by their index in the handler: even indexes
		// go to the first list, odd ones to the second, and inactive markers appear in neither.
		for (int i = 0; i < handler.getMarkerCount(); i++) {
			Marker ma = handler.getMarker(i);
			assertEquals(ma.isActive() && i % 2 == 0, ids1.contains(ma.getID()));
			assertEquals(ma.isActive() && i % 2 == 1, ids2.contains(ma.getID()));
		}

		// Which list holds Near depends on its index, so the test picks the list that contains it.
		ListView nearList = ids1.contains(near) ? list1 : list2;
		// getView is called directly with no view to reuse, to get Near's row.
		View row = nearList.getAdapter().getView(ids(nearList).indexOf(near), null, nearList);
		// The geotag has no photo: its row shows the fallback picture.
		assertEquals(R.drawable.war4p, shadowOf(((ImageView) row.findViewById(R.id.row_image)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.row_map).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(WarMap.class.getName(), map.getComponent().getClassName());
		// With a tolerance of 1e-9, the map extras must carry the seeded coordinates unchanged.
		assertEquals(LAT, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(LNG + 0.0045, map.getDoubleExtra("lon", 0), 1e-9);
		row.findViewById(R.id.row_more).performClick();
		assertEquals("http://warparty.example/Near", shadowOf(list).getNextStartedActivity().getDataString());
		list.findViewById(R.id.backfab2).performClick();
		assertEquals(MixView.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void staysOpenWithNoMarkersWhenTheTagServerCannotBeReached() throws Throwable {
		TestSupport.unreachable(() -> {
			MixView mixView = startFacingEast();
			TestSupport.until(() -> ShadowToast.getLatestToast() != null);
			assertEquals("No geotags: the tag server cannot be reached.", ShadowToast.getTextOfLatestToast());
			// A failed download must leave the view open with no markers, not finish it.
			assertFalse(mixView.isFinishing());
			assertEquals(0, mixView.getDataView().getDataHandler().getMarkerCount());
		});
	}

	/** MixView with the signed-in user, at LAT, LNG, held upright with the camera facing east. */
	private MixView startFacingEast() {
		Application app = RuntimeEnvironment.getApplication();
		// The signed-in user is stored in the WARprefs preferences before the activity is built.
		app.getSharedPreferences("WARprefs", 0).edit().putString("UserId", USER).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The shadow SensorManager lists only the sensors added to it, so the rotation vector
		// sensor is added before MixView starts.
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(rotation);
		MixView mixView = Robolectric.buildActivity(MixView.class).setup().get();
		// Rotation vector: upright (90 degrees about east), then turned 90 degrees to the east.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation,
				new float[] {0.5f, -0.5f, -0.5f, 0.5f}).build());
		// The location is simulated after the sensor event, through the activity's own
		// LocationManager.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		shadowOf(mixView.getSystemService(LocationManager.class)).simulateLocation(here);
		return mixView;
	}

	/** The pixel where a marker's dot is drawn when the camera faces east. */
	private static int dotColour(Bitmap shot, View augmented, Marker ma) {
		int[] at = new int[2];
		augmented.getLocationInWindow(at);
		// The view's width is taken to span 60 degrees centred on bearing 90: Near at 90 lands at
		// 0.5 of the width, and Clique at 75 lands at 0.5 - 15/60 = 0.25 of it.
		float x = augmented.getWidth() * (0.5f + (ma.getBearing() - 90) / 60);
		// Distance 0 maps to 0.75 of the height, and each RADIUS of distance moves half a height
		// up, so a marker at half of RADIUS sits at 0.5 of the height.
		float y = augmented.getHeight() * (0.75f - 0.5f * ma.getDistance() / DataView.RADIUS);
		// The bitmap covers the whole decor view, so the view's offset in the window is added to
		// turn view coordinates into bitmap coordinates.
		return shot.getPixel(at[0] + Math.round(x), at[1] + Math.round(y));
	}

	private static Marker find(DataHandler handler, int id) {
		for (int i = 0; i < handler.getMarkerCount(); i++) {
			// A linear search by id; it returns null while the marker is not loaded, which the
			// polling wait above relies on.
			if (handler.getMarker(i).getID() == id) {
				return handler.getMarker(i);
			}
		}
		return null;
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// A list with no adapter yields no ids instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// The items must be POIMarker2 objects; the cast fails on anything else.
			ids.add(((POIMarker2) list.getAdapter().getItem(i)).getID());
		}
		return ids;
	}

	/** Uploads a geotag of USER to the stub; sky "1" is for the clique only. Returns its id. */
	private static int tag(String sky, String title, double lat, double lng) throws Exception {
		// The server's JSON reply carries the new tag's id under idtags; no photo is sent, which
		// the fallback-picture check relies on.
		return new JSONObject(TestSupport.post("tagupmobn2.php", "User", USER, "Sky", sky, "howHigh", "5", "message", "",
				"Lat", "" + lat, "Lng", "" + lng, "Title", title, "webPage", "http://warparty.example/" + title)).getInt("idtags");
	}
}
