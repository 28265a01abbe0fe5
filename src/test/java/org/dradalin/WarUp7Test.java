/*
 * Tests the geotag form WarUp7 from end to end: the location it shows, an image from the picker or
 * the camera, the public or clique toggle, the upload to the stub and its navigation buttons.
 * Helpers build the form with a stubbed last known fix, deliver a red JPEG through the
 * activity-result path, and upload under a unique title that is then looked up in the stub's feed.
 * The RealMedia shadow lets the form read the real picked picture, so the image stored on the stub
 * can be checked for its colour. Each test signs in a new handle first; clearing WARprefs is how
 * the signed-out case is made.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WarUp7, the geotag form: location, image, sky toggle, upload to the tag server stub, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WarUp7Test.RealMedia.class)
public class WarUp7Test {

	/** Robolectric's own shadow of MediaStore.Images.Media answers every getBitmap with a blank bitmap; this one lets the real code read the picture */
	@Implements(MediaStore.Images.Media.class)
	public static class RealMedia {
	}

	/**
	 * The Robolectric application, used to grant permissions, reach the location manager and write
	 * through the content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the form with these permissions granted, the device standing at 51.5, -0.12. */
	private WarUp7 open(String... permissions) throws Exception {
		// Granted before building, so the form sees them on create; with none granted the form has
		// no location.
		shadowOf(app).grantPermissions(permissions);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		// The form is expected to show this last known fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		WarUp7 form = Robolectric.buildActivity(WarUp7.class).setup().get();
		// A condition that holds at once still idles the main looper once, running work the form
		// posted during setup.
		TestSupport.until(() -> true);
		return form;
	}

	/**
	 * Extra permissions are granted first, then open adds location; the asserts check the stubbed
	 * fix reached the latitude and longitude fields.
	 */
	private WarUp7 openLocated(String... more) throws Exception {
		shadowOf(app).grantPermissions(more);
		WarUp7 form = open(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// 51.5 is shown as given, while a form with no location shows 0.00.
		assertEquals("51.5", ((TextView) form.findViewById(R.id.scrn_lat)).getText().toString());
		assertEquals("-0.12", ((TextView) form.findViewById(R.id.scrn_lng)).getText().toString());
		return form;
	}

	/**
	 * An 80 by 60 solid red JPEG; the stream is closed here, so callers pass one they no longer
	 * need.
	 */
	private static void writeRed(OutputStream out) throws Exception {
		Bitmap red = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The user picks a red photo in the picker; the form shows it. */
	private static void pickRed(WarUp7 form) throws Exception {
		// The started intent carries the GET_CONTENT request inside EXTRA_INTENT, as a chooser
		// does.
		form.findViewById(R.id.pickImage).performClick();
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		File jpeg = File.createTempFile("pick", ".jpg");
		writeRed(new FileOutputStream(jpeg));
		// The result comes back on the intent that was started, with a file URI to the red JPEG as
		// its data.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		// The form shows the picked image.
		assertNotNull(((ImageView) form.findViewById(R.id.chosenImage)).getDrawable());
	}

	private static void uploadSays(WarUp7 form, String toast) throws Exception {
		// Resetting keeps an older toast with the same text from ending the wait; String.valueOf
		// keeps the check from throwing before any toast is shown.
		ShadowToast.reset();
		form.findViewById(R.id.uploadMark).performClick();
		TestSupport.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
	}

	/** Titles the geotag, uploads it, and returns the entry of the stub's AR feed for feedUser that holds it. */
	private static JSONObject upload(WarUp7 form, String feedUser) throws Exception {
		// A unique title lets the entry be found among tags left by earlier runs.
		String title = "T" + System.nanoTime();
		((EditText) form.findViewById(R.id.nameMark)).setText(title);
		uploadSays(form, "Geotag successful!");
		// A successful upload moves on to MainScreen.
		assertEquals(MainScreen.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Asks the feed at the form's location; the public test passes an empty user, the clique
		// test the uploader's number.
		JSONArray feed = new JSONObject(TestSupport.post("artags.php", "lat", "51.5", "lng", "-0.12", "user", feedUser))
				.getJSONArray("results");
		for (int i = 0; i < feed.length(); i++) {
			// Matched by contains, so a stored title that adds text around the typed one still
			// counts.
			if (feed.getJSONObject(i).getString("title").contains(title)) {
				return feed.getJSONObject(i);
			}
		}
		throw new AssertionError(title + " not in the feed");
	}

	@Test
	public void pickedImageUploadsAsPublicGeotag() throws Exception {
		int user = TestSupport.signIn("pick");
		WarUp7 form = openLocated();
		pickRed(form);
		// One tap sets public viewing, as the toast confirms.
		form.findViewById(R.id.toggleButton1).performClick();
		assertEquals("For general public viewing.", ShadowToast.getTextOfLatestToast());
		JSONObject tag = upload(form, "");
		// Public tags come back in this colour; the clique test expects a different one.
		assertEquals("#00C853", tag.getString("colour"));
		assertEquals(-0.12, tag.getDouble("lng"), 1e-9);
		// The tag is also listed under the uploader's number.
		assertTrue(TestSupport.post("deltags.php", "numhandle", "" + user).contains(tag.getString("title")));
		// The stub serves the stored image under the tag's id; its centre pixel must still be
		// mostly red after JPEG compression, hence the loose bounds.
		try (InputStream in = new URL("http://tagserver.example/images/" + tag.getInt("id") + ".jpg").openStream()) {
			Bitmap stored = BitmapFactory.decodeStream(in);
			int pixel = stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2);
			assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
		}
	}

	@Test
	public void cameraPhotoUploadsForTheCliqueOnly() throws Exception {
		int user = TestSupport.signIn("cam");
		WarUp7 form = openLocated(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The camera request must point EXTRA_OUTPUT at the app's FileProvider authority.
		form.findViewById(R.id.photoBtn).performClick();
		IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("org.dradalin.provider", output.getAuthority());
		// The photo is written through the content resolver, as a camera app would, before the
		// result returns with no data.
		writeRed(app.getContentResolver().openOutputStream(output));
		shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) form.findViewById(R.id.chosenImage)).getDrawable());

		// The toggle flips on each tap, so two taps end on clique-only viewing.
		form.findViewById(R.id.toggleButton1).performClick();
		form.findViewById(R.id.toggleButton1).performClick();
		assertEquals("Restricted viewing for private clique.", ShadowToast.getTextOfLatestToast());
		// The clique tag is found in the feed for the uploader's number and carries the other
		// colour.
		assertEquals("#FF6D00", upload(form, "" + user).getString("colour"));
	}

	@Test
	public void uploadNeedsImageLocationAndSignIn() throws Exception {
		TestSupport.signIn("err");
		// No permissions, so the form has no location and shows 0.00.
		WarUp7 unlocated = open();
		assertEquals("0.00", ((TextView) unlocated.findViewById(R.id.scrn_lat)).getText().toString());
		pickRed(unlocated);
		// An image without a location is refused with this message.
		uploadSays(unlocated, "Yikes! Problem image?");
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no upload goes on
		// A located form with no picked image gets the same refusal.
		uploadSays(openLocated(), "Yikes! Problem image?");

		// Clearing WARprefs signs the app out.
		app.getSharedPreferences("WARprefs", Context.MODE_PRIVATE).edit().clear().commit();
		WarUp7 signedOut = openLocated();
		pickRed(signedOut);
		uploadSays(signedOut, "Yikes. No longer logged in.");
		// Being signed out sends the user back to the launcher screen.
		assertEquals(SplashScreen.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedUploadKeepsTheFormForAnotherTry() throws Throwable {
		int user = TestSupport.signIn("again");
		WarUp7 form = openLocated();
		pickRed(form);
		((EditText) form.findViewById(R.id.msg)).setText("kept");
		// The upload fails while the server is out of reach; unreachable restores the proxy
		// selector afterwards, so the retry below reaches the stub.
		TestSupport.unreachable(() -> uploadSays(form, "Error Occured"));
		// The typed message survives the failure.
		assertEquals("kept", ((EditText) form.findViewById(R.id.msg)).getText().toString());
		upload(form, "" + user); // the picked image is still there to send
	}

	@Test
	public void buttonsOpenDeleteHelpAndMainScreens() throws Exception {
		TestSupport.signIn("btn");
		WarUp7 form = openLocated();
		// DeleteScreen receives the signed-in handle as an extra, which starts with the prefix
		// signIn was given.
		form.findViewById(R.id.deltags).performClick();
		Intent delete = shadowOf(form).getNextStartedActivity();
		assertEquals(DeleteScreen.class.getName(), delete.getComponent().getClassName());
		assertTrue(delete.getStringExtra("handle").startsWith("btn"));
		// The help button opens the second tutorial screen and the back button returns to
		// MainScreen.
		form.findViewById(R.id.helpfab2).performClick();
		assertEquals(TutorialWebView2.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		form.findViewById(R.id.backfab2).performClick();
		assertEquals(MainScreen.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}
}
