/*
 * Drives the launcher activity, SplashScreen, in Robolectric and checks the text it shows, the
 * geotag it files on a first start and the screens its buttons open. Each test sets the static
 * SplashScreen.firsttime before building the activity, and only the tests that set it true see
 * location work at start. Work done in the background is waited for with TestSupport.until, which
 * idles the main looper until a condition holds, and the stub's stored tags are read back through
 * TestSupport.post. Permissions are granted on the shadow application before building, except in
 * the start-button test, which grants them only once the request is answered.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * The Robolectric application; permissions granted on its shadow are seen by every activity
	 * the test builds afterwards.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheWarCryAndAutoGeotagsTheFirstStart() throws Exception {
		// The latitude follows the clock so this run's feed entry differs from earlier ones:
		// nanoTime % 1000000 is below one million, so divided by 1e7 it adds less than 0.1, giving
		// values such as 10.0123456. The assertion builds the expected JSON from the same double,
		// so its string form must match the one the stub stores.
		double lat = 10 + System.nanoTime() % 1000000 / 1e7, lng = 20.5;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(lat);
		last.setLongitude(lng);
		// This last known GPS fix is what the first start is expected to geotag.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		// firsttime is static and outlives each activity, so every test sets it before building
		// the screen.
		SplashScreen.firsttime = true;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView cry = splash.findViewById(R.id.msgfromme);
		// Both the fetched message and the geotag toast must appear before the 20-second limit in
		// until.
		TestSupport.until(() -> cry.getText().toString().startsWith("WAR cry: ")
				&& ShadowToast.showedToast("Auto geo-tagged current location."));
		// The feed asked for with an empty user must hold an entry titled Auto geotag at exactly
		// the stubbed coordinates.
		assertTrue(TestSupport.post("artags.php", "user", "")
				.contains("\"title\":\"Auto geotag\",\"lat\":" + lat + ",\"lng\":" + lng + ","));
	}

	@Test
	public void leavingBeforeTheFirstFixStopsListeningForIt() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		SplashScreen.firsttime = true;
		// setup runs create, start and resume, so the first-start path has already asked for
		// location updates.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// Exactly one listener is registered by the first start.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		splash.pause().stop().destroy();
		// No fix was ever simulated, so the listener can only be gone because leaving the screen
		// removed it.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startAsksForPermissionsThenOpensSignIn() throws Exception {
		// No first-start work and no permissions granted, so the start button has to ask for them.
		SplashScreen.firsttime = false;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.findViewById(R.id.start).performClick();
		// Robolectric records the request instead of showing a dialog; containsAll lets the
		// request hold more than these four permissions.
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
		// The request also shows up as a started activity with the platform's permission-request
		// action.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		// Without the permissions the screen stays open rather than moving on.
		assertFalse(splash.isFinishing());

		// The user taps Allow; CHANGE_WIFI_STATE is a normal permission, granted at install.
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
		// One result per requested permission, all granted, in the request's order and length, as
		// the callback reads them side by side.
		int[] granted = new int[asked.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		assertEquals("Activated W.A.R. GPS and Camera", ShadowToast.getTextOfLatestToast());
		// A second tap, now with the permissions held, opens WarLogon and finishes the splash
		// screen.
		splash.findViewById(R.id.start).performClick();
		assertEquals(WarLogon.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tutorialAndBrowseOpenTheirScreens() throws Exception {
		// Granting everything up front keeps the start flow from asking, so the other buttons are
		// tried on their own.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CHANGE_WIFI_STATE);
		SplashScreen.firsttime = false;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.findViewById(R.id.end).performClick();
		Intent tutorial = shadowOf(splash).getNextStartedActivity();
		assertEquals(TutorialWebView.class.getName(), tutorial.getComponent().getClassName());
		// The started intent is handed to a new TutorialWebView so the page it loads can be read
		// from its WebView's shadow.
		TutorialWebView page = Robolectric.buildActivity(TutorialWebView.class, tutorial).setup().get();
		assertEquals("http://tagserver.example/tutorial.php", shadowOf((WebView) page.findViewById(R.id.tutv)).getLastLoadedUrl());
		// The what button opens MixView.
		splash.findViewById(R.id.what).performClick();
		assertEquals(MixView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerLeavesTheFallbackMessage() throws Throwable {
		// Inside unreachable every connection fails, so the screen's message fetch cannot succeed.
		TestSupport.unreachable(() -> {
			SplashScreen.firsttime = false;
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			TextView cry = splash.findViewById(R.id.msgfromme);
			// Waits for the initial Stand by text to be replaced; the fallback line is what
			// replaces it.
			TestSupport.until(() -> !cry.getText().toString().startsWith("Stand by"));
			assertEquals("Share with friends and watch sky light up", cry.getText().toString());
		});
	}
}
