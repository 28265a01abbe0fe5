/*
 * MainScreen is checked with a signed-in user and with nobody signed in. The next helper taps a
 * button and names what it started: the component class when there is one, otherwise the intent's
 * action, which is how a permission request shows up. The View button must ask for location,
 * camera and storage permissions and open MixView only once they are granted; a cancelled dialog
 * must open nothing.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String next(MainScreen main, int button) {
		main.findViewById(button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
	}

	@Test
	public void showsTheHandleAndOpensUploadViewAndShare() throws Exception {
		TestSupport.signIn("menu");
		String handle = TestSupport.handle();
		WarLogon.handleTxt = handle; // as WarLogon leaves it on signing in
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		assertEquals(handle, ((TextView) main.findViewById(R.id.handle)).getText().toString());
		assertEquals(WarUp7.class.getName(), next(main, R.id.upload));
		// View asks first; the camera view opens once the user allows.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(main, R.id.view));
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		// The permission request alone must not start the camera view.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Empty arrays are how a cancelled permission dialog reports back, and MainScreen must
		// then start nothing.
		main.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]); // the dialog is cancelled
		assertNull(shadowOf(main).getNextStartedActivity());
		// The permissions are granted both in the application and in the result passed back below.
		shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
		// A new int array is all zeros, and zero equals PackageManager.PERMISSION_GRANTED, so
		// every entry reads as granted.
		int[] granted = new int[asked.requestedPermissions.length];
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		assertEquals(MixView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ShareScreen4.class.getName(), next(main, R.id.share));
	}

	@Test
	public void withNoOneSignedInGoesBackToTheSplashScreen() {
		// No sign-in happens in this test, so the screen must send the user to the splash screen
		// and finish.
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
