/*
 * Runs shared checks over the older geotag forms WarUp2 to WarUp6, looping over FORMS and naming
 * each form in its assertion messages. It covers the camera's FileProvider output URI, location
 * that starts once permission is granted and stops when the screen is destroyed, for the first
 * three forms, and a form that keeps its title and picked image after a note left unsaved and a
 * failed upload. locate stubs both the last known fix and a fresh GPS update, then idles the main
 * looper so the forms receive it. FileProvider's static path cache is cleared around the camera
 * test.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** WarUp2 to WarUp6, the older versions of the geotag form: camera, location, an unsaved note and a failed upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a note file that is gone decodes to no bitmap
public class WarUpOlderTest {

	/**
	 * The five forms the loops run over; the location test uses only the first three.
	 */
	private static final List<Class<? extends Activity>> FORMS = Arrays.asList(WarUp2.class, WarUp3.class, WarUp4.class, WarUp5.class, WarUp6.class);
	/**
	 * Fine and coarse location, always granted or denied together.
	 */
	private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * FileProvider's static cache of folder mappings, reached by reflection so a test can clear
	 * it.
	 */
	private final Map<?, ?> paths = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/** The device stands at 51.5, -0.12: as last known location and as a new GPS fix. */
	private void locate() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// simulateLocation delivers the fix to registered listeners; idle then runs whatever they
		// posted to the main looper.
		shadowOf(locations).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void writeRed(OutputStream out) throws Exception {
		Bitmap red = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void cameraGetsAContentUriItCanWrite() throws Exception {
		// as on a device, the public Pictures folder lies in external storage
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		paths.clear(); // FileProvider keeps the folders of the test that used it first
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Registers an activity for the capture action, so the form's camera intent resolves on
		// the package manager.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		for (Class<? extends Activity> form : FORMS) {
			Activity up = Robolectric.buildActivity(form).setup().get();
			up.findViewById(R.id.photoBtn).performClick();
			IntentForResult shot = shadowOf(up).getNextStartedActivityForResult();
			Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertEquals(form.getSimpleName(), "org.dradalin.provider", output.getAuthority());
			// Writing through the resolver only works if the URI maps to a file the app can open
			// for writing.
			writeRed(app.getContentResolver().openOutputStream(output));
		}
		// Cleared again so later tests do not inherit these folders.
		paths.clear();
	}

	@Test
	public void locationStartsWhenGrantedAndStopsWithTheScreen() throws Exception {
		// Only WarUp2, WarUp3 and WarUp4 are checked here.
		for (Class<? extends Activity> form : FORMS.subList(0, 3)) {
			// Denied while the form is set up, so location cannot start until the grant below.
			shadowOf(app).denyPermissions(LOCATION);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(form).setup();
			shadowOf(app).grantPermissions(LOCATION);
			// Request code 20 and two results of 0, which is PERMISSION_GRANTED, are delivered by
			// hand, as the system would after the user allows.
			controller.get().onRequestPermissionsResult(20, LOCATION, new int[] { 0, 0 });
			locate();
			assertEquals(form.getSimpleName(), "51.5", ((TextView) controller.get().findViewById(R.id.scrn_lat)).getText().toString());
			controller.pause().stop().destroy();
			// Once destroyed, the form must have removed its location listener.
			assertTrue(form.getSimpleName(), shadowOf(locations).getLocationUpdateListeners().isEmpty());
		}
	}

	@Test
	public void unsavedNoteAndFailedUploadKeepTheForm() throws Exception {
		WarLogon.handleId = TestSupport.signIn("old"); // as WarLogon leaves them on signing in
		WarLogon.handleTxt = TestSupport.handle();
		shadowOf(app).grantPermissions(LOCATION);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (Class<? extends Activity> form : FORMS) {
			Activity up = Robolectric.buildActivity(form).setup().get();
			locate();
			up.findViewById(R.id.pickImage).performClick();
			IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
			File jpeg = File.createTempFile("pick", ".jpg");
			writeRed(new FileOutputStream(jpeg));
			shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
			// msgFile is static; pointing it at a cache file that does not exist checks that the
			// form copes when the note file is gone.
			DrawActivity.msgFile = new File(app.getCacheDir(), "gone.jpg"); // an older note, since deleted
			up.findViewById(R.id.noteBtn).performClick(); // the note screen is left without saving
			IntentForResult note = shadowOf(up).getNextStartedActivityForResult();
			DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, note.intent).setup().get();
			draw.findViewById(R.id.noteback).performClick();
			// The result code DrawActivity set on leaving without saving is passed back to the
			// form.
			shadowOf(up).receiveResult(note.intent, shadowOf(draw).getResultCode(), null);
			((EditText) up.findViewById(R.id.nameMark)).setText("Tower");
			// remotehost is set by reflection on each form; a page the stub lacks makes the upload
			// fail.
			ReflectionHelpers.setField(up, "remotehost", "http://tagserver.example/gone.php"); // the server has no such page
			up.findViewById(R.id.uploadMark).performClick();
			// The wait ends on the not-found toast.
			TestSupport.until(() -> "Requested resource not found".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(form.getSimpleName(), "Tower", ((EditText) up.findViewById(R.id.nameMark)).getText().toString());
			// The picked image's bitmap is still shown after the unsaved note and the failed
			// upload.
			assertNotNull(form.getSimpleName(), ((BitmapDrawable) ((ImageView) up.findViewById(R.id.chosenImage)).getDrawable()).getBitmap());
		}
	}
}
