/*
 * Checks six web page screens, one table row each: the test fetches the row's page over HTTP from
 * the tag server, then starts the screen under Robolectric and drives its WebViewClient by hand,
 * since no browser engine runs. For rows flagged true, d.php and map links must leave through an
 * ACTION_VIEW intent. Each back button must start the row's parent screen and finish. A second
 * test pauses and resumes the world screen before any load report, then follows a redirect, and
 * expects no dialog left showing.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The web page screens load their tag server page, send d.php and google links out, and go back. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void webScreensLoadTheirPagesAndGoBack() throws Exception {
		// The returned id goes into the comments2.php query, so that row's expected URL carries
		// it.
		int user = TestSupport.signIn("i9web");
		String server = "http://tagserver.example/";
		// The loop casts cells 0 to 5 back to their types, so a cell of the wrong type fails with
		// ClassCastException.
		Object[][] screens = {
				// screen, page, back to, web view, back button, opens d.php and google links outside
				{ TutorialWebView.class, "tutorial.php", SplashScreen.class, R.id.tutv, R.id.back_fab, true },
				{ TutorialWebView2.class, "tutorial.php", WarUp7.class, R.id.tutv, R.id.back_fab, true },
				{ TutorialWebView3.class, "tutorial.php", ShareScreen4.class, R.id.tutv, R.id.back_fab, true },
				{ WorldWebView.class, "worldtags7.php", ShareScreen4.class, R.id.wwv, R.id.back_fab1, true },
				{ CommWebView.class, "comments.php", ShareScreen4.class, R.id.wwv, R.id.back_fab1, false },
				{ CommWebView2.class, "comments2.php?user=" + user, ShareScreen4.class, R.id.wwv, R.id.back_fab1, false } };
		for (Object[] row : screens) {
			String page = server + row[1];
			// The page is fetched first, so a page missing on the server fails here and not at the
			// screen; page also serves as the assertion message.
			HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
			try (InputStream in = get.getInputStream()) {
				assertEquals(page, 200, get.getResponseCode());
				assertTrue(page, new String(in.readAllBytes()).contains("</html>"));
			}

			// setup() runs create, start and resume, so the screen has already asked its WebView
			// to load.
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class)).setup();
			Activity screen = controller.get();
			WebView view = screen.findViewById((Integer) row[3]);
			assertEquals(page, shadowOf(view).getLastLoadedUrl());
			WebViewClient client = shadowOf(view).getWebViewClient();
			client.onPageStarted(view, page, null); // as the browser engine reports the load
			client.onPageFinished(view, page);

			if ((Boolean) row[5]) {
				for (String link : new String[] { server + "d.php?id=1", "https://maps.google.com/maps?q=1,2" }) {
					// True means the screen handled the link itself by starting an outside
					// activity, rather than loading it in the WebView.
					assertTrue(client.shouldOverrideUrlLoading(view, link));
					Intent out = shadowOf(screen).getNextStartedActivity();
					assertEquals(Intent.ACTION_VIEW, out.getAction());
					assertEquals(link, out.getDataString());
				}
			}

			screen.findViewById((Integer) row[4]).performClick();
			assertEquals(((Class<?>) row[2]).getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// The back button must also finish this screen, not just start its parent.
			assertTrue(screen.isFinishing());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void worldPageDialogGoesAfterPauseAndRedirect() throws Exception {
		ActivityController<WorldWebView> controller = Robolectric.buildActivity(WorldWebView.class).setup();
		controller.pause().resume(); // before the browser engine reports a load
		WebView view = controller.get().findViewById(R.id.wwv);
		WebViewClient client = shadowOf(view).getWebViewClient();
		String page = "http://tagserver.example/worldtags7.php";
		client.onPageStarted(view, page, null);
		// A second onPageStarted before any finish acts as a redirect; only the final URL gets
		// onPageFinished.
		client.onPageStarted(view, page + "?redirected", null);
		client.onPageFinished(view, page + "?redirected");
		// ShadowDialog lists every dialog shown so far; each must be hidden by now.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		controller.pause().stop().destroy();
	}
}
