/*
 * Checks the sign-in screen WarLogon against the tag server stub: creating a new handle, signing
 * in again, a wrong or empty entry, and an unreachable server. Results are read from the latest
 * toast, from the WARprefs preferences, where a good sign-in stores UserName and UserId, and from
 * the next started activity. The first test then follows the new handle through MainScreen, WarUp7
 * and DrawActivity to show that an upload is filed under the newly stored number.
 * TestSupport.signIn writes an earlier sign-in into the same preferences, so each test starts with
 * a known stored user.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class WarLogonTest {

	/**
	 * The preferences file WarLogon writes; tests read results from it and clear it to leave a
	 * phone with no one signed in.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("WARprefs", Context.MODE_PRIVATE);

	/** Types the handle and password into a new sign-in screen and taps sign in. */
	private WarLogon signIn(String handle, String password) {
		// Each call builds a new screen, so an earlier attempt leaves nothing behind in the form.
		WarLogon logon = Robolectric.buildActivity(WarLogon.class).setup().get();
		((TextView) logon.findViewById(R.id.scrn_user)).setText(handle);
		((TextView) logon.findViewById(R.id.scrn_password)).setText(password);
		// Network answers arrive in the background, so callers wait with TestSupport.until; the
		// empty entry is answered at once.
		logon.findViewById(R.id.scrn_logon).performClick();
		return logon;
	}

	@Test
	public void aNewHandleIsCreatedAndUploadsUnderItsOwnNumber() throws Exception {
		TestSupport.signIn("before"); // someone else signed in on this phone before
		// nanoTime makes the handle unknown to the stub, so signing in must create it.
		String handle = "new" + System.nanoTime();
		WarLogon logon = signIn(handle, "pw");
		// The screen finishes only after a successful sign-in.
		TestSupport.until(logon::isFinishing);
		// The number the stub assigned is read back from preferences and must appear in the
		// welcome toast.
		String id = prefs.getString("UserId", null);
		assertEquals("Welcome to W.A.R. You created the new handle " + handle + " at # " + id, ShadowToast.getTextOfLatestToast());
		// The new handle replaces the one stored by TestSupport.signIn.
		assertEquals(handle, prefs.getString("UserName", null));
		Intent next = shadowOf(logon).getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());

		// Right away: a drawn note uploads from the geotag screen under the new handle's number.
		Application app = RuntimeEnvironment.getApplication();
		// A granted permission and a last known fix give the geotag screen a location, so the
		// upload is not refused for lacking one.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(1.5);
		here.setLongitude(2.5);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// MainScreen is built from the very intent WarLogon started, with whatever extras it
		// carries.
		MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		main.findViewById(R.id.upload).performClick();
		WarUp7 up = Robolectric.buildActivity(WarUp7.class, shadowOf(main).getNextStartedActivity()).setup().get();
		up.findViewById(R.id.noteBtn).performClick();
		Intent note = shadowOf(up).getNextStartedActivity();
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, note).setup().get();
		draw.findViewById(R.id.notesave).performClick();
		draw.findViewById(R.id.noteback).performClick();
		// DrawActivity's result code is handed back to WarUp7 with the same intent it was started
		// with, as the framework would on return.
		shadowOf(up).receiveResult(note, shadowOf(draw).getResultCode(), null);
		up.findViewById(R.id.uploadMark).performClick();
		TestSupport.until(up::isFinishing);
		assertEquals("Geotag successful! Go back to scope with camera.", ShadowToast.getTextOfLatestToast());
		// deltags.php lists the tags of a number; one titled with the new handle and a dash shows
		// the upload used the new number, not the earlier user's.
		assertTrue(TestSupport.post("deltags.php", "numhandle", id).contains("\"title\":\"" + handle + "-"));
	}

	@Test
	public void signingInAgainWelcomesBackAndWrongOrEmptyEntriesStay() throws Exception {
		// Creates the handle on the stub and stores it; clearing the preferences then leaves a
		// handle that exists but no sign-in on the phone.
		String id = Integer.toString(TestSupport.signIn("again"));
		String handle = prefs.getString("UserName", null);
		prefs.edit().clear().commit();

		// The same handle and password it was created with must be welcomed back.
		WarLogon logon = signIn(handle, "pw");
		TestSupport.until(logon::isFinishing);
		assertEquals("Welcome Back. You are successfully signed in with the handle " + handle + " at # " + id,
				ShadowToast.getTextOfLatestToast());
		assertEquals(handle, prefs.getString("UserName", null));
		// The stored number equals the stub's original one, not a new one.
		assertEquals(id, prefs.getString("UserId", null));
		assertEquals(MainScreen.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());

		// The right handle with a wrong password is refused.
		logon = signIn(handle, "wrong");
		TestSupport.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Shucks"));
		assertEquals("Shucks, the handle " + handle + " is already taken or your password is incorrect. Please try another.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(logon.isFinishing());
		// Null means this screen started nothing.
		assertNull(shadowOf(logon).getNextStartedActivity());

		// An empty password is refused before any network call, so the toast is checked without
		// waiting.
		logon = signIn(handle, "");
		assertEquals("3. Oh, oh... nothing entered, please enter a unique handle and password.", ShadowToast.getTextOfLatestToast());
		assertFalse(logon.isFinishing());
		assertNull(shadowOf(logon).getNextStartedActivity());
	}

	@Test
	public void signingInWithTheTagServerOutOfReachChangesNothing() throws Throwable {
		// An earlier sign-in is stored so the test can check that a failed attempt leaves it
		// alone.
		TestSupport.signIn("before");
		String handle = prefs.getString("UserName", null), id = prefs.getString("UserId", null);
		TestSupport.unreachable(() -> {
			WarLogon logon = signIn("other" + System.nanoTime(), "pw");
			// Waits until the toast is no longer the Verification message shown while the check
			// runs.
			TestSupport.until(() -> !ShadowToast.getTextOfLatestToast().startsWith("Verification"));
			assertEquals("4. Oopsies, you may need to first sign on to WiFi through your browser.", ShadowToast.getTextOfLatestToast());
			assertFalse(logon.isFinishing());
		});
		// The earlier handle and number are untouched.
		assertEquals(handle, prefs.getString("UserName", null));
		assertEquals(id, prefs.getString("UserId", null));
	}
}
