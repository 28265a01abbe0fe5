/*
 * Works through TestSupport: the first test signs a user in, uploads two geotags, lists them by
 * handle, and expects each row to show the server's id and then the title. Cancelling the dialog
 * keeps the tapped geotag on the server, while confirming finishes the screen and starts it again
 * with one row left. The second test opens the screen with no handle.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** DeleteScreen: the signed-in user's geotags from the tag server stub, deleted one by one after a question. */
@RunWith(RobolectricTestRunner.class)
public class DeleteScreenTest {

	/** Opens DeleteScreen with this intent and waits for its list of rows. */
	private static ListView listed(Intent intent, int rows) throws Exception {
		DeleteScreen screen = Robolectric.buildActivity(DeleteScreen.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.list3);
		// The rows arrive after the screen loads them, so the adapter is null until then.
		TestSupport.until(() -> list.getAdapter() != null);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	private static String row(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	/**
	 * Returns the idtags value of the upload reply as text, to compare with a row's first line.
	 */
	private static String upload(int user, String title) throws Exception {
		return "" + new JSONObject(TestSupport.post("tagupmobn2.php", "User", "" + user, "Title", title,
				"Lat", "1", "Lng", "2", "Sky", "0")).getInt("idtags");
	}

	/** Taps the first geotag, is asked, and answers with the given button. */
	private static void answer(ListView list, int button) throws Exception {
		shadowOf(list).performItemClick(0);
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deleting this geotag.", shadowOf(ask).getTitle().toString());
		ask.getButton(button).performClick();
		// Cleared so the next answer waits for a newly shown dialog rather than finding this one.
		ShadowAlertDialog.reset();
	}

	@Test
	public void tappedGeotagIsDeletedOnYesAndKeptOnCancel() throws Exception {
		int user = TestSupport.signIn("del");
		String first = upload(user, "first"), second = upload(user, "second");
		String handle = TestSupport.handle();
		ListView list = listed(new Intent(RuntimeEnvironment.getApplication(), DeleteScreen.class).putExtra("handle", handle), 2);
		assertEquals(first, row(list, 0, android.R.id.text1));
		assertEquals("first", row(list, 0, android.R.id.text2));

		answer(list, DialogInterface.BUTTON_NEGATIVE);
		TestSupport.until(() -> true);
		// The reply of deltags.php for this user still contains the quoted title, so cancelling
		// deleted nothing.
		assertTrue(TestSupport.post("deltags.php", "numhandle", "" + user).contains("\"first\""));

		DeleteScreen screen = (DeleteScreen) list.getContext();
		answer(list, DialogInterface.BUTTON_POSITIVE);
		TestSupport.until(screen::isFinishing);
		// The intent that restarted the screen is opened again; one row remains and it is the
		// second geotag.
		ListView again = listed(shadowOf(screen).getNextStartedActivity(), 1);
		assertEquals(second, row(again, 0, android.R.id.text1));
		assertFalse(TestSupport.post("deltags.php", "numhandle", "" + user).contains("\"first\""));
	}

	@Test
	public void withoutHandleItSaysSoAndBackReturnsToTheForm() {
		DeleteScreen screen = Robolectric.buildActivity(DeleteScreen.class).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No handle specified"));
		screen.findViewById(R.id.backfab2).performClick();
		assertEquals(WarUp7.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
