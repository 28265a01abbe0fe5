package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ShareScreen3, an older ShareScreen4 that nothing opens. Needs the tag server stub on port 80. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreen3Test {

	@Test
	public void listsCliqueSharesEntryAndFailsPingWithoutServer() throws Throwable {
		int id = TestSupport.signIn("s3me");
		String friend = "s3friend" + System.nanoTime();
		int friendId = TestSupport.newHandle(friend);
		TestSupport.post("addmember3.php", "User", "" + id, "Member", friend);
		TestSupport.post("pingmember.php", "User", "" + friendId, "Member", TestSupport.handle());
		ShareScreen3 screen = Robolectric.buildActivity(ShareScreen3.class).setup().get();
		ListView clique = screen.findViewById(R.id.list), pings = screen.findViewById(R.id.list2);
		TestSupport.until(() -> clique.getAdapter().getCount() == 2 && pings.getAdapter().getCount() == 2);
		assertEquals(2, clique.getCount()); // the list views were told of the rows
		assertEquals(2, pings.getCount());
		assertEquals(friendId + " - " + friend, clique.getItemAtPosition(1));

		ComponentName mailer = new ComponentName(screen, "Mailer"); // an app that takes shared text
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(mailer);
		IntentFilter text = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		text.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(mailer, text);
		shadowOf(clique).performItemClick(1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		assertNull(shadowOf(screen).getNextStartedActivity()); // one share screen, not two

		((EditText) screen.findViewById(R.id.handle)).setText(friend);
		TestSupport.unreachable(() -> {
			screen.findViewById(R.id.hit).performClick();
			TestSupport.until(() -> ShadowToast.showedToast("Pinging server for data."));
		});
	}
}
