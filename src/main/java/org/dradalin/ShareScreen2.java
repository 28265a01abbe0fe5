/*
 * Shows the signed-in user's clique members and the handles that pinged them, and lets the user
 * add, delete or ping a member handle typed into a text field. onCreate reads the user id and name
 * from shared preferences, starts one background task for each list and wires every button. Each
 * task posts form fields to a server endpoint with the Apache HTTP client and parses a JSON reply.
 * The list tasks append rows to the ArrayLists behind the two adapters and notify them on the UI
 * thread. The add, delete and clear-pings tasks read an integer Flag and pass it through the
 * static check field to reset, which shows a toast and relaunches the activity so both lists
 * reload; pinging calls reset2 instead, which only clears the text field.
 */
package org.dradalin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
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
 * Permission requests go through requestAppPermissions and the onPermissionsGranted callback of
 * RuntimePermissionActivity; on this screen only the chat button uses them.
 */
public class ShareScreen2 extends RuntimePermissionActivity   {


	/**
	 * Request code passed along with the permission request made by the chat button.
	 */
	private static final int REQUEST_PERMISSIONS = 20;

	/**
	 * Kept so the view, world and refresh buttons can cancel a pending ping load before the
	 * activity finishes.
	 */
	private AsyncTask pingsTask;

	/**
	 * Kept for the same reason as pingsTask, for the crew list load.
	 */
	private AsyncTask crewTask;

	/**
	 * Each endpoint receives a form-encoded POST; add, delete, ping and clear-pings answer with a
	 * JSON object holding Flag, and the two list endpoints answer with a JSON array.
	 */
	private String remoteadd = "http://clique-server.example/addmember3.php";
	private String remotedel = "http://clique-server.example/delmember3.php";
	private String remotedel2 = "http://clique-server.example/delpings.php";
	private String remotehit = "http://clique-server.example/pingmember.php";
	private String remotelist = "http://clique-server.example/listcrew.php";
	private String remotelist2 = "http://clique-server.example/listpings.php";
	/**
	 * Copied from handleTxt on the UI thread in each task's onPreExecute, because doInBackground
	 * runs on a worker thread and must not read views.
	 */
	private String member_handle = "" ;
	private SharedPreferences sharedPrefs;
	public String user_handle;
	/**
	 * int_handle starts from WarLogon's static value when the activity object is built, and
	 * onCreate replaces it with the id from preferences.
	 */
	private Integer limit, int_handle = WarLogon.handleId;
	/**
	 * Static, so it is shared by every task and every instance of this activity. Judging by the
	 * toasts, it holds the last status code: 0 success, 1 already in clique, 2 unknown handle, 3
	 * not in clique, and 5 for a redirect, network or parse failure.
	 */
	private static Integer check = 0;

	private String txt_handle = WarLogon.handleTxt;
	/**
	 * Rows backing the crew adapter (list) and the ping adapter (list2); the tasks append to these
	 * same objects, so calling notifyDataSetChanged on the adapter shows the new rows.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> list2 = new ArrayList<String>();
	private ProgressDialog progDiag = null;

	private EditText handleTxt;

	/**
	 * Caps how many rows are copied from each JSON array; for example, a reply with 150 members
	 * yields 100 rows.
	 */
	private static final int MAX_JSON_OBJECTS = 100;


//Screen created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		


		setContentView(R.layout.share3);

		// UserId is stored as a string; parseInt throws on a null or non-numeric value, and the
		// catch below handles it.
		sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
		try{
			int_handle = Integer.parseInt(sharedPrefs.getString("UserId", null));
			user_handle = int_handle.toString();
			txt_handle = sharedPrefs.getString("UserName", null);
			
		} catch (Exception e) {
			 // finish only schedules the close and onCreate keeps running; user_handle is still
			 // null at this point, so the handle check below also shows its toast and opens
			 // SplashScreen.
			 finish();
		}
		
		
		final TextView screen = (TextView) findViewById(R.id.scrntext); // marquee text
		screen.setSelected(true);  // selected so the marquee scrolls
		
		handleTxt = (EditText) findViewById(R.id.handle); // name entered for crew member

		ImageButton addMember = (ImageButton) findViewById(R.id.add); // Add button
		ImageButton delMember = (ImageButton) findViewById(R.id.del); // Delete button
		ImageButton hitMember = (ImageButton) findViewById(R.id.hit);
		ImageButton getList = (ImageButton) findViewById(R.id.send); // Send button
		final ImageButton getImages = (ImageButton) findViewById(R.id.getimages); // View button
		ImageButton refreshList = (ImageButton) findViewById(R.id.refresh); // refresh button
		ImageButton goBack = (ImageButton) findViewById(R.id.goback); // Back button
		ImageButton chat= (ImageButton) findViewById(R.id.chat); // chat button
		ImageButton worldwide= (ImageButton) findViewById(R.id.getworld); // World button

		//For button blink

		final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
		animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

		hitMember.startAnimation(animation);

		final ListView listView = (ListView) findViewById(R.id.list);// Start with crew list up top.
		final ListView listView2 = (ListView) findViewById(R.id.list2);


		
		// "0" means no id, null means UserId could not be read, and empty is guarded too; calling
		// equals on a literal with a null argument just returns false, so the order of the tests
		// does not matter.
		if ("0".equals(user_handle) || user_handle == null || "".equals(user_handle)) {
			Toast.makeText(getApplicationContext(), "Error with user handle. Go back, sign on and wait for confirmation", Toast.LENGTH_SHORT).show();
            finish();
            startActivity(new Intent (ShareScreen2.this, SplashScreen.class));
		} else {

		 // execute uses AsyncTask's serial executor, while pings go to the thread pool so both
		 // requests run at once and the ping load does not wait behind the crew load.
		 crewTask = new listCrew().execute(); 
		 pingsTask = new listPings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		
		 // The adapter wraps list itself, so rows appear when listCrew's onPostExecute appends to
		 // it and notifies; getView only forces black text on each row.
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		            android.R.layout.simple_list_item_1, list) {

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // Get the current item from ListView
	            View view = super.getView(position,convertView,parent);
	            
	            	//Set Item View Text Color
	            	TextView tv = (TextView) view.findViewById(android.R.id.text1);
	            	tv.setTextColor(Color.BLACK);

	            // Return the view
	            return view;
	        }
	    };

				// list is still empty here, because the tasks' onPostExecute runs on the main
				// thread only after onCreate returns.
				listView.setAdapter(adapter); // activate list array
				adapter.notifyDataSetChanged();
				listView.refreshDrawableState();
				
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				    	
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			        	
					    		// Tapping a crew row opens a share chooser for a chat message; a
					    		// row reading "12 - bob" gives the subject "Hi 12 - bob - Let's
					    		// chat.". The header row at position 0 can be tapped too, and its
					    		// text goes into the subject the same way.
					    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					    		emailIntent.setAction(android.content.Intent.ACTION_SEND);
					    		String subject = "Hi " + list.get(position) + " - Let's chat.";    
								emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					    		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " - " + txt_handle );
					    		emailIntent.setType("text/plain");
					    		startActivity(Intent.createChooser(emailIntent, "Contact with :")); 
									
							
			         }
			    });

	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
						            android.R.layout.simple_list_item_1, list2) {

			        @Override
			        public View getView(int position, View convertView, ViewGroup parent) {
			            // Get the current item from ListView
			            View view = super.getView(position,convertView,parent);

			            	//Set Item View Text Color
			            	TextView tv = (TextView) view.findViewById(android.R.id.text1);
			            	tv.setTextColor(Color.BLACK);

			            // Return the view
			            return view;
			        }
			    };

					listView2.setAdapter(adapter2); // activate list array
					adapter2.notifyDataSetChanged();
					listView2.refreshDrawableState();
					
					
					listView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				    	
				        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				    	    // Any ping row, the header included, opens a confirm dialog; Yes runs
				    	    // deletePings, which sends only the user id, so every ping of this
				    	    // user is cleared rather than only the tapped one.
				    	    AlertDialog.Builder builder = new AlertDialog.Builder(ShareScreen2.this);
				    	     
				    	    builder.setTitle("Clear all pings");
				    	    builder.setIcon(R.drawable.icon_map);
				    	    builder.setMessage("Continue?");
				    	    builder.setCancelable(true);
				    	    getPingHandle(list2.get(position));
				    	    builder.setPositiveButton("Yes", new removePingListener());
				    	    builder.setNegativeButton("No", new doNothingListener());
				    	    builder.show();
								
				         }
				    });			
					
		}
		
				// Invite button: shares the user's handle and a store link through an email-type
				// intent.
				getList.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
							
			    			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			
			    			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Join my W.A.R. party at " + txt_handle);
			    			emailIntent.putExtra(Intent.EXTRA_TEXT, "Download Android app from Google Play: https://play.google.com/store/apps/details?id=org.dradalin. My clique handle is: " + txt_handle + ". Add me to your clique." );
			    			emailIntent.setType("message/rfc822");
			    			
			    			// The chooser still starts from this activity's context after finish,
			    			// and this screen is no longer on the back stack when the user
			    			// returns.
			    			finish();
			    			
			            	startActivity(Intent.createChooser(emailIntent, "Send with :")); 
								}
						});
				
				chat.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						// checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
						// (-1), so the sum is 0 only when all five permissions are granted; for
						// example, two denied permissions give -2 and trigger the request.
						if ((ContextCompat.checkSelfPermission(ShareScreen2.this,
								Manifest.permission.ACCESS_COARSE_LOCATION)
								+ (ContextCompat.checkSelfPermission(ShareScreen2.this,
										Manifest.permission.ACCESS_WIFI_STATE))) + (ContextCompat.checkSelfPermission(ShareScreen2.this,
												Manifest.permission.ACCESS_NETWORK_STATE))
								+ (ContextCompat.checkSelfPermission(ShareScreen2.this,
										Manifest.permission.CHANGE_NETWORK_STATE))
								+ (ContextCompat.checkSelfPermission(ShareScreen2.this, Manifest.permission.CHANGE_WIFI_STATE)) != PackageManager.PERMISSION_GRANTED) {
							// onPermissionsGranted below only shows a toast, so after granting the
							// user taps chat again to reach ChatActivity.
							requestAppPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
									Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE
							}, R.string.loc_permission, REQUEST_PERMISSIONS);
						} else {
							startActivity(new Intent (ShareScreen2.this, ChatActivity.class));
							finish();
						}
					}
				});
				
				// Calling AsyncTask
				
				addMember.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// isNetworkAvailable only tells whether some network is active; a server
						// that cannot be reached still ends up as code 5 inside the task.
						if (!isNetworkAvailable()) {
							Toast.makeText( ShareScreen2.this.getBaseContext(),"1. Darn, no internet connection, please use your settings or browser to connect first.",
									Toast.LENGTH_SHORT).show();
						} else {
							// A new task instance is created on each tap, because an AsyncTask can
							// be executed only once.
							new addHandle().execute();
							
						}
					}
				});
				
			    delMember.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	if (!isNetworkAvailable()) {
							Toast.makeText( ShareScreen2.this.getBaseContext(),"1. Darn, no internet connection, please use your settings or browser to connect first.",
									Toast.LENGTH_SHORT).show();
						} else {
							new delHandle().execute();
						}	
			        }
			    });

			    hitMember.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	if (!isNetworkAvailable()) {
							Toast.makeText( ShareScreen2.this.getBaseContext(),"1. Darn, no internet connection, please use your settings or browser to connect first.",
									Toast.LENGTH_SHORT).show();
						} else {
							new hitHandle().execute();
						}
			        }
			    });
				

			    getImages.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	// cancel(true) also interrupts the worker; a cancelled task gets
			        	// onCancelled instead of onPostExecute, so the adapters of the finishing
			        	// activity are not touched.
			        	pingsTask.cancel(true);
		        	    crewTask.cancel(true);
			            finish();

						Intent showI = new Intent(ShareScreen2.this, ListImages4.class);
			            startActivity(showI);
			        }
			    });
			    
			    worldwide.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	pingsTask.cancel(true);
		        	    crewTask.cancel(true);
			            finish();

						Intent showI = new Intent(ShareScreen2.this, WorldWebView.class);
			            startActivity(showI);
			        }
			    });

			    goBack.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			            finish();
						// Opens a new MainScreen after this screen has been finished.
						Intent showI = new Intent(ShareScreen2.this, MainScreen.class);
			            startActivity(showI);
			        }
			    });
			    
			    refreshList.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
						// Relaunching with this activity's own intent runs onCreate again, which
						// reloads both lists from the server; reset uses the same approach.
						Intent cal = getIntent();
						pingsTask.cancel(true);
						crewTask.cancel(true);
						finish();
						startActivity(cal); 
			        }
			    });
			    
			    
			    
			}


					//network available
	private boolean isNetworkAvailable() {
		// Returns true whenever getActiveNetworkInfo gives any object, without checking whether
		// that network reports itself connected.
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo neti = cManager.getActiveNetworkInfo();
		if (neti == null) {
			return false; 
		}
		return true;
	}
	
	
	/**
	 * Returns its argument unchanged.
	 */
	private String getPingHandle(String sListElement) {
		
		return sListElement;
	}

	/**
	 * Yes button of the clear-pings dialog; it starts deletePings, whose onPostExecute restarts
	 * the screen through reset.
	 */
	private final class removePingListener implements DialogInterface.OnClickListener {
	    
		public void onClick(DialogInterface dialog, int which) {
	        Toast.makeText(getApplicationContext(), "Clearing pings...", Toast.LENGTH_SHORT).show();

	        new deletePings().execute();
	    }
	}
	
	/**
	 * No button: shows a toast and dismisses the dialog, leaving the pings as they are.
	 */
	private final class doNothingListener implements DialogInterface.OnClickListener {
	    
		public void onClick(DialogInterface dialog, int which) {
	        Toast.makeText(getApplicationContext(), "Nothing done.", Toast.LENGTH_SHORT).show();
	        dialog.cancel();
	    }
	}
	
	/**
	 * Used after add, delete and clear pings. Any code other than 0 shows "Try again." after
	 * whatever toast the task already showed; for example, Flag 2 from add shows the "does not
	 * exist" toast and then "Try again.". The activity is then relaunched so both lists match the
	 * server.
	 */
	private void reset(int a){
		
		handleTxt.setText("");
		String sMsg;
		
		switch(a) {
        case 0 : sMsg = "Done"; break;
         default:  sMsg = "Try again.";
        }
		
		
	Toast.makeText(getApplicationContext(), sMsg , Toast.LENGTH_SHORT).show();
			
		
	finish();
	startActivity(getIntent());
		
		
	}
	
	/**
	 * Used after a ping; it does not relaunch, so the lists stay as they are, and only code 0 gets
	 * a toast.
	 */
	private void reset2(int a){
		
		handleTxt.setText("");
		if (a == 0) {
			String sMsg = "Ready for input";
			Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
		}
		
	}
				
			
			// AsyncTask Add Handle to crew
	
	public class addHandle extends AsyncTask<Void, Void, Integer> {

		/**
		 * onPreExecute runs on the UI thread before doInBackground, which is why the handle is
		 * captured here.
		 */
		@Override
		protected void onPreExecute() {
			
			member_handle = handleTxt.getText().toString();

		}
	
		@Override
		protected Integer doInBackground(Void... arg0) {
			// is stays null if the POST fails. Building the reader then throws, the generic catch
			// sets 5, result stays "" and the JSON parse fails as well, so a failed request ends
			// with check 5.
			InputStream is = null;	

			HttpURLConnection urlConnection = null;
		    URL contactUrl;
			try {
	        	
	        	// The HttpURLConnection is used only for the host comparison; the request itself
	        	// is sent below through DefaultHttpClient.
	        	contactUrl = new URL(remoteadd);
	        	urlConnection = (HttpURLConnection) contactUrl.openConnection();	
	        
	        	//Check if server exists - redirection problem
	        	if (!contactUrl.getHost().equals(urlConnection.getURL().getHost()))
              {
            	  check = 5;
            	  
              } else {
	   
	            String result = "";
	            
	            	//http post
				
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// User is the signed-in id and Member is the typed handle.
				nameValuePairs.add(new BasicNameValuePair("User",user_handle));
				nameValuePairs.add(new BasicNameValuePair("Member", member_handle));
						
							
	            try{
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(remoteadd);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
						
				}catch(Exception ex){
					check = 5;
		            Log.e("network request " + nameValuePairs.toString(), ex.toString());  
				}

				try{
					// Decodes the body as ISO-8859-1 through an 8-character buffer and appends a
					// newline to each line; the trailing whitespace does not affect JSONObject
					// parsing.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					result = sb.toString();
					
				}catch(Exception e){
					check = 5;
					Log.e("converting string " + result, e.toString());  
				}
				finally {
					// If close throws IOException, the Flag parse is skipped and control goes to
					// the outer catch, so check keeps the value it already had.
					if (is != null) is.close();
					}
				
				try{
					JSONObject jObject = new JSONObject(result);
					
					// getInt throws JSONException when Flag is missing or not numeric, which the
					// catch turns into 5.
					check = jObject.getInt("Flag");

				} catch(JSONException je){
					check = 5;
					Log.e("JSON parse " + result, je.toString());  
					}
	         }

	        }
			catch (IOException e) {
	         Log.e("network signon " + e.toString(), e.toString());
	     	} 
			finally { if (urlConnection != null) urlConnection.disconnect();}
			
			// Returns the static field, not a local, so the caller gets whatever value check last
			// held.
			return check;
		}

		protected void onPostExecute(Integer result) {
			// Codes 0, 1 and 2 write back the same value; any other code, such as 5, shows no
			// toast here and reset then shows "Try again.".
			switch(result.intValue()){
				case 0 : check = 0;
						break;
				case 1: check = 1;
				Toast.makeText(getBaseContext(), "The handle is already in your clique.", Toast.LENGTH_LONG).show();
				break;
				case 2: check = 2;
				Toast.makeText(getBaseContext(), "Ooops.The handle does not exist. Try another.", Toast.LENGTH_LONG).show();
				break;
			}
			
			reset(check);
		}

	}
	
	// AsyncTask Delete Handle 
	
			public class delHandle extends AsyncTask<Void, Void, Integer> {
	
				/**
				 * Same flow as addHandle, but posts User and Member to the delete endpoint.
				 */
				@Override
				protected void onPreExecute() {
				
					
					member_handle = handleTxt.getText().toString();

				}
			
				@Override
				protected Integer doInBackground(Void... arg0) {
					InputStream is = null;	

					HttpURLConnection urlConnection = null;
				    URL contactUrl;
					try {
			        	
			        	contactUrl = new URL(remotedel);
			        	urlConnection = (HttpURLConnection) contactUrl.openConnection();	
			        
			        	//Check if server exists - redirection problem
			        	if (!contactUrl.getHost().equals(urlConnection.getURL().getHost()))
			              {
			            	  check = 5;
			            	  
			              } else {
				   
				            String result = "";
				            
				            	//http post
							
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("User",user_handle));
							nameValuePairs.add(new BasicNameValuePair("Member",member_handle));
									
										
				            try{
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(remotedel);
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
								HttpResponse response = httpclient.execute(httppost);
								HttpEntity entity = response.getEntity();
								is = entity.getContent();
									
							}catch(Exception ex){
								check = 5;
							}

							try{
								BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
								StringBuilder sb = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line + "\n");
								}
								result = sb.toString();
								// Logs the raw reply before it is parsed.
								Log.w("result string "+result,result);
								
							}catch(Exception e){
								check = 5;
								Log.e("converting string " + result, e.toString());  
							}
							finally {
								if (is != null) is.close();
								}
							
							try{
								JSONObject jObject = new JSONObject(result);
								
								check = jObject.getInt("Flag");

							} catch(JSONException je){
								check = 5;
								Log.e("JSON parse " + result, je.toString());  
								}
			            }

			        }
					catch (IOException e) {
			            Log.e("network signon " + e.toString(), e.toString());
			        } 
					finally { if (urlConnection != null) urlConnection.disconnect();}

					return check;
				}
		
				protected void onPostExecute(Integer result) {
					// Only 3 and 5 get a toast here; for example, Flag 3 shows "not in your
					// clique", then reset shows "Try again." and relaunches the screen.
					switch(result.intValue()){
					case 0 : check = 0;
							break;
					case 3: check = 3;
					Toast.makeText(getBaseContext(), "Oops. Handle is not in your clique.", Toast.LENGTH_SHORT).show();
					break;
				
					case 5: check = 5;
					Toast.makeText(getBaseContext(), "Ooops. Handle might not exist. Try again.", Toast.LENGTH_SHORT).show();
					break;
					
					}
			
					reset(check);
				}
	
			}
			
			/**
			 * Pings the typed member. An empty field still posts, with an empty Member value,
			 * which the onPreExecute toast describes as pinging the server for data.
			 */
			public class hitHandle extends AsyncTask<Void, Void, Integer>{

				@Override
				protected void onPreExecute() {
				
					
					member_handle = handleTxt.getText().toString();
					if (member_handle.isEmpty()) {
						Toast.makeText(getApplicationContext(), "Pinging server for data", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "Pinging member: " + member_handle, Toast.LENGTH_SHORT).show();
					}

				}
			
				@Override
				protected Integer doInBackground(Void... arg0) {
					InputStream is = null;	

					BufferedInputStream bis = null;
					HttpURLConnection urlConnection = null;
				    URL contactUrl;
					try {
			        	
			        	contactUrl = new URL(remotehit);
			        	urlConnection = (HttpURLConnection) contactUrl.openConnection();	
			        	// getInputStream sends a GET to the ping endpoint and follows redirects,
			        	// so getURL afterwards reports the final host; the POST below is a second,
			        	// separate request.
			        	bis = new BufferedInputStream(urlConnection.getInputStream());
			        
			        	//Check if server exists - redirection problem
			        	if (!contactUrl.getHost().equals(urlConnection.getURL().getHost()))
			              {
			            	  check = 5;
			            	  
			              } else {
				   
				            String result = "";
				            
				            	//http post
							
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("User",user_handle));
							nameValuePairs.add(new BasicNameValuePair("Member",member_handle));
									
										
				            try{
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(remotehit);
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
								HttpResponse response = httpclient.execute(httppost);
								HttpEntity entity = response.getEntity();
								is = entity.getContent();
									
							}catch(Exception ex){
								check = 5;
							}

							try{
								BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
								StringBuilder sb = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line + "\n");
								}
								result = sb.toString();
								
							}catch(Exception e){
								check = 5;
							}
							finally {
								if (is != null) is.close();
								}
							
							try{
								JSONObject jObject = new JSONObject(result);
								
								check = jObject.getInt("Flag");

							} catch(JSONException je){
								check = 5;
								Log.e(" JSON parse " + result, je.toString());  
								}
			            }

			        }
					catch (IOException e) {
			            // Unlike add and delete, an IOException here sets 5 explicitly.
			            check = 5;
			            Log.e("network signon " + e.toString(), e.toString());
			        } 
					finally { if (urlConnection != null) urlConnection.disconnect();}

					return check;
				}
		
				protected void onPostExecute(Integer result) {

					// The Integer is unboxed for the switch; codes other than 0, 2 and 5 (for
					// example 1) show nothing here, and reset2 adds no toast for them either.
					switch(result) {
					case 0 : break;
                     
                     case 2:
                     Toast.makeText(getApplicationContext(), "Enter a known handle.", Toast.LENGTH_SHORT).show();
                     break;
                     
                     case 5:
                     Toast.makeText(getApplicationContext(), "Pinging server for data.", Toast.LENGTH_SHORT).show();
                     break;
                    }
					
					// No relaunch follows a ping, so the lists refresh only through the refresh
					// button or a later reset.
					reset2(result);
				}
	
			}
			
					// AsyncTask List Crew
					
					public class listCrew
						extends AsyncTask<Void, Void, String [] []> {
					
			         
						/**
						 * Loads the clique members for the signed-in owner; there is nothing to
						 * prepare on the UI thread.
						 */
						@Override
						protected void onPreExecute() {}
				
						@Override
						protected String [] [] doInBackground(Void... arg0) {
				
							InputStream is = null;
							
							// Stays null unless parsing reaches the members array; onPostExecute
							// treats null as "no members".
							String [] [] m_array = null;
		
							
							BufferedInputStream bis = null;
							HttpURLConnection urlConnection = null;
							URL contactUrl;
							try {
			
								contactUrl = new URL(remotelist);
								urlConnection = (HttpURLConnection) contactUrl.openConnection();
								// As in hitHandle, this GET runs first so the host comparison sees
								// any redirect; the member list comes from the POST below.
								bis = new BufferedInputStream(
										urlConnection.getInputStream());
		
								if (!contactUrl.getHost().equals(
										urlConnection.getURL().getHost())) {
									check = 5;

								} else {
		
									String result = "";
		
									// http post
		
									ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									// The list endpoint expects the user id under the field name
									// owner.
									nameValuePairs.add(new BasicNameValuePair("owner", user_handle));
								
									try {
										HttpClient httpclient = new DefaultHttpClient();
										HttpPost httppost = new HttpPost(
												remotelist);
										httppost.setEntity(new UrlEncodedFormEntity(
												nameValuePairs));
										HttpResponse response = httpclient
												.execute(httppost);
										HttpEntity entity = response.getEntity();
										is = entity.getContent();
		
									} catch (Exception e) {
										
										check = 5;
										Log.e("network request " + nameValuePairs.toString() , e.toString());

									}
									
									try {

										BufferedReader reader = new BufferedReader(
												new InputStreamReader(is,"iso-8859-1"),8);
										StringBuilder sb = new StringBuilder();
										String line = null;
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
		
									try {
										JSONObject jObject = new JSONObject(result);
										
										// getJSONArray throws JSONException when members is
										// absent, which sets 5 and leaves m_array null.
										JSONArray s_jArray = jObject.getJSONArray("members");
										if (s_jArray != null)
										{
				
										// For example, 3 members give a 3×2 array and 250 members
										// give 100 rows.
										int limit = Math.min(MAX_JSON_OBJECTS, s_jArray.length());
				
										m_array = new String[limit][2];
				                        
										
										for (int j=0;j<limit;j++){				
										JSONObject s_jObject = s_jArray.getJSONObject(j);
				
										Integer h_value = s_jObject.getInt("idmembers");			
										// Column 0 holds the numeric member id as a string and
										// column 1 the handle; they are shown as "id - handle".
										m_array[j][0] = h_value.toString();
				
										String string_value = s_jObject.getString("handle");			
										m_array[j][1] = string_value;
										
										}
									} else { 
										
										Log.e("Crew Array is null: ", s_jArray.toString());
									}		
		
										
									} catch (JSONException je) {
										check = 5;
										Log.e("JSON conversion " + result, je.toString());  
									}
								}
		
							} catch (IOException e) {
								Log.e("network signon " + e.toString(), e.toString());
							} finally {
								if (urlConnection != null)
									urlConnection.disconnect();
							}
		
							return m_array;
		
						}
		
						protected void onPostExecute(String [] [] result) {
							
							String sMsg = "";
							try {
								try {
									// There are three outcomes. A null result throws
									// NullPointerException, and that catch adds only the header
									// and a sign-in toast. A zero-length array shows a toast with
									// no header row. Otherwise the header and one row per member
									// are added and check is set to 0.
									if(result.length > 0){
										
										int z = result.length;
										list.add("HANDLES IN -> [ " + txt_handle + " ] CLIQUE: ");
										for (int i=0;i< z;i++) {
											
											list.add(result[i][0] + " - " + result[i][1]);
										}
										check = 0;
									} else {
											sMsg = "Ooops no members found. Check connection or sign back in?";
											Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_LONG).show();
										}
				            } catch (NullPointerException npe) {
								list.add("HANDLES IN -> [ " + txt_handle + " ] CLIQUE: ");
								sMsg = "Ooops no members found. Sign back in?";
								Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
				            }
							} catch (Throwable t) {}
							((ArrayAdapter<?>) ((ListView) findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
							
						}
					}
					
					/**
					 * Base-class callback; this screen only shows a toast, so the user taps chat
					 * again to open ChatActivity.
					 */
					@Override
				    public void onPermissionsGranted(int requestCode) {
					
						Toast.makeText(this,"Permissions granted.",Toast.LENGTH_LONG).show();
					
						
					}
							
					// AsyncTask List Pings	
					
					public class listPings
					extends AsyncTask<Void, Void, String [] []> {
				
		         
					/**
					 * Loads the handles that pinged this user; it runs on the thread pool
					 * alongside listCrew.
					 */
					@Override
					protected void onPreExecute() {}
			
					@Override
					protected String [] [] doInBackground(Void... arg0) {
						
						InputStream is = null;
						String [] [] pArray = null;
						BufferedInputStream bis = null;
						HttpURLConnection urlConnection = null;
						URL contactUrl;
						try {
		
							// Same sequence as listCrew: a redirect-checking GET, a POST of owner,
							// then parsing of the pings array.
							contactUrl = new URL(remotelist2);
							urlConnection = (HttpURLConnection) contactUrl.openConnection();
							bis = new BufferedInputStream(
									urlConnection.getInputStream());
	
							if (!contactUrl.getHost().equals(
									urlConnection.getURL().getHost())) {
								check = 5;

							} else {
	
								String result = "";
	
								// http post
	
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("owner",
										user_handle));
							
	
								try {
									HttpClient httpclient = new DefaultHttpClient();
									HttpPost httppost = new HttpPost(remotelist2);
									httppost.setEntity(new UrlEncodedFormEntity(
											nameValuePairs));
									HttpResponse response = httpclient
											.execute(httppost);
									HttpEntity entity = response.getEntity();
									is = entity.getContent();
	
								} catch (Exception e) {
									
									check = 5;
									Log.e("network request " + nameValuePairs.toString() , e.toString());

								}
								
								try {

									BufferedReader reader = new BufferedReader(
											new InputStreamReader(is, "iso-8859-1"),
											8);
									StringBuilder sb = new StringBuilder();
									String line = null;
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
	
								try {
									JSONObject jObject = new JSONObject(result);
	
									JSONArray s_jArray = jObject.getJSONArray("pings");
									if (s_jArray != null)
									{
									
									int limit = Math.min(MAX_JSON_OBJECTS, s_jArray.length());
									
									pArray = new String[limit][2];
									
									for (int j=0;j<limit;j++){				
									JSONObject s_jObject = s_jArray.getJSONObject(j);
									
									Integer h_value = s_jObject.getInt("sender"); // handle the ping came from
									// Column 0 holds the sender's numeric id and column 1 the
									// handle, shown as "id - handle".
									pArray[j][0] = h_value.toString();
									
									String string_value = s_jObject.getString("handle");
									pArray[j][1] = string_value;
															
									}
							
								} else { 
							
							
									Log.e("Ping Array is null: ", s_jArray.toString());
								}	
	
									
								} catch (JSONException je) {
									check = 5;
									Log.e("JSON conversion " + result, je.toString());  
									}
							}
	
						} catch (IOException e) {
							Log.e("network signon " + e.toString(), e.toString());
						} finally {
							if (urlConnection != null)
								urlConnection.disconnect();
						}
	
						return pArray;
	
					}
	
					protected void onPostExecute(String [] [] result) {
						
						String sMsg = "";
						try {
							try {
								// Same three outcomes as the crew list: null gives the header plus
								// a toast, empty gives a toast only, and otherwise the header and
								// the rows are added.
								if(result.length > 0){
									
									int z = result.length;
									list2.add("HANDLES THAT PINGED -> [ " + txt_handle.concat(" ]"));
									for (int j=0;j< z;j++) {
										
										list2.add(result[j][0] + " - " + result[j][1]);
									}
								} else {
										sMsg = "Ooops no members found. Sign back in?.";
										Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
									}
			            } catch(NullPointerException npe){
			            	
			            	list2.add("HANDLES THAT PINGED -> [ " + txt_handle.concat(" ]"));
							sMsg = "Ooops no members found. Check connection or sign back in?.";
							Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT).show();
			            	
			            }
						} catch (Throwable t) {}
						((ArrayAdapter<?>) ((ListView) findViewById(R.id.list2)).getAdapter()).notifyDataSetChanged();
								
											
						// check is reset to 0 whichever branch ran above.
						check = 0;	
						
					}
					}
					
					// AsyncTask Delete Pings	
					
					public class deletePings
					extends AsyncTask<Void, Void, Integer> {
				
		         
					/**
					 * Clears all pings of the signed-in user; it is started only from the confirm
					 * dialog's Yes button.
					 */
					@Override
					protected void onPreExecute() {}
			
					@Override
					protected Integer doInBackground(Void... arg0) {
		
						InputStream is = null;
						HttpURLConnection urlConnection = null;
						URL contactUrl;
						try {
		
							contactUrl = new URL(remotedel2);
							urlConnection = (HttpURLConnection) contactUrl.openConnection();
	
							if (!contactUrl.getHost().equals(
									urlConnection.getURL().getHost())) {
								check = 5;

							} else {
	
								String result = "";
	
								// http post
	
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								// Only User is sent, so the server request is not tied to the
								// tapped row.
								nameValuePairs.add(new BasicNameValuePair("User",
										user_handle));
							
	
								try {
									HttpClient httpclient = new DefaultHttpClient();
									HttpPost httppost = new HttpPost(remotedel2);
									httppost.setEntity(new UrlEncodedFormEntity(
											nameValuePairs));
									HttpResponse response = httpclient
											.execute(httppost);
									HttpEntity entity = response.getEntity();
									is = entity.getContent();
	
								} catch (Exception e) {
									check = 5;
									Log.e("network request " + nameValuePairs.toString() , e.toString());

								}
								
								try {

									BufferedReader reader = new BufferedReader(
											new InputStreamReader(is, "iso-8859-1"),
											8);
									StringBuilder sb = new StringBuilder();
									String line = null;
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
	
								try {
									JSONObject jObject = new JSONObject(result);
									
									check = jObject.getInt("Flag");
										
	
								} catch (JSONException je) {
									check = 5;
									Log.e("JSON parse " + result, je.toString());  
									}
							}
	
						} catch (IOException e) {
							Log.e("network signon " + e.toString(), e.toString());
						} finally {
							if (urlConnection != null)
								urlConnection.disconnect();
						}
	
						return check;
	
					}
	
					protected void onPostExecute(Integer result) {
						
						switch(result.intValue()){
						// Same code mapping as delHandle: 3 and 5 get a toast, then reset shows
						// its message.
						case 0 : check = 0;
								break;
						case 3: check = 3;
						Toast.makeText(getBaseContext(), "Oops. Handle is not in your clique.", Toast.LENGTH_SHORT).show();
						break;
					
						case 5: check = 5;
						Toast.makeText(getBaseContext(), "Ooops. Handle might not exist. Try again.", Toast.LENGTH_SHORT).show();
						break;
						
						}
						
						// The relaunch reloads the ping list so the cleared state shows.
						reset(check);
	
						
					}
					}

	
				
			
	/**
	 * The lifecycle overrides only delegate to the superclass.
	 */
	public void onStart(){
		super.onStart();
		
	}
	public void onStop(){
		super.onStop();
		
	
	}
	public void onPause(){
		super.onPause();
	
	}
	public void onResume(){
		super.onResume();
	
		}

		

}
