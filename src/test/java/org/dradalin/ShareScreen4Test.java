/*
 * ShareScreen4 is tested against the tag server. The tests cover the clique and ping lists it
 * loads; adding, deleting and pinging a typed handle; the invitation and the buttons that open
 * other screens; and the return to the splash screen when nobody is signed in. Each test signs in
 * and seeds friends with unique names, so data from other runs does not interfere. open builds the
 * screen and waits for its first load. tap clears earlier toasts before each button, so the wait
 * matches only the toast that button causes. Most checks wait on a toast's text, some then query
 * the server directly.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreen4Test {

	/**
	 * Set by open or by the test itself, and read by the helpers.
	 */
	private ShareScreen4 screen;

	private void open() throws Exception {
		screen = Robolectric.buildActivity(ShareScreen4.class).setup().get();
		// The first load ends either with two toasts or with the ping list's adapter set, and
		// waiting on either keeps open from returning before the screen has any result.
		TestSupport.until(() -> ShadowToast.shownToastCount() == 2 || ((ListView) screen.findViewById(R.id.list2)).getAdapter() != null);
	}

	/** types the handle, taps the button and waits for the toast */
	private void tap(int button, String handle, String toast) throws Exception {
		// Without the reset, a toast with the same text from an earlier tap would end the wait at
		// once.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.handle)).setText(handle);
		screen.findViewById(button).performClick();
		TestSupport.until(() -> ShadowToast.showedToast(toast));
	}

	@Test
	public void listsCliqueAndPingsAndClearsPings() throws Exception {
		// signIn returns the user's id, which is used below to query that user's lists on the
		// server.
		int id = TestSupport.signIn("s4me");
		String friend = "s4friend" + System.nanoTime();
		int friendId = TestSupport.newHandle(friend);
		TestSupport.post("addmember3.php", "User", "" + id, "Member", friend);
		// The friend is added to the user's clique and then pings the user, so each list gets one
		// row under its heading.
		TestSupport.post("pingmember.php", "User", "" + friendId, "Member", TestSupport.handle());
		open();
		ListView clique = screen.findViewById(R.id.list), pings = screen.findViewById(R.id.list2);
		TestSupport.until(() -> clique.getAdapter() != null);
		// Row 0 of each list is a heading, so the friend's entry is row 1.
		assertEquals("Private clique:", clique.getItemAtPosition(0));
		assertEquals(friendId + " - " + friend, clique.getItemAtPosition(1));
		assertEquals("Pinged by:", pings.getItemAtPosition(0));
		assertEquals(friendId + " - " + friend, pings.getItemAtPosition(1));

		TestSupport.installMailApp();
		shadowOf(clique).performItemClick(1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		assertNull(shadowOf(screen).getNextStartedActivity()); // one share screen, not two

		// Tapping a ping row offers to clear every ping, not only that one.
		shadowOf(pings).performItemClick(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear all pings", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> ShadowToast.showedToast("Deleted"));
		// After deleting, the screen restarts itself.
		assertEquals(ShareScreen4.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(screen).getNextStartedActivity()); // restarted once, after the pings are gone
		// The server's list of pings for the user must now be empty.
		assertEquals("{\"pings\":[]}", TestSupport.post("listpings.php", "owner", "" + id));
	}

	@Test
	public void addsDeletesAndPingsTypedHandle() throws Throwable {
		int id = TestSupport.signIn("s4me");
		String friend = "s4friend" + System.nanoTime(), nobody = "s4nobody" + System.nanoTime();
		int friendId = TestSupport.newHandle(friend);
		open();
		// An empty handle gets the same toast as an unknown one.
		tap(R.id.add, "", "Ooops.The handle does not exist. Try another.");
		tap(R.id.add, nobody, "Ooops.The handle does not exist. Try another.");
		tap(R.id.add, friend, "Done");
		assertTrue(TestSupport.post("listcrew.php", "owner", "" + id).contains(friend));
		// Adding the same handle a second time is refused.
		tap(R.id.add, friend, "The handle is already in your clique.");

		// The friend's ping list must then name the signed-in user's handle.
		tap(R.id.hit, friend, "Successful ping.");
		assertTrue(TestSupport.post("listpings.php", "owner", "" + friendId).contains(TestSupport.handle()));
		// With the server out of reach, pinging a known handle shows the invalid-handle toast, the
		// same one an empty handle gets below.
		TestSupport.unreachable(() -> tap(R.id.hit, friend, "Handle is not valid. Enter a known handle."));
		// An unknown handle gets a different toast from a failed network call.
		tap(R.id.hit, nobody, "Handle does not exist. Enter a known handle.");
		tap(R.id.hit, "", "Handle is not valid. Enter a known handle.");

		tap(R.id.del, friend, "Done");
		assertFalse(TestSupport.post("listcrew.php", "owner", "" + id).contains(friend));
		// Deleting again, or deleting an empty handle, reports that the handle is not in the
		// clique, while an unknown handle gets its own toast.
		tap(R.id.del, friend, "Oops. Handle is not in your clique.");
		tap(R.id.del, nobody, "Ooops. Handle might not exist. Try again.");
		tap(R.id.del, "", "Oops. Handle is not in your clique.");
	}

	@Test
	public void sendsInvitationAndButtonsOpenScreens() throws Exception {
		TestSupport.signIn("s4me");
		open();
		screen.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent invitation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invitation.getAction());
		assertTrue(invitation.getStringExtra(Intent.EXTRA_TEXT).contains("My clique handle is: " + TestSupport.handle()));

		// The two arrays pair up by index: each button must start the screen at the same position
		// in the other array.
		int[] buttons = { R.id.getimages, R.id.getworld, R.id.comments, R.id.comments2, R.id.helpfab2, R.id.backfab2 };
		Class<?>[] screens = { ListImages4.class, WorldWebView.class, CommWebView.class, CommWebView2.class,
				TutorialWebView3.class, MainScreen.class };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		screen.findViewById(R.id.chat).performClick();
		// The first chat tap asks for coarse location first and opens no chat.
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(screen).getNextStartedActivity(); // the permission dialog
		// With these five permissions granted, a second tap opens ChatActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		screen.findViewById(R.id.chat).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noUserNumberGoesBackToSplashScreen() {
		WarLogon.handleId = 0; // as at a fresh start: nobody signed in
		screen = Robolectric.buildActivity(ShareScreen4.class).setup().get();
		// With handle id 0, the screen finishes as soon as it starts and sends the user to the
		// splash screen.
		assertTrue(screen.isFinishing());
		assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
