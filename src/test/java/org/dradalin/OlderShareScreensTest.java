package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ShareScreen2 and ShareScreen3, older ShareScreen4s that nothing opens. Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class OlderShareScreensTest {

	/**
	 * This is the signed-in user's id, set by listsSharesAndFailsPing and read later to check that
	 * the pings are cleared.
	 */
	private int id;

	/** Opens the screen for a handle with a friend in its clique who pinged it: both lists show their
	 * rows, a clique entry opens one share chooser, and a ping with the server out of reach fails. */
	private <T extends Activity> T listsSharesAndFailsPing(Class<T> screenClass, String prefix) throws Throwable {
		id = TestSupport.signIn(prefix);
		String friend = prefix + "friend" + System.nanoTime();
		int friendId = TestSupport.newHandle(friend);
		TestSupport.post("addmember3.php", "User", "" + id, "Member", friend);
		// The friend pings the signed-in handle, so the pings list gets the friend's row.
		TestSupport.post("pingmember.php", "User", "" + friendId, "Member", TestSupport.handle());
		T screen = Robolectric.buildActivity(screenClass).setup().get();
		ListView clique = screen.findViewById(R.id.list), pings = screen.findViewById(R.id.list2);
		// Each list holds row 0 and then the friend's row, 1.
		TestSupport.until(() -> clique.getAdapter().getCount() == 2 && pings.getAdapter().getCount() == 2);
		assertEquals(2, clique.getCount()); // the list views were told of the rows
		assertEquals(2, pings.getCount());
		assertEquals(friendId + " - " + friend, clique.getItemAtPosition(1));

		TestSupport.installMailApp();
		shadowOf(clique).performItemClick(1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		assertNull(shadowOf(screen).getNextStartedActivity()); // one share screen, not two

		((EditText) screen.findViewById(R.id.handle)).setText(friend);
		// With the server out of reach, only the "pinging" toast is checked.
		TestSupport.unreachable(() -> {
			screen.findViewById(R.id.hit).performClick();
			TestSupport.until(() -> ShadowToast.showedToast("Pinging server for data."));
		});
		return screen;
	}

	@Test
	public void shareScreen3ListsSharesAndFailsPingWithoutServer() throws Throwable {
		listsSharesAndFailsPing(ShareScreen3.class, "s3me");
	}

	@Test
	public void shareScreen2ListsSharesFailsPingWithoutServerAndClearsPings() throws Throwable {
		ShareScreen2 screen = listsSharesAndFailsPing(ShareScreen2.class, "s2me");
		// Tapping a ping asks for confirmation. The positive button clears all pings and restarts
		// the screen once.
		shadowOf((ListView) screen.findViewById(R.id.list2)).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> ShadowToast.showedToast("Done"));
		// The server must now hold no pings for the signed-in user.
		assertEquals("{\"pings\":[]}", TestSupport.post("listpings.php", "owner", "" + id));
		assertEquals(ShareScreen2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
