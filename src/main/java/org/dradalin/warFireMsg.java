/*
 * Receives Firebase Cloud Messaging messages and logs each sender. When a message carries a
 * notification payload, its body becomes the text of a system notification whose tap opens
 * SplashScreen. Messages without that payload are only logged.
 */
package org.dradalin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class warFireMsg extends FirebaseMessagingService
{
    private static final String TAG = "warFireMsg";
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		String rawfrom = remoteMessage.getFrom();
		Log.d(TAG, "From: " + rawfrom);
		
		// getNotification() is null for data-only messages, so they post nothing.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
			sendNotification(remoteMessage.getNotification().getBody());
		}
		
	}//end onMessageReceived()
	
	/**
	 * Create and show a simple notification containing the received FCM message payload
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String messageBody)
	{
		Intent intent = new Intent(this, SplashScreen.class);
		// If SplashScreen is already in the task, the activities above it are cleared rather than
		// a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat
				.Builder(this)
				.setSmallIcon(R.drawable.bolt3)
				.setContentTitle("WAR party invite")
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The fixed id 0 means each new message replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0, notificationBuilder.build());
		
	}
	
}
