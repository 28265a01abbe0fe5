/*
 * Manages the signed-in user's clique of member handles on a remote server and shows which handles
 * have pinged the user. onCreate reads the user id and name from shared preferences. It then
 * starts two background tasks that POST the id and fill two list views from the JSON replies. It
 * also wires buttons that add, delete or ping the handle typed in the text field, clear received
 * pings, share an invitation, or open other screens. Each task posts form fields on a worker
 * thread and reads the reply text into a status code or rows. The static check field carries that
 * code between doInBackground, onPostExecute and reset. After an add, a delete or a ping clear,
 * the screen restarts itself so both lists are fetched again.
 */
package org.dradalin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Extends RuntimePermissionActivity, whose requestAppPermissions is called by the chat button and
 * whose onPermissionsGranted hook is overridden near the end.
 */
public class ShareScreen3 extends RuntimePermissionActivity {

	/**
	 * Cap on how many JSON array entries listCrew and listPings copy into rows; a reply holding
	 * 250 members yields 100 rows plus the header.
	 */
	private static final int MAX_JSON_OBJECTS = 100;
	/**
	 * crewTask and pingsTask are kept so the navigation buttons can cancel both list fetches
	 * before this screen finishes.
	 */
	private AsyncTask crewTask;
	private AsyncTask pingsTask;
	private SharedPreferences sharedPrefs;
	private EditText handleTxt;
	/**
	 * Status code shared by every task and, being static, by every instance of this screen. 0
	 * means success, 5 is set on any local network, read or parse failure, and 1, 2 and 3 come
	 * from the server's "Flag" value.
	 */
	private static Integer check = 0;
	private Integer limit;
	private static final int REQUEST_PERMISSIONS = 20;
	/**
	 * The add, delete, ping-clear and ping endpoints answer with a JSON object holding an integer
	 * "Flag". The two list endpoints answer with an array under "members" or "pings".
	 */
	private String remoteadd = "http://server.example/addmember3.php";
	private String remotedel = "http://server.example/delmember3.php";
	private String remotedel2 = "http://server.example/delpings.php";
	private String remotehit = "http://server.example/pingmember.php";
	private String remotelist = "http://server.example/listcrew.php";
	private String remotelist2 = "http://server.example/listpings.php";
	/**
	 * These starting values come from WarLogon's static fields; onCreate overwrites both with the
	 * values stored in preferences.
	 */
	private Integer int_handle = WarLogon.handleId;// new handle id from logon Screen
	private String txt_handle = WarLogon.handleTxt;// new handle Text from logon Screen
	/**
	 * Filled from handleTxt in each task's onPreExecute on the UI thread, so doInBackground never
	 * reads the view itself.
	 */
	private String member_handle = "";
	/**
	 * String form of the numeric user id, posted as "User" or "owner" in every request; stays null
	 * if the stored id could not be parsed.
	 */
	public String user_handle;
	/**
	 * list backs the crew ListView and list2 backs the pings ListView. Both are filled only in
	 * onPostExecute on the UI thread, then the adapter is notified.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> list2 = new ArrayList<String>();
	private ProgressDialog progDiag = null;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.share4);
		// "UserId" is stored as a string and must parse as an integer.
		sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
		// A missing or non-numeric UserId makes parseInt throw, and finish() is called. finish()
		// does not end this method, so execution continues with user_handle still null, and the
		// check further down sends the user to the splash screen.
		try {
			int_handle = Integer.parseInt(sharedPrefs.getString("UserId", null));
			user_handle = int_handle.toString();
			txt_handle = sharedPrefs.getString("UserName", null);
		} catch (Exception e) {
			finish();
		}
		final TextView tv = (TextView) findViewById(R.id.scrntext);
		// If the layout gives this text view marquee ellipsizing, it scrolls only while selected.
		tv.setSelected(true);
		handleTxt = (EditText) findViewById(R.id.handle);

		final ImageButton add = (ImageButton) findViewById(R.id.add);
		final ImageButton del = (ImageButton) findViewById(R.id.del);
		final ImageButton hit = (ImageButton) findViewById(R.id.hit);
		final ImageButton send = (ImageButton) findViewById(R.id.send);
		final ImageButton getImages = (ImageButton) findViewById(R.id.getimages);
		final ImageButton getComments = (ImageButton) findViewById(R.id.comments);
		final ImageButton goBack = (ImageButton) findViewById(R.id.goback);
		final ImageButton chat = (ImageButton) findViewById(R.id.chat);
		final ImageButton getWorld = (ImageButton) findViewById(R.id.getworld);

		// Alpha goes from 1 to 0 over 500 ms, then reverses, repeating forever, so the ping button
		// fades out and back in once a second.
		final Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		hit.startAnimation(animation);
		final ListView lv = (ListView) findViewById(R.id.list);
		final ListView lv2 = (ListView) findViewById(R.id.list2);

		// A null, "0" or empty handle means no valid sign-on. Instead of loading lists, the screen
		// shows a toast, closes and opens the splash screen.
		if (user_handle == null || user_handle.equals("0") || user_handle.equals("")) {
			Toast t = Toast.makeText(getApplicationContext(),
						 "Error with user handle. Go back, sign on and wait for confirmation",
						 Toast.LENGTH_SHORT);
			t.show();
			finish();
			startActivity(new Intent(this, SplashScreen.class));
		} else {

			// execute() runs crewTask on AsyncTask's serial executor, while pingsTask uses the
			// thread pool, so the two fetches run in parallel instead of one queuing behind the
			// other.
			crewTask = new listCrew().execute();
			pingsTask = new listPings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// The adapter wraps list itself, so rows that listCrew adds later appear once
			// notifyDataSetChanged is called. The getView override only forces black text.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					tv.setTextColor(Color.BLACK);
					return view;
				}
			};
			lv.setAdapter(adapter);
			// Both lists are still empty here because the fetch tasks have not finished; the
			// visible refresh happens in each task's onPostExecute.
			adapter.notifyDataSetChanged();
			lv.refreshDrawableState();
			// Tapping a crew row sends a plain-text share whose subject holds that row's text. Row
			// 0 is the header line, so tapping it puts the header text in the subject.
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long rid) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					//select client to send string
					i.setAction(android.content.Intent.ACTION_SEND);
					i.putExtra(android.content.Intent.EXTRA_SUBJECT,
						   "Hi " + list.get(position) + " - Let's chat.");
					i.putExtra(android.content.Intent.EXTRA_TEXT, " - " + txt_handle);
					i.setType("text/plain");
					startActivity(android.content.Intent.createChooser(i, "Contact with :"));
				}
			});

			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list2) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					tv.setTextColor(Color.BLACK);
					return view;
				}
			};
			lv2.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			lv2.refreshDrawableState();
			// Tapping any ping row asks for confirmation. "Yes" runs deletePings, which posts only
			// the user id, so all pings are cleared whichever row was tapped.
			lv2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long rid) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareScreen3.this);
					// set title
					alertDialogBuilder.setTitle("Clear all pings");
					// set icon
					alertDialogBuilder.setIcon(R.drawable.icon_map);
					// set message
					alertDialogBuilder.setMessage("Continue?");
					// set cancelable
					alertDialogBuilder.setCancelable(true);
					// The returned row text is not stored or sent.
					getPingHandle(list2.get(position));// ping handle
					removePingListener yesListener = new removePingListener();
					doNothingListener noListener = new doNothingListener();
					alertDialogBuilder.setPositiveButton("Yes", yesListener);
					alertDialogBuilder.setNegativeButton("No", noListener);
					alertDialogBuilder.show();
				}
			});
		}

		// Builds an invitation share typed message/rfc822 so email-capable apps are offered. This
		// screen finishes before the chooser opens.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT,
					   "Join my W.A.R. party at " + txt_handle);
				share.putExtra(Intent.EXTRA_TEXT,
					   "Download Android app from Google Play: https://play.google.com/store/apps/details?id=org.dradalin. My clique handle is: " + txt_handle + ". Add me to your clique.");
				share.setType("message/rfc822");
				finish();
				startActivity(Intent.createChooser(share, "Send with :"));
			}
		});
		// The five checkSelfPermission results are summed. PERMISSION_GRANTED is 0 and
		// PERMISSION_DENIED is -1, so the sum equals 0 only when all five are granted. For
		// example, two denied give -2, and the permissions are requested instead of opening chat.
		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check permissions next
				if (ContextCompat.checkSelfPermission(ShareScreen3.this, Manifest.permission.ACCESS_COARSE_LOCATION) +
					ContextCompat.checkSelfPermission(ShareScreen3.this, Manifest.permission.ACCESS_WIFI_STATE) +
					ContextCompat.checkSelfPermission(ShareScreen3.this, Manifest.permission.ACCESS_NETWORK_STATE) +
					ContextCompat.checkSelfPermission(ShareScreen3.this, Manifest.permission.CHANGE_NETWORK_STATE) +
					ContextCompat.checkSelfPermission(ShareScreen3.this, Manifest.permission.CHANGE_WIFI_STATE) !=
					PackageManager.PERMISSION_GRANTED) {
					// Do something, when permissions not granted
					ShareScreen3.super.requestAppPermissions(new String[]{
									    Manifest.permission.ACCESS_COARSE_LOCATION,
									    Manifest.permission.ACCESS_WIFI_STATE,
									    Manifest.permission.ACCESS_NETWORK_STATE,
									    Manifest.permission.CHANGE_NETWORK_STATE,
									    Manifest.permission.CHANGE_WIFI_STATE},
								    R.string.loc_permission, REQUEST_PERMISSIONS);
				} else {
					// With all permissions granted, the chat screen opens and this one closes.
					startActivity(new Intent(ShareScreen3.this, ChatActivity.class));
					finish();
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an active network, no task starts and only the toast is shown.
				if (isNetworkAvailable()) {
					new addHandle().execute();
				} else {
					Toast.makeText(
						getBaseContext(),
						"1. Darn, no internet connection, please use your settings or browser to connect first.",
						Toast.LENGTH_SHORT).show();
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete follows the same network guard as add; delHandle reads the typed handle
				// itself.
				if (isNetworkAvailable()) {
					new delHandle().execute();
				} else {
				Toast.makeText(
						getBaseContext(),
						"1. Darn, no internet connection, please use your settings or browser to connect first.",
						Toast.LENGTH_SHORT).show();
				}
			}
		});
		hit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ping follows the same network guard; an empty field is still sent, and hitHandle
				// announces that case.
				if (isNetworkAvailable()) {
					new hitHandle().execute();
				} else {
					Toast.makeText(
						getBaseContext(),
						"1. Darn, no internet connection, please use your settings or browser to connect first.",
						Toast.LENGTH_SHORT).show();
				}
			}
		});
		getImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list tasks are cancelled before leaving. A cancelled AsyncTask skips
				// onPostExecute, so neither task touches this finished screen's list adapters.
				pingsTask.cancel(true);
				crewTask.cancel(true);
				finish();
				startActivity(new Intent(ShareScreen3.this, ListImages4.class));
			}
		});
		getWorld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pingsTask.cancel(true);
				crewTask.cancel(true);
				finish();
				startActivity(new Intent(ShareScreen3.this, WorldWebView.class));
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(ShareScreen3.this, MainScreen.class));
			}
		});
		getComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pingsTask.cancel(true);
				crewTask.cancel(true);
				finish();
				startActivity(new Intent(ShareScreen3.this, CommWebView.class));
			}
		});
	}

	/**
	 * True whenever the system reports any active network. It does not test whether the network is
	 * connected or reaches the server.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	// reset common to async add and del
	private void reset(int i) {
		int duration = Toast.LENGTH_SHORT;
		handleTxt.setText("");
		String text = "";
		if (i == 0) {
			text = "Done";
		} else {
			text = "Try again.";
		}
		Toast toast = Toast.makeText(getApplicationContext(), text, duration);
		toast.show();
		finish();
		startActivity(getIntent());// get refreshed crew list
	}

	/**
	 * Used only after a ping. The screen is not restarted, so both lists stay as they are; "Ready
	 * for input" appears only when i is 0.
	 */
	private void reset2(int i) {
		int duration = Toast.LENGTH_SHORT;
		handleTxt.setText("");
		if (i == 0) {
			String text = "Ready for input";
			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
			toast.show();
		}
	}//end reset2()

	/**
	 * Adds the typed handle to the user's clique and passes the server's Flag to reset.
	 */
	public class addHandle extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			// The field is read here on the UI thread, before doInBackground runs.
			member_handle = handleTxt.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remoteadd);
				urlConnection = (HttpURLConnection) url
					.openConnection();
				// The endpoint's host is compared with the connection's URL host. On a mismatch
				// the status becomes 5 and no POST is sent. The HttpURLConnection is used only for
				// this check; the request itself goes through DefaultHttpClient.
				if (!url.getHost().equals(
					urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					// The server receives the form fields "User" (own id) and "Member" (typed
					// handle).
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("User",
										  user_handle));
					nameValuePairs.add(new BasicNameValuePair("Member",
										  member_handle));
					InputStream content = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remoteadd);
						httppost.setEntity(new UrlEncodedFormEntity(
									       nameValuePairs));
						HttpResponse response = httpclient
							.execute(httppost);
						HttpEntity entity = response.getEntity();
						content = entity.getContent();
					} catch (Exception e) {
						Log.e("network request " + content,
						      e.toString());
						check = 5;
					}
					String line;
					StringBuilder sb = null;
					String result = "";
					try {
						// The reply is decoded as ISO-8859-1 with an 8-character buffer, and a
						// newline is appended after each line.
						BufferedReader reader = new BufferedReader(
							new InputStreamReader(content,
									  "iso-8859-1"), 8);
						sb = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						Log.e("converting string " + result, e.toString());
						check = 5;
					} finally {
						if (content != null) {
							content.close();
						}
					}
					try {
						JSONObject json_dat = new JSONObject(result);
						// A reply without an integer "Flag" throws JSONException, which yields 5.
						check = json_dat.getInt("Flag");
					} catch (JSONException e) {
						Log.e("JSON parse " + result, e.toString());
						check = 5;
					}
				}// host checked out
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return (check);
		}

		@Override
		protected void onPostExecute(Integer i) {
			// 1 means the handle is already in the clique, 2 means it does not exist, and 0 is
			// success. Any other code, such as 5, gets no specific toast here; reset then shows
			// "Try again." and reloads.
			switch (i) {
			case 1:
				check = 1;
				Toast.makeText(getBaseContext(),
					       "The handle is already in your clique.",
					       Toast.LENGTH_LONG).show();
				break;
			case 2:
				check = 2;
				Toast.makeText(getBaseContext(),
					       "Ooops.The handle does not exist. Try another.",
					       Toast.LENGTH_LONG).show();
				break;
			case 0:
				check = 0;
				break;
			}
			reset(check);
		}
	}

	// remove handle
	public class delHandle extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			member_handle = handleTxt.getText().toString();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotedel);
				urlConnection = (HttpURLConnection) url
					.openConnection();

				if (!url.getHost().equals(urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("User",
										  user_handle));
					nameValuePairs.add(new BasicNameValuePair("Member",
										  member_handle));
					InputStream content = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotedel);
						httppost.setEntity(new UrlEncodedFormEntity(
									       nameValuePairs));
						HttpResponse response = httpclient
							.execute(httppost);
						HttpEntity entity = response.getEntity();
						content = entity.getContent();
					} catch (Exception e) {
						check = 5;
					}
					String line;
					StringBuilder sb = null;
					String result = "";

					try {
						BufferedReader reader = new BufferedReader(
							new InputStreamReader(content,
									  "iso-8859-1"), 8);
						sb = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
						// The raw reply is logged at warning level before parsing.
						Log.w("result string " + result, result);
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (content != null) {
							content.close();
						}
					}

					try {
						JSONObject json_dat = new JSONObject(result);
						check = json_dat.getInt("Flag");
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON parse " + result, e.toString());
					}
				}
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return (check);
		}

		@Override
		protected void onPostExecute(Integer i) {
			// 3 means the handle is not in the clique, and 5 covers any local failure. Other
			// nonzero codes get no toast but still lead reset to show "Try again."
			switch (i) {
			case 0:
				check = 0;
				break;
			case 3:
				check = 3;
				Toast.makeText(getBaseContext(),
					       "Oops. Handle is not in your clique.",
					       Toast.LENGTH_SHORT).show();
				break;
			case 5:
				check = 5;
				Toast.makeText(getBaseContext(),
					       "Ooops. Handle might not exist. Try again.",
					       Toast.LENGTH_SHORT).show();
			}
			reset(check);
		}
	}

	// add list
	public class listCrew extends AsyncTask<Void, Void, String[][]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[][] doInBackground(Void... params) {
			// Stays null on any failure before the array is built; onPostExecute treats null as
			// "no members".
			String[][] membersA = null;
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotelist);
				urlConnection = (HttpURLConnection) url
					.openConnection();
				// getInputStream sends a request to the endpoint before the host check. If
				// redirects were followed, the connection URL can name another host, which sets 5
				// without posting.
				InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
				if (!url.getHost().equals(
					urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The list endpoints take the user id under the field name "owner" rather than
					// "User".
					nameValuePairs.add(new BasicNameValuePair("owner", user_handle));
					InputStream content = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotelist);
						httppost.setEntity(new UrlEncodedFormEntity(
									       nameValuePairs));
						HttpResponse response = httpclient
							.execute(httppost);
						HttpEntity entity = response.getEntity();
						content = entity.getContent();
					} catch (Exception e) {
						check = 5;
						Log.e("network request " + content,
						      e.toString());
					}
					String line;
					StringBuilder sb = null;
					String result = "";
					try {
						BufferedReader reader = new BufferedReader(
							new InputStreamReader(content,
									  "iso-8859-1"), 8);
						sb = new StringBuilder();

						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (content != null) {
							content.close();
						}
					}
					try {
						JSONObject json_data = new JSONObject(result);
						// Expects {"members":[{"idmembers":int,"handle":string},...]}. A missing
						// key or wrong type throws JSONException, which sets 5 and returns
						// whatever membersA holds at that point.
						JSONArray memberA = json_data.getJSONArray("members");
						if (memberA == null) {
							Log.e("Crew Array is null: ", memberA.toString());
						} else {
							// Each entry fills one row: column 0 is the numeric id as text, column
							// 1 is the handle.
							int limit = Math.min(MAX_JSON_OBJECTS, memberA.length());
							membersA = new String[limit][2];
							for (int i = 0; i < limit; i++) {
								JSONObject lista = memberA.getJSONObject(i);
								Integer x = lista.getInt("idmembers");
								membersA[i][0] = x.toString();
								membersA[i][1] = lista.getString("handle");
							}
						}// not null
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON conversion " + result, e.toString());
					}
				}// host ok
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return membersA;
		}// end do in background

		@Override
		protected void onPostExecute(String[][] members) {
			// With 3 members, list gains the header plus 3 rows, 4 entries in all. An empty array
			// adds nothing and only toasts. A null result throws on .length and is caught below.
			Integer count = 0;
			try {
				count = members.length; // members is null when nothing was returned
				if (count > 0) {
					list.add("HANDLES IN -> [ " + txt_handle + " ] CLIQUE: ");
					for (Integer i = 0; i < count; i++) {
						list.add(members[i][0] + " - " + members[i][1]);
					}
					check = 0;
				} else {
					String nomember = "Ooops no members found. Check connection or sign back in?";
					Toast.makeText(getApplicationContext(), nomember,
						       Toast.LENGTH_LONG).show();
				}
			} catch (NullPointerException e) {// when not found
				// Unlike the empty-array case, a failed fetch still adds the header row.
				list.add("HANDLES IN -> [ " + txt_handle + " ] CLIQUE: ");
				String nomember = "Ooops no members found. Sign back in?";
				Toast.makeText(getApplicationContext(), nomember,
					       Toast.LENGTH_SHORT).show();
			}
			((ArrayAdapter<?>) ((ListView) findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
		}
	}//end list Crew

	// list pings sent
	public class listPings extends AsyncTask<Void, Void, String[][]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[][] doInBackground(Void... params) {
			String[][] pingsA = null;
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotelist2);
				urlConnection = (HttpURLConnection) url
					.openConnection();
				InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
				if (!url.getHost().equals(
					urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("owner", user_handle));
					InputStream content = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotelist2);
						httppost.setEntity(new UrlEncodedFormEntity(
									       nameValuePairs));
						HttpResponse response = httpclient
							.execute(httppost);
						HttpEntity entity = response.getEntity();
						content = entity.getContent();
					} catch (Exception e) {
						check = 5;
						Log.e("network request " + content,
						      e.toString());
					}
					String line;
					StringBuilder sb = null;
					String result = "";

					try {
						BufferedReader reader = new BufferedReader(
							new InputStreamReader(content,
									  "iso-8859-1"), 8);
						sb = new StringBuilder();

						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (content != null) {
							content.close();
						}
					}

					try {
						JSONObject json_data = new JSONObject(result);
						// Expects {"pings":[{"sender":int,"handle":string},...]}, capped at
						// MAX_JSON_OBJECTS entries.
						JSONArray sent_pings = json_data.getJSONArray("pings");
						if (sent_pings == null) {
							Log.e("Ping Array is null: ",
							      sent_pings.toString());
						} else {
							int limit = Math.min(MAX_JSON_OBJECTS, sent_pings.length());
							pingsA = new String[limit][2];
							for (int i = 0; i < limit; i++) {
								JSONObject lista = sent_pings
									.getJSONObject(i);
								Integer x = lista.getInt("sender");
								pingsA[i][0] = x.toString();
								pingsA[i][1] = lista.getString("handle");
							}
						}// not null
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON conversion " + result, e.toString());
					}
				}
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return pingsA;
		}// end do in background

		@Override
		protected void onPostExecute(String[][] members) {
			Integer count = 0;
			try {
				// A null result throws on .length and falls to the catch, which adds the header
				// and a different toast.
				count = members.length;
				if (count > 0) {
					list2.add("HANDLES THAT PINGED -> [ " + txt_handle.concat(" ]"));
					for (Integer i = 0; i < count; i++) {
						list2.add(members[i][0] + " - " + members[i][1]);
					}
				} else {
					String nomember = "Ooops no members found. Sign back in?.";
					Toast.makeText(getApplicationContext(), nomember,
						       Toast.LENGTH_SHORT).show();
				}
			} catch (NullPointerException e) {
				list2.add("HANDLES THAT PINGED -> [ " + txt_handle.concat(" ]"));
				String nomember = "Ooops no members found. Check connection or sign back in?.";
				Toast.makeText(getApplicationContext(), nomember,
					       Toast.LENGTH_SHORT).show();
			}
			((ArrayAdapter<?>) ((ListView) findViewById(R.id.list2)).getAdapter()).notifyDataSetChanged();
			// Runs on every path, resetting the shared status to 0 after the pings list is shown.
			check = 0;
		}
	}// listOfPings

	/**
	 * Returns its argument unchanged.
	 */
	private String getPingHandle(String item) {
		return item;
	}

	// delete sent pings
	public class deletePings extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotedel2);
				urlConnection = (HttpURLConnection) url
					.openConnection();
				if (!url.getHost().equals(
					urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("User",
										  user_handle));
					InputStream content = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotedel2);
						httppost.setEntity(new UrlEncodedFormEntity(
									       nameValuePairs));
						HttpResponse response = httpclient
							.execute(httppost);
						HttpEntity entity = response.getEntity();
						content = entity.getContent();
					} catch (Exception e) {
						check = 5;
						Log.e("network request " + content,
						      e.toString());
					}
					String line;
					StringBuilder sb = null;
					String result = "";
					try {
						BufferedReader reader = new BufferedReader(
							new InputStreamReader(content,
									  "iso-8859-1"), 8);
						sb = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
						Log.e("converting string " + result, e.toString());
					} finally {
						if (content != null) {
							content.close();
						}
					}
					try {
						JSONObject json_dat = new JSONObject(result);
						check = json_dat.getInt("Flag");
					} catch (JSONException e) {
						check = 5;
						Log.e("JSON parse " + result, e.toString());
					}
				}
			} catch (IOException e) {
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return (check);
		}

		@Override
		protected void onPostExecute(Integer i) {
			// Reuses the delete-member messages: 3 and 5 show the same toasts as delHandle, and
			// any nonzero code ends in "Try again."
			switch (i) {
			case 0:
				check = 0;
				break;
			case 3:
				check = 3;
				Toast.makeText(getBaseContext(),
					       "Oops. Handle is not in your clique.",
					       Toast.LENGTH_SHORT).show();
				break;
			case 5:
				check = 5;
				Toast.makeText(getBaseContext(),
					       "Ooops. Handle might not exist. Try again.",
					       Toast.LENGTH_SHORT).show();
			}
			reset(check);
		}
	}//deletePings

	/**
	 * Pings the typed handle, or just contacts the server when the field is empty. The screen
	 * stays open afterwards instead of restarting.
	 */
	public class hitHandle extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			member_handle = handleTxt.getText().toString();
			// An empty field is still posted as an empty "Member" value; the toast only tells the
			// user which case applies.
			if (member_handle.isEmpty()) {
				Toast.makeText(getApplicationContext(),
					       "Pinging server for data", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
					       "Pinging member: " + member_handle, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(remotehit);
				urlConnection = (HttpURLConnection) url
					.openConnection();
				InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
				if (!url.getHost().equals(
					    urlConnection.getURL().getHost())) {
					check = 5;
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("User",
										  user_handle));
					nameValuePairs.add(new BasicNameValuePair("Member",
										  member_handle));
					InputStream content = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(remotehit);
						httppost.setEntity(new UrlEncodedFormEntity(
									       nameValuePairs));
						HttpResponse response = httpclient
							.execute(httppost);
						HttpEntity entity = response.getEntity();
						content = entity.getContent();
					} catch (Exception e) {
						check = 5;
					}
					String line;
					StringBuilder sb = null;
					String result = "";
					try {
						BufferedReader reader = new BufferedReader(
							new InputStreamReader(content,
									  "iso-8859-1"), 8);
						sb = new StringBuilder();

						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();
					} catch (Exception e) {
						check = 5;
					} finally {
						if (content != null) {
							content.close();
						}
					}
					try {
						JSONObject json_dat = new JSONObject(result);
						check = json_dat.getInt("Flag");
					} catch (JSONException e) {
						check = 5;
						Log.e(" JSON parse " + result, e.toString());
					}
				}
			} catch (IOException e) {
				// Unlike the other tasks, a connection IOException here also sets 5, so the ping
				// reports failure through onPostExecute.
				check = 5;
				Log.e("network signon " + e.toString(), e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return (check);
		}

		@Override
		protected void onPostExecute(Integer i) {
			// 2 asks for a known handle, and 5 shows "Pinging server for data." Other codes show
			// nothing here; reset2 then clears the field and toasts only on 0.
			switch (i) {
			case 0:
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
					       "Enter a known handle.",
					       Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(),
					       "Pinging server for data.", Toast.LENGTH_SHORT).show();
			}
			reset2(i);
		}
	}//hitHandle

	/**
	 * The "Yes" button of the clear-pings dialog. It announces the clear and starts deletePings,
	 * which needs no row data.
	 */
	private final class removePingListener implements
		DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			String msg = "Clearing pings...";
			Toast.makeText(getApplicationContext(), msg,
				       Toast.LENGTH_SHORT).show();
			new deletePings().execute();
		}
	}

	/**
	 * The "No" button. It toasts and cancels the dialog, with no request sent.
	 */
	private final class doNothingListener implements
		DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			String msg = "Nothing done.";
			Toast.makeText(getApplicationContext(), msg,
				       Toast.LENGTH_SHORT).show();
			dialog.cancel();
		}
	}

	// Permissions granted
	@Override
	public void onPermissionsGranted(final int requestCode) {
		Toast.makeText(this, "Permissions granted.", Toast.LENGTH_LONG).show();
	}

	/**
	 * These lifecycle overrides only call super; all loading happens in onCreate and in the
	 * restarts triggered by reset.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}//END
