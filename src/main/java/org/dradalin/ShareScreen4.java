/*
 * Lets a signed-in user manage a server-side clique of handles: adding, removing or pinging a
 * handle typed into a text field, and viewing two server lists (clique members and who pinged the
 * user) in two list views. Each server call is an AsyncTask that form-posts fields to a fixed
 * endpoint, reads the whole reply, parses it as JSON and hands a status code or a two-column
 * string table back to the UI thread. The static field check carries the status from
 * doInBackground to onPostExecute and from one task to the next. onCreate reads the user id and
 * name from preferences, then starts both list tasks at once. Add, delete and clear-pings end by
 * restarting the activity so both lists are fetched again, while navigation buttons cancel the
 * list tasks before leaving.
 */
package org.dradalin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareScreen4 extends RuntimePermissionActivity {

	/**
	 * Request code handed to requestAppPermissions when the chat button finds any of its five
	 * permissions missing.
	 */
	private static final int REQUEST_PERMISSIONS = 20;
	/**
	 * Static, so the value outlives a single task and even a single activity instance; a task that
	 * never assigns it returns whatever an earlier task left. 0 means success and 5 is set for any
	 * failure in the request, read or parse; other values come from the server's Flag or from
	 * empty-input checks and are mapped to messages in each onPostExecute.
	 */
	private static Integer check = 0;
	/**
	 * Upper bound on rows copied out of a JSON array; a reply with 250 entries yields 100 rows,
	 * one with 3 entries yields 3.
	 */
	private static final int MAX_JSON_OBJECTS = 100;
	/**
	 * Private preferences file holding UserId (stored as a string) and UserName.
	 */
	private SharedPreferences sharedPrefs;
	/**
	 * Each endpoint below takes form-encoded POST fields and answers with a JSON object; the list
	 * endpoints return arrays, the others an integer Flag.
	 */
	private String remoteadd = "http://warserver.example/addmember3.php";
	private String remotedel = "http://warserver.example/delmember3.php";
	private String remotedel2 = "http://warserver.example/delpings.php";
	private String remotehit = "http://warserver.example/pingmember.php";
	private String remotelist = "http://warserver.example/listcrew.php";
	private String remotelist2 = "http://warserver.example/listpings.php";
	/**
	 * Defaults from WarLogon's static fields, replaced in onCreate by the stored preference values
	 * when those exist.
	 */
	private Integer int_handle=WarLogon.handleId;
	private String txt_handle = WarLogon.handleTxt;
	private ListView listview;
	private ListView listview2;
	private EditText handleTxt;
	/**
	 * Copied from the text field in each task's onPreExecute, which runs on the UI thread, so
	 * doInBackground never touches the view.
	 */
	private String member_handle="";
	/**
	 * Decimal form of the user id, sent as the User or owner form field; onCreate leaves the
	 * screen when it is "0" or empty.
	 */
	public String user_handle = "";
	private ArrayAdapter adapter;
	private ArrayAdapter adapter2;
	private Integer limit;
	/**
	 * Rows backing the member list view; list2 backs the ping list. Both start empty because each
	 * restart creates a new activity instance.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> list2 = new ArrayList<String>();
	/**
	 * Kept so the navigation buttons can cancel the running list requests before leaving.
	 */
	private AsyncTask lc;
	private AsyncTask lp;
	private FloatingActionButton helpFab;
	private FloatingActionButton backFab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share4);
		sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
		// A non-numeric stored UserId throws here and the screen is finished; finish only
		// schedules closing, so the rest of onCreate still runs.
		try {
			int_handle=Integer.parseInt(sharedPrefs.getString("UserId", WarLogon.handleId.toString()));
			user_handle=int_handle.toString();
			txt_handle=sharedPrefs.getString("UserName", WarLogon.handleTxt);
		} catch (Exception e) {
			finish();
		}
		// Opens the tutorial screen and closes this one.
		helpFab = findViewById(R.id.helpfab2);
		helpFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callHelp = new Intent(ShareScreen4.this, TutorialWebView3.class);
				startActivity(callHelp);
				finish();
			}
		});
		// Selecting the view is what lets a marquee ellipsize set in the layout start scrolling.
		TextView scroll=findViewById(R.id.scrntext);
		scroll.setSelected(true);
		handleTxt = findViewById(R.id.handle);
		ImageButton add = findViewById(R.id.add);
		ImageButton del = findViewById(R.id.del);
		ImageButton hit = findViewById(R.id.hit);
		ImageButton send = findViewById(R.id.send);
		ImageButton getImages = findViewById(R.id.getimages);
		ImageButton getComments = findViewById(R.id.comments);
		ImageButton getComments2 = findViewById(R.id.comments2);
		ImageButton goBack = findViewById(R.id.goback);
		ImageButton chat = findViewById(R.id.chat);
		ImageButton getWorld = findViewById(R.id.getworld);
		listview = findViewById(R.id.list);
		listview2 = findViewById(R.id.list2);

		// With no usable id the list requests are never started and the user is sent back to the
		// splash screen.
		if (user_handle.equals("0") || user_handle.equals("")) {
			Toast.makeText(getApplicationContext(),
					"Error with user handle. Go back, sign on and wait for confirmation", Toast.LENGTH_SHORT).show();
			finish();
			startActivity(new Intent(this, SplashScreen.class));
		} else {
			// listCrew uses the default serial executor while listPings uses the thread pool, so
			// the two requests run in parallel rather than one queued behind the other.
			lc=new listCrew().execute();
			lp=new listPings().executeOnExecutor(listPings.THREAD_POOL_EXECUTOR);
		}

		// Builds an invitation carrying the user's name; the message/rfc822 type steers the
		// chooser toward email apps. This screen is finished before the chooser opens.
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Join my W.A.R. party at " + txt_handle);
				sharingIntent.putExtra(Intent.EXTRA_TEXT,"Download Android app from Google Play: https://play.google.com/store/apps/details?id=org.dradalin. " +
						"My clique handle is: " + txt_handle + ". Add me to your clique.");
				sharingIntent.setType("message/rfc822");
				finish();
				startActivity(Intent.createChooser(sharingIntent, "Send with :"));
			}
		});

		chat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// checkSelfPermission returns 0 for granted and -1 for denied.
				int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(ShareScreen4.this, Manifest.permission.ACCESS_COARSE_LOCATION);
				int hasWifiStatePermission = ContextCompat.checkSelfPermission(ShareScreen4.this, Manifest.permission.ACCESS_WIFI_STATE);
				int hasNetworkStatePermission = ContextCompat.checkSelfPermission(ShareScreen4.this, Manifest.permission.ACCESS_NETWORK_STATE);
				int hasChangeNetworkPermission = ContextCompat.checkSelfPermission(ShareScreen4.this, Manifest.permission.CHANGE_NETWORK_STATE);
				int hasChangeWifiPermission = ContextCompat.checkSelfPermission(ShareScreen4.this, Manifest.permission.CHANGE_WIFI_STATE);
				// Summing works because granted is 0: the total is 0 only when all five are
				// granted; one denial gives -1 and two give -2, either way taking the request
				// branch.
				if (hasCoarseLocationPermission + hasWifiStatePermission + hasNetworkStatePermission + hasChangeNetworkPermission + hasChangeWifiPermission != PackageManager.PERMISSION_GRANTED) {
					// Chat is not opened on this path; onPermissionsGranted only shows a toast, so
					// the user must press chat again after granting.
					ShareScreen4.super.requestAppPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE}, R.string.loc_permission, REQUEST_PERMISSIONS);
				} else {
					startActivity(new Intent(ShareScreen4.this, ChatActivity.class));
					finish();
				}
			}

		});

		// Add, delete and ping each test connectivity on the UI thread before starting their task,
		// showing the same toast when offline.
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				boolean networkOk = isNetworkAvailable();
				if (!networkOk){
					Toast.makeText(getBaseContext(),"1. Darn, no internet connection, please use your settings or browser to connect first.",
							Toast.LENGTH_SHORT).show();
				} else {
					new addHandle().execute();
				}
			}
		});

		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				boolean networkOk = isNetworkAvailable();
				if (!networkOk){
					Toast.makeText(getBaseContext(),"1. Darn, no internet connection, please use your settings or browser to connect first.",
							Toast.LENGTH_SHORT).show();
				} else {
					new delHandle().execute();
				}
			}
		});

		hit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				boolean networkOk = isNetworkAvailable();
				if (!networkOk){
					Toast.makeText(getBaseContext(),"1. Darn, no internet connection, please use your settings or browser to connect first.",
							Toast.LENGTH_SHORT).show();
				} else {
					new hitHandle().execute();
				}
			}
		});

		// Cancelling with interruption stops the list tasks, and a cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so no adapter is set on a finishing activity.
		getImages.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lp.cancel(true);
				lc.cancel(true);
				finish();
				startActivity(new Intent(ShareScreen4.this, ListImages4.class));
			}
		});

		getWorld.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lp.cancel(true);
				lc.cancel(true);
				finish();
				startActivity(new Intent(ShareScreen4.this, WorldWebView.class));
			}
		});

		getComments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lp.cancel(true);
				lc.cancel(true);
				finish();
				Intent intent = new Intent(ShareScreen4.this, CommWebView.class);
				startActivity(intent);
			}
		});

		getComments2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				lp.cancel(true);
				lc.cancel(true);
				finish();
				Intent intent = new Intent(ShareScreen4.this, CommWebView2.class);
				startActivity(intent);
			}
		});

		// Returns to the main screen and closes this one.
		backFab = findViewById(R.id.backfab2);
		backFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callBack = new Intent(ShareScreen4.this, MainScreen.class);
				startActivity(callBack);
				finish();
			}
		});

	}

	/**
	 * Reports true whenever the system has an active network entry, whatever its connection state.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Shared ending of addHandle, delHandle and deletePings: clears the field, shows "Done" for 0
	 * and "Invalid. Try again." for any other value, then relaunches the same intent so both lists
	 * reload. A nonzero code therefore shows its specific toast from onPostExecute followed by
	 * this one.
	 */
	private void reset (int input) {
		String message;
		handleTxt.setText("");
		message = "Invalid. Try again.";
		if(input == 0) message = "Done";
		Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
		finish();
		startActivity(getIntent());
	}

	/**
	 * Ending of hitHandle; unlike reset the screen stays open. On 0 the user sees both "Successful
	 * ping." and "Pinged".
	 */
	private void reset2 (int input) {
		handleTxt.setText("");
		if(input == 0)
			Toast.makeText(getApplicationContext(),"Pinged", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Callback from RuntimePermissionActivity after a grant for REQUEST_PERMISSIONS; it only
	 * informs the user.
	 */
	@Override
	public void onPermissionsGranted(final int requestCode) {
		Toast.makeText(this, "Permissions granted.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Adds the typed handle to the user's clique and returns the server's Flag, or a local code
	 * for empty input or failure.
	 */
	public class addHandle extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			member_handle=handleTxt.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			InputStream is = null;
			String result ="";
			boolean invalid=false;

			// Empty input skips the network and returns 2, which onPostExecute reports as a handle
			// that does not exist.
			if (member_handle.equals("")) {
				check=2;
				invalid=true;
			}

			if(!invalid) {
				URL url = null;
				HttpURLConnection urlConnection = null;
				try {
					// openConnection does not contact the server; the host comparison only checks
					// the connection object's URL against the parsed one. The real request goes
					// through DefaultHttpClient below.
					url = new URL(remoteadd);
					urlConnection = (HttpURLConnection) url.openConnection();

					if (!url.getHost().equals(urlConnection.getURL().getHost())) {
						check = 5;
					} else {

						// http post to remote server
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// User is the caller's own id and Member the typed handle, URL-encoded
						// into the POST body.
						nameValuePairs.add(new BasicNameValuePair("User", user_handle));
						nameValuePairs.add(new BasicNameValuePair("Member", member_handle));
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(remoteadd);
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							// Blocks this worker thread until the reply arrives; on failure check
							// becomes 5 and is stays null, so the read step then fails too and
							// sets 5 again.
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity entity = response.getEntity();
							is = entity.getContent();

						} catch (Exception e) {
							check = 5;
							Log.e("network request " + is, e.toString());
						}
						// read back result as string
						try {
							// Reads the body as ISO-8859-1, one line at a time, re-adding "\n"
							// after each line; 8 is the reader's buffer size in characters.
							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							result = sb.toString();
						} catch (Exception e) {
							check = 5;
							Log.e("converting string " + result, e.toString());
						} finally {
							// An IOException from close escapes to the outer catch below.
							if (is != null) is.close();
						}
						// read string as json
						try {
							// The reply must be a JSON object with an integer Flag; {"Flag":1}
							// sets check to 1 and yields the "already in your clique" toast. An
							// empty reply string throws and sets 5.
							check = new JSONObject(result).getInt("Flag");
						} catch (JSONException e) {
							check = 5;
							Log.e("JSON parse " + result, e.toString());
						}
					}
				} catch (IOException e) {
					// Here only a log entry is made, so check keeps whatever value it held before.
					Log.e("network signon " + e.toString(), e.toString());
				} finally {
					if (urlConnection != null) urlConnection.disconnect();
				}
			}
			return check;
		}

		@Override
		protected void onPostExecute(Integer b) {
			// Only 0, 1 and 2 get a message here; 5 falls through silently and reset then shows
			// "Invalid. Try again."
			switch (b) {
			case 1:
				check = 1;
				Toast.makeText(getBaseContext(), "The handle is already in your clique.", Toast.LENGTH_LONG).show();
				break;
			case 0:
				check = 0;
				break;
			case 2:
				check = 2;
				Toast.makeText(getBaseContext(), "Ooops.The handle does not exist. Try another.", Toast.LENGTH_LONG).show();
				break;
			}
			reset(check);
		}
	}

	/**
	 * Removes the typed handle from the user's clique; same request, read and parse steps as
	 * addHandle against the delete endpoint.
	 */
	public class delHandle extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			member_handle=handleTxt.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			InputStream is = null;
			String result ="";
			boolean invalid=false;

			// Empty input returns 3 without a request and is reported as a handle not in the
			// clique.
			if (member_handle.equals("")) {
				check=3;
				invalid=true;
			}

			if(!invalid) {
				URL url = null;
				HttpURLConnection urlConnection = null;
				try {
					url = new URL(remotedel);
					urlConnection = (HttpURLConnection) url.openConnection();

					if (!url.getHost().equals(urlConnection.getURL().getHost())) {
						check = 5;
					} else {

						// http post to remote server
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("User", user_handle));
						nameValuePairs.add(new BasicNameValuePair("Member", member_handle));
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(remotedel);
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity entity = response.getEntity();
							is = entity.getContent();

						} catch (Exception e) {
							check = 5;
						}
						// read back result as string
						try {
							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							result = sb.toString();
							// Logs the full reply at warning level, using it both as tag and
							// message.
							Log.w("result string " + result, result);
						} catch (Exception e) {
							check = 5;
							Log.e("converting string " + result, e.toString());
						} finally {
							if (is != null) is.close();
						}
						// read string as json
						try {
							check = new JSONObject(result).getInt("Flag");
						} catch (JSONException e) {
							check = 5;
							Log.e("JSON parse " + result, e.toString());
						}
					}
				} catch (IOException e) {
					Log.e("network signon " + e.toString(), e.toString());
				} finally {
					if (urlConnection != null) urlConnection.disconnect();
				}
			}
			return check;
		}

		@Override
		protected void onPostExecute(Integer b ) {
			// Codes other than 0, 3 and 5, such as 1 or 2 from the server, get no toast here and
			// only reach reset's generic message.
			switch(b) {
				case 0:
					check = 0;
					break;
				case 3:
					check = 3;
					Toast.makeText(getBaseContext(), "Oops. Handle is not in your clique.", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					check = 5;
					Toast.makeText(getBaseContext(), "Ooops. Handle might not exist. Try again.", Toast.LENGTH_SHORT).show();
					break;
			}
			reset(check);
		}
	}
	/**
	 * Pings the typed handle; ends with reset2, so the activity and its lists stay as they are.
	 */
	public class hitHandle extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			member_handle=handleTxt.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			InputStream is = null;
			String result ="";
			boolean invalid = false;

			// Empty input returns 5 without a request, shown as an invalid handle.
			if (member_handle.equals("")) {
				check = 5;
				invalid = true;
			}

			if (!invalid) {
				URL url = null;
				HttpURLConnection urlConnection = null;
				try {
					url = new URL(remotehit);
					urlConnection = (HttpURLConnection) url.openConnection();
					// getInputStream does contact the server, issuing a GET to the ping endpoint
					// before the comparison below; because of that, getURL reflects any redirect
					// that was followed. If it throws, the catch below sets 5 and no POST is made.
					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

					if (!url.getHost().equals(urlConnection.getURL().getHost())) {
						check = 5;
					} else {
						// http post to remote server
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("User", user_handle));
						nameValuePairs.add(new BasicNameValuePair("Member", member_handle));
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(remotehit);
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity entity = response.getEntity();
							is = entity.getContent();

						} catch (Exception e) {
							check = 5;
						}
						// read back result as string
						try {
							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							result = sb.toString();
						} catch (Exception e) {
							check = 5;
						} finally {
							if (is != null) is.close();
						}
						// read string as json
						try {
							check = new JSONObject(result).getInt("Flag");
						} catch (JSONException e) {
							check = 5;
							Log.e(" JSON parse " + result, e.toString());
						}
					}
				} catch (IOException e) {
					// Unlike add and delete, an IOException here sets the failure code.
					check = 5;
					Log.e("network signon " + e.toString(), e.toString());
				} finally {
					if (urlConnection != null) urlConnection.disconnect();
				}
			}
			return check;
		}

		@Override
		protected void onPostExecute(Integer b) {
			// Messages for 0, 2 and 5; any other code passes straight to reset2, which only clears
			// the field.
			switch(b) {
			case 0:
				Toast.makeText(getApplicationContext(), "Successful ping.", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "Handle does not exist. Enter a known handle.", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "Handle is not valid. Enter a known handle.", Toast.LENGTH_SHORT).show();
				break;
			}
			reset2(b);
		}
	}
	/**
	 * Fetches the user's clique as rows of [idmembers, handle], at most MAX_JSON_OBJECTS of them,
	 * or null when the request or parse fails before the table is allocated.
	 */
	public class listCrew extends AsyncTask<Void, Void, String[][]>
	{

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected String[][] doInBackground(Void... arg0)
		{
			InputStream is = null;
			String result ="";
			JSONArray jArray=null;
			String[][] listResult = null;
			JSONObject tempJson;
			Integer tempId;

			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotelist);
				urlConnection = (HttpURLConnection) url.openConnection();
				// As in hitHandle, this GET reaches the list endpoint before the host comparison,
				// and an IOException skips the POST and returns null.
				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

				if (!url.getHost().equals(urlConnection.getURL().getHost() )) {
					check = 5;
				} else {
					// http post to remote server
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The list endpoints identify the user through the owner field rather than
					// User.
					nameValuePairs.add(new BasicNameValuePair("owner", user_handle));
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotelist);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						is = entity.getContent();
					} catch (Exception e) {
						check = 5;
						Log.e("network request " + is, e.toString());
					}
					// read back result as string
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (is != null) is.close();
					}
					// read string as json
					try {
						// getJSONArray throws when members is missing or not an array, which lands
						// in the outer catch with check 5 and a null result.
						jArray = new JSONObject(result).getJSONArray("members");
						if (jArray != null) {
							// A reply of 3 members allocates a 3 by 2 table.
							int limit = Math.min(MAX_JSON_OBJECTS, jArray.length());
							listResult = new String[limit][2];

							try {
								// If entry i lacks a field, rows 0 to i-1 are kept and the
								// remaining cells stay null, later shown as "null - null"; a
								// missing handle still leaves that row's id set.
								for (int i = 0; i < limit; i++) {
									tempJson = jArray.getJSONObject(i);
									tempId = tempJson.getInt("idmembers");
									listResult[i][0] = tempId.toString();
									listResult[i][1] = tempJson.getString("handle");
								}
							} catch (JSONException e) {
								check = 5;
								Log.e("JSON conversion " + result, e.toString());
							}
						} else {
							Log.e("Crew Array is null: ", jArray.toString());
						}
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON conversion " + result, e.toString());
					}
				}
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if(urlConnection != null) urlConnection.disconnect();
			}
			return listResult;
		}

		@Override
		protected void onPostExecute(String[][] result) {
			try {
				// A null result throws NullPointerException here, taking the catch below, which
				// adds the header and a toast but attaches no adapter, so the view shows nothing.
				Integer l = result.length;
				if (l > 0) {
					// Header occupies position 0, so member i from the reply sits at position i+1.
					list.add("Private clique:");
				    for (int i = 0; i < l; i++) {
						String listItem = result[i][0] + " - " + result[i][1];
						list.add(listItem);
					}
					// Marks the display as successful for whatever task reads check next.
					check = 0;
					// Each row reuses the platform simple_list_item_1 layout, with getView
					// recolouring its text1 view to a fixed colour.
					adapter = new ArrayAdapter(ShareScreen4.this, android.R.layout.simple_list_item_1, list) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							TextView text = (TextView) view.findViewById(android.R.id.text1);
							text.setTextColor(Color.parseColor("#33aee2"));
							return view;
						}
					};
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listview.refreshDrawableState();
					// Tapping any row, the header included, opens a share chooser with a
					// plain-text message whose subject contains that row's text and whose body
					// carries the user's name.
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setAction(Intent.ACTION_SEND);

							sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Hi " + list.get(position) + " - Let's connect at Widespread Augmented Reality " +
									"https://play.google.com/store/apps/details?id=org.dradalin");
							sharingIntent.putExtra(Intent.EXTRA_TEXT," - " + txt_handle);
							sharingIntent.setType("text/plain");
							startActivity(Intent.createChooser(sharingIntent,"Contact with :"));

						}  });

				} else
						Toast.makeText(getApplicationContext(), "Ooops no members found. Check connection or sign back in?", Toast.LENGTH_LONG).show();
			} catch (NullPointerException npe) {
				list.add("Private clique:");
				Toast.makeText(getApplicationContext(), "Ooops no members found. Sign back in?", Toast.LENGTH_SHORT).show();
			} catch (Throwable t) {
				// any other failure leaves the list as it is
			}
		}
	}

	/**
	 * Same flow as listCrew against the ping endpoint, reading the pings array with sender and
	 * handle fields into rows of [sender, handle].
	 */
	public class listPings extends AsyncTask<Void, Void, String[][]>
	{

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected String[][] doInBackground(Void... arg0)
		{
			InputStream is = null;
			String result ="";
			JSONArray jArray=null;
			String[][] listResult = null;
			JSONObject tempJson;
			Integer tempId;

			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotelist2);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Contacts the endpoint with a GET before the host comparison, as in listCrew.
				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

				if (!url.getHost().equals(urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					// http post to remote server
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("owner", user_handle));
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotelist2);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						is = entity.getContent();
					} catch (Exception e) {
						check = 5;
						Log.e("network request " + is, e.toString());
					}
					// read back result as string
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (is != null) is.close();
					}
					// read string as json
					try {
						// A missing or non-array pings key throws, sets 5 and leaves the result
						// null.
						jArray = new JSONObject(result).getJSONArray("pings");
						if (jArray != null) {
							int limit = Math.min(MAX_JSON_OBJECTS, jArray.length());
							listResult = new String[limit][2];

							try {
								for (int i = 0; i < limit; i++) {
									tempJson = jArray.getJSONObject(i);
									tempId = tempJson.getInt("sender");
									listResult[i][0] = tempId.toString();
									listResult[i][1] = tempJson.getString("handle");
								}
							} catch (JSONException e) {
								check = 5;
								Log.e("JSON conversion " + result, e.toString());
							}
						} else {
							Log.e("Ping Array is null: ", jArray.toString());
						}
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON conversion " + result, e.toString());
					}
				}
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if(urlConnection != null) urlConnection.disconnect();
			}
			return listResult;
		}

		@Override
		protected void onPostExecute(String[][] result) {
			try {
				Integer l = result.length;
				if (l > 0) {
					// Header row at position 0; ping i appears at position i+1.
					list2.add("Pinged by:");
					for (int i = 0; i < l; i++) {
						String listItem = result[i][0] + " - " + result[i][1];
						list2.add(listItem);
					}
					adapter2 = new ArrayAdapter(ShareScreen4.this, android.R.layout.simple_list_item_1, list2) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							TextView text = (TextView) view.findViewById(android.R.id.text1);
							text.setTextColor(Color.parseColor("#33aee2"));
							return view;
						}
					};
					listview2.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
					listview2.refreshDrawableState();
					// Every row, whichever is tapped, opens the same confirmation; Yes runs
					// deletePings, which sends only the user's id, so all of the user's pings are
					// cleared.
					listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							AlertDialog.Builder builder = new AlertDialog.Builder(ShareScreen4.this);
							builder.setTitle("Clear all pings");
							builder.setIcon(R.drawable.icon_map);
							builder.setMessage("Continue?");
							builder.setCancelable(true);
							getPingHandle(list2.get(position));

							builder.setPositiveButton("Yes", new removePingListener());
							builder.setNegativeButton("No", new doNothingListener());
							builder.show();

						}  });
				} else
					Toast.makeText(getApplicationContext(), "Ooops no members found. Sign back in?.", Toast.LENGTH_SHORT).show();
			} catch (NullPointerException npe) {
				list2.add("Pinged by:");
				Toast.makeText(getApplicationContext(), "Ooops no members found. Check connection or sign back in?.", Toast.LENGTH_SHORT).show();
			} catch (Throwable t) {
				// any other failure leaves the list as it is
			}
			finally
			{
				// Runs after every outcome, including a null result, so a following task that
				// never assigns check starts from 0.
				check = 0;
			}
		}
	}
	private String getPingHandle (String input) {
		return input;
	}

	/**
	 * Clears every ping for the user; posts only User, maps the returned Flag to a message, then
	 * restarts the activity through reset so the ping list reloads.
	 */
	public class deletePings extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			InputStream is = null;
			String result ="";

			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotedel2);
				urlConnection = (HttpURLConnection) url.openConnection();

				if (!url.getHost().equals(urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					// http post to remote server
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// No member is sent, so the request covers all of this user's pings.
					nameValuePairs.add(new BasicNameValuePair("User", user_handle));
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotedel2);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						is = entity.getContent();

					} catch (Exception e) {
						check = 5;
						Log.e("network request " + is, e.toString());
					}
					// read back result as string
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (is != null) is.close();
					}
					// read string as json
					try {
						// {"Flag":0} yields "Deleted" followed by reset's "Done"; a missing Flag
						// or unparsable reply sets 5.
						check = new JSONObject(result).getInt("Flag");
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON parse " + result, e.toString());
					}
				}
			} catch (IOException e) {
				// Only logged, so check keeps its prior value; after listPings that is usually 0,
				// which would then be reported as "Deleted".
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}

			return check;
		}

		@Override
		protected void onPostExecute(Integer b ) {
			// Codes other than 0, 3 and 5 get no toast and go straight to reset's generic message.
			switch(b) {
				case 0:
					check = 0;
					Toast.makeText(getBaseContext(), "Deleted", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					check = 3;
					Toast.makeText(getBaseContext(), "Oops. Handle is not in your clique.", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					check = 5;
					Toast.makeText(getBaseContext(), "Ooops. Handle might not exist. Try again.", Toast.LENGTH_SHORT).show();
					break;
			}
			reset(check);
		}
	}

	/**
	 * Positive button of the clear-pings dialog; shows progress, then starts the delete request,
	 * which will restart the screen when it finishes.
	 */
	private final class removePingListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			Toast.makeText(getApplicationContext(), "Clearing pings...", Toast.LENGTH_SHORT).show();

			new deletePings().execute();
		}
	}

	/**
	 * Negative button; cancel dismisses the dialog and the lists stay untouched.
	 */
	private final class doNothingListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			Toast.makeText(getApplicationContext(), "Nothing done.", Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
	}

}
