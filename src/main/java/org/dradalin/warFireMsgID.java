package org.dradalin;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class warFireMsgID extends FirebaseInstanceIdService
{
	private static final String TAG = "warFireMsgID";
	
	@Override
	public void onTokenRefresh()
	{
		//Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		// Called when a new token is issued; here the token reaches only the debug log.
		Log.d(TAG, "Refreshed token: " + refreshedToken);
		
	}
	
	/**
	 * Stub for sending the token to a server; does nothing yet.
	 */
	private void sendRegistrationToServer(String token)
	{
	}
	
}
