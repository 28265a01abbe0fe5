/*
 * A built RemoteMessage goes straight to warFireMsg's onMessageReceived, and the test reads back
 * what the shadow NotificationManager holds. A message with notification fields must post an
 * invite that opens the splash screen when tapped. A message with only data keys must post
 * nothing. The token test creates the Firebase init provider first, then starts warFireMsgID with
 * the instance ID event and compares its log line with the current token.
 */
package org.dradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push notifications: an FCM message becomes the invite notification; a new token is logged. */
@RunWith(RobolectricTestRunner.class)
public class FireMsgTest {

	@Test
	public void messagePostsInviteOpeningSplashScreen() {
		Bundle data = new Bundle();
		data.putString("from", "123456789012");
		// The keys with the gcm prefix are the ones RemoteMessage parses as a notification
		// payload; the body value is checked below as the notification's text.
		data.putString("gcm.n.e", "1");
		data.putString("gcm.notification.body", "Join my W.A.R. party at the park");
		Robolectric.setupService(warFireMsg.class).onMessageReceived(new RemoteMessage(data));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The lookup is by notification id 0, so the service must post the invite under that id.
		Notification invite = shadowOf(manager).getNotification(0);
		assertEquals("WAR party invite", invite.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Join my W.A.R. party at the park", invite.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(invite.contentIntent).getSavedIntent();
		// The content intent must be an activity PendingIntent, not a broadcast or service one, so
		// that tapping the invite opens a screen.
		assertTrue(shadowOf(invite.contentIntent).isActivityIntent());
		assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void dataOnlyMessagePostsNothing() {
		Bundle data = new Bundle();
		data.putString("from", "123456789012");
		// With no gcm notification keys, the message is data only.
		data.putString("party", "park");
		Robolectric.setupService(warFireMsg.class).onMessageReceived(new RemoteMessage(data));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void tokenEventLogsToken() {
		// Android creates the manifest's providers when the app's process starts
		Robolectric.buildContentProvider(FirebaseInitProvider.class).create("org.dradalin.firebaseinitprovider");
		// The service starts with the instance ID event action; startCommand then calls
		// onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(warFireMsgID.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);
		// The token is read again here, and the first line logged under the service's tag must
		// hold that same value after the prefix.
		assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
				ShadowLog.getLogsForTag("warFireMsgID").get(0).msg);
	}
}
