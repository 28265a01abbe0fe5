/*
 * ExitScreen is opened once, and each button is tapped in turn; the test checks the intent each
 * one starts or the toast it shows. A second instance checks that back finishes the screen. The
 * link helper requires a LinkMovementMethod, without which the text's URL span would not respond
 * to taps, and returns the first span's address.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The exit screen: news, links, sharing, rating, end and back. */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

	@Test
	public void exitScreenJobs() throws Exception {
		ExitScreen exit = Robolectric.buildActivity(ExitScreen.class).setup().get();

		assertEquals("http://warparty.example/desktop.php", link(exit, R.id.TextView07));
		assertEquals("http://warparty.example/worldtags6.php", link(exit, R.id.TextView08));

		exit.findViewById(R.id.news).performClick();
		// The news toast may come after the click returns, so the test polls until some toast
		// exists before reading its text.
		TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WAR cry: "));

		exit.findViewById(R.id.tweet).performClick();
		Intent tweet = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet"));

		exit.findViewById(R.id.send).performClick();
		// The send button starts an intent that wraps the real send intent in EXTRA_INTENT, as a
		// chooser does, so the extra is unpacked before checking it.
		Intent send = shadowOf(exit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Join my W.A.R. party", send.getStringExtra(Intent.EXTRA_SUBJECT));

		exit.findViewById(R.id.rate).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=org.dradalin",
				shadowOf(exit).getNextStartedActivity().getDataString());

		exit.findViewById(R.id.end).performClick();
		assertEquals(SplashScreen.class.getName(),
				shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		// End must both start the splash screen and finish this one.
		assertTrue(exit.isFinishing());

		// A new ExitScreen is built because the first one is already finishing.
		ExitScreen back = Robolectric.buildActivity(ExitScreen.class).setup().get();
		back.onBackPressed();
		assertTrue(back.isFinishing());
	}

	/** the link of a text, which must be clickable */
	private static String link(ExitScreen exit, int id) {
		TextView text = exit.findViewById(id);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		// Only the first URLSpan over the whole text is read; a text with no span makes the array
		// index fail.
		return ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL();
	}
}
