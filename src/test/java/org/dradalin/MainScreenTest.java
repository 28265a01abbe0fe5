package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String next(MainScreen main, int button) {
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheHandleAndOpensUploadViewAndShare() throws Exception {
		TestSupport.signIn("menu");
		String handle = TestSupport.handle();
		WarLogon.handleTxt = handle; // as WarLogon leaves it on signing in
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		assertEquals(handle, ((TextView) main.findViewById(R.id.handle)).getText().toString());
		assertEquals(WarUp7.class.getName(), next(main, R.id.upload));
		assertEquals(MixView.class.getName(), next(main, R.id.view));
		assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		assertEquals(ShareScreen4.class.getName(), next(main, R.id.share));
	}

	@Test
	public void withNoOneSignedInGoesBackToTheSplashScreen() {
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
