/*
 * Every activity declared for the app's package is read from the package manager and built through
 * setup; the test fails, naming the class, if any of them throws or has no content view. The
 * discovery shadow from ChatActivityTest is installed for all of them.
 */
package org.dradalin;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every Activity that the manifest declares opens and shows its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.ShadowDiscovery.class)
public class ScreensTest {

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("org.dradalin", PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(info.name).asSubclass(Activity.class)).setup().get();
			// The class name is the assertion message, so a failure names the screen that broke.
			assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
