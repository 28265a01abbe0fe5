/*
 * ListImages4 looks up a handle on the tag server, fills two lists with geotag titles and opens a
 * popup for a tapped row. Each test seeds handles made unique with System.nanoTime, so runs do not
 * see each other's data on the shared server. The search helper clears earlier toasts before
 * tapping, so a wait cannot match a toast from a past step, and it waits only when a toast text is
 * given. The first test follows a search, a refused repeat, the popup's buttons, a reset and two
 * more searches. The second covers an empty handle and an unknown one.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class ListImages4Test {

	/**
	 * Each test sets this before using the helpers, which read it.
	 */
	private ListImages4 screen;

	private static void tag(int owner, String sky, String title) throws Exception {
		// Every tag is uploaded at 45.5, -73.25 with a 40 by 30 red JPEG and a web page built from
		// its title; the popup checks below depend on these values.
		TestSupport.post("tagupmobn2.php", "User", "" + owner, "Title", title, "webPage", "http://web.example/" + title,
				"Sky", sky, "Lat", "45.5", "Lng", "-73.25", "howHigh", "10", "message", "hi",
				"fileUpload", TestSupport.jpeg(40, 30, Color.RED));
	}

	private void search(String handle, String toast) throws Exception {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.searchTxt)).setText(handle);
		screen.findViewById(R.id.btnsearch).performClick();
		if (toast != null) {
			TestSupport.until(() -> ShadowToast.showedToast(toast));
		}
	}

	private Intent tapInPopup(View popup, int button) {
		popup.findViewById(button).performClick();
		// Returns the intent the button started, or null when it started none.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void searchesHandleAndShowsGeotagPopup() throws Exception {
		String owner = "li4owner" + System.nanoTime(), friend = "li4friend" + System.nanoTime();
		int ownerId = TestSupport.newHandle(owner), friendId = TestSupport.newHandle(friend);
		TestSupport.post("addmember3.php", "User", "" + ownerId, "Member", friend);
		tag(ownerId, "0", "Mine" + ownerId);
		// The owner's sky 1 tag must stay out of the results: the search lists only Mine for the
		// owner and Friends for the added member.
		tag(ownerId, "1", "Hidden" + ownerId);
		tag(friendId, "0", "Friends" + ownerId);
		screen = Robolectric.buildActivity(ListImages4.class).setup().get();
		ListView odd = screen.findViewById(R.id.listodd), even = screen.findViewById(R.id.listeven);

		search(owner, null);
		// Both adapters are set only once the lookup's reply arrives, so the test waits for both
		// before counting rows.
		TestSupport.until(() -> odd.getAdapter() != null && even.getAdapter() != null);
		assertEquals(1, odd.getCount());
		assertEquals("Mine" + ownerId, odd.getItemAtPosition(0));
		assertEquals(1, even.getCount());
		assertEquals("Friends" + ownerId, even.getItemAtPosition(0));
		// A second search without a reset is refused with this toast.
		search(owner, "Reset before searching again...");
		odd.requestLayout(); // as the keyboard resizes the screen
		// Idling the main looper runs the requested layout, so the list's count matches its
		// adapter after any change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, odd.getCount()); // a refused search adds no row

		Application app = RuntimeEnvironment.getApplication();
		TestSupport.installMailApp(); // an app to share with
		// Tapping the first odd row opens the popup later, so the test waits for the app's latest
		// popup window.
		shadowOf(odd).performItemClick(0);
		TestSupport.until(() -> shadowOf(app).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View view = popup.getContentView();
		assertEquals("Mine" + ownerId, ((TextView) view.findViewById(R.id.poptitle)).getText().toString());
		assertEquals("http://web.example/Mine" + ownerId + " at 45.5,-73.25",
				((TextView) view.findViewById(R.id.popdesc)).getText().toString());
		Bitmap image = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.popimage)).getDrawable()).getBitmap();
		// A width of 40 matches the uploaded JPEG, so the popup shows the tag's own image.
		assertEquals(40, image.getWidth());
		// The share text puts a space after the comma between the coordinates, while the popup's
		// description above has none.
		assertEquals("http://web.example/Mine" + ownerId + " titled 'Mine" + ownerId + "' at 45.5, -73.25",
				tapInPopup(view, R.id.share).getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(tapInPopup(view, R.id.where).getDataString().startsWith("google.streetview:cbll=45.5,-73.25&"));
		assertTrue(tapInPopup(view, R.id.map).getDataString().startsWith("geo:45.5,-73.25?q=45.5,-73.25(Mine" + ownerId + ")"));
		view.findViewById(R.id.close).performClick();
		assertFalse(popup.isShowing());

		// Refresh after a completed search gives this toast; the other test sees a different text
		// after refreshing following a refused empty handle.
		screen.findViewById(R.id.btnrefresh).performClick();
		assertEquals("Reset for next search", ShadowToast.getTextOfLatestToast());
		search("li4nobody" + System.nanoTime(), "Shucks, That handle may not exist or the network is down.");
		odd.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, odd.getCount()); // no row of the reset search left to tap
		search(friend, null);
		// The friend's search puts the friend's own tag in the odd list, so the test waits for
		// that single row, not just for an adapter that could still be the old one.
		TestSupport.until(() -> odd.getAdapter() != null && odd.getAdapter().getCount() == 1 && odd.getAdapter().getItem(0).equals("Friends" + ownerId));
	}

	@Test
	public void refusesEmptyAndUnknownHandles() throws Exception {
		screen = Robolectric.buildActivity(ListImages4.class).setup().get();
		// An empty handle gets its own toast.
		search("", "Enter a handle.");
		screen.findViewById(R.id.btnrefresh).performClick();
		assertEquals("Reset after search completed.", ShadowToast.getTextOfLatestToast());
		// After the reset, an unknown handle gets the same toast as a network failure.
		search("li4nobody" + System.nanoTime(), "Shucks, That handle may not exist or the network is down.");
	}
}
