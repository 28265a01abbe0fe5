/*
 * Runs the animated splash screen and is the app's entry point to its main screens. While the
 * animations start, showNews fetches a one-line message from remotenews in the background and puts
 * it in the scrolling msgfromme text. On the first onCreate in a process, getCurrGPS tries to get
 * a GPS position and, once it has one, initialHTTPCall posts it to remotehost as an automatic
 * geotag. Each of the three buttons first checks the runtime permissions and asks for them if any
 * are missing; otherwise it opens the tutorial, the logon screen or the MixView camera screen.
 */
package org.dradalin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends RuntimePermissionActivity {

	private double curr_lat;
	private double curr_lng;
	LocationManager mlocManager1, mlocManager2;
	LocationListener mlocListener;
	Location loc;
	private String str_lat,str_lng;
	/**
	 * Receives the auto-geotag form post from initialHTTPCall; remotenews is expected to return a
	 * JSON object with a string field "cryout".
	 */
	private String remotehost= "http://tagserver.example/tagupsplash2.php";
	private String remotenews= "http://tagserver.example/warcry.php";
	private ProgressDialog progDiag;
	/**
	 * Set to 5 whenever the news fetch is redirected to another host or its reply cannot be read
	 * or parsed.
	 */
	private static Integer check=0;
	private Bitmap waypoint = null;
	private  String encodedStr;
    private static final int REQUEST_PERMISSIONS = 20;
	private RequestParams rparams = new RequestParams();
	/**
	 * Each entry goes to one TextSwitcher by index, so entries 0 to 2 must exist.
	 */
	final String[] wordsToShow = { "idespread ", "ugmented ",
			"eality "};
	int wordCount = wordsToShow.length;
	int currIndex = -1;
	private ImageButton endwar,browse;
	private TextSwitcher ts1,ts2,ts3;
	private TextView msgfromme;
	private String warnews = "";
	/**
	 * Static, so it lasts across re-creations of this activity in the same process. It is cleared
	 * only when getCurrGPS returns normally, so if that call throws, the next onCreate tries
	 * again.
	 */
	public static Boolean firsttime=true;
	
	public void onCreate(Bundle savedInstanceState){
		// Installing secondary dex files before super.onCreate lets later class loading reach code
		// outside the primary dex.
		MultiDex.install(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashlayout);
		TextView myTextSlider = (TextView) findViewById(R.id.myScroll);
		msgfromme = (TextView) findViewById(R.id.msgfromme);
		// A marquee TextView scrolls only while it is selected, so both text views are selected
		// here.
		myTextSlider.setSelected(true);
		msgfromme.setSelected(true);
		
		str_lat=null;
		str_lng=null;

		// Exceptions from the GPS setup are swallowed so that the splash screen still appears.
		if(firsttime){
			try{
				getCurrGPS();
				firsttime=false;
			}catch(Exception e){
			
			}
		}

        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), android.R.anim.slide_in_left);
        Animation anim1 = AnimationUtils.loadAnimation(
                getApplicationContext(), android.R.anim.fade_in);

        // The switchers slide in over 3 s, and the static words fade in more slowly over 4 s.
        anim.setDuration(3000);
        anim1.setDuration(4000);
        
        // Alpha goes from 1 to 0 in 500 ms, and REVERSE brings it back to 1, so one visible blink
        // takes 1 s and repeats forever.
        Animation blinkstart = new AlphaAnimation(1.0f, 0.0f);
        blinkstart.setDuration(500); // duration - half a second
        blinkstart.setInterpolator(new LinearInterpolator()); // do not alter
                                                              // animation rate
        blinkstart.setRepeatCount(Animation.INFINITE); // Repeat animation
                                                       // infinitely
        blinkstart.setRepeatMode(Animation.REVERSE);
        Animation blinkend = new AlphaAnimation(1.0f, 0.0f);
        blinkend.setDuration(500); // duration - half a second
        blinkend.setInterpolator(new LinearInterpolator()); // do not alter
                                                            // animation rate
        blinkend.setRepeatCount(Animation.INFINITE); // Repeat animation
                                                     // infinitely
        blinkend.setRepeatMode(Animation.REVERSE);
        
        TextView widespread1 = (TextView) findViewById(R.id.w1);
        TextView augmented1 = (TextView) findViewById(R.id.a1);
        TextView reality1 = (TextView) findViewById(R.id.r1);
        // One Animation instance is shared by all three views, so they fade in together.
        widespread1.setAnimation(anim1);
        augmented1.setAnimation(anim1);
        reality1.setAnimation(anim1);
        ts1 = (TextSwitcher) findViewById(R.id.widespread2);
		ts2 = (TextSwitcher) findViewById(R.id.augmented2);
		ts3 = (TextSwitcher) findViewById(R.id.reality2);
		

		
		// A TextSwitcher needs its factory set before setText, because setText writes into a view
		// the factory created. The three factories below give the three switchers the same style.
		ts1.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// create new textView and set the properties like color, size
				// etc
				TextView myText = new TextView(SplashScreen.this);
				myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				myText.setTextSize(28);
				myText.setTextColor(Color.WHITE);
				return myText;
			}
		});

		ts2.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// create new textView and set the properties like color, size
				// etc
				TextView myText = new TextView(SplashScreen.this);
				myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				myText.setTextSize(28);
				myText.setTextColor(Color.WHITE);
				return myText;
			}
		});

		ts3.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// create new textView and set the properties like color, size
				// etc
				TextView myText = new TextView(SplashScreen.this);
				myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				myText.setTextSize(28);
				myText.setTextColor(Color.WHITE);
				return myText;
			}
		});
		
        
        // Switcher i shows wordsToShow[i], and all three run the same slide-in animation.
        ts1.setText(wordsToShow[0]);
		ts1.startAnimation(anim);

		ts2.setText(wordsToShow[1]);
		ts2.startAnimation(anim);

		ts3.setText(wordsToShow[2]);
		ts3.startAnimation(anim);
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rising);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.rising1);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.rising2);


        ImageView img = (ImageView) findViewById(R.id.animatedFrame);
        ImageView img1 = (ImageView) findViewById(R.id.animatedFrame1);
        ImageView img2 = (ImageView) findViewById(R.id.animatedFrame2);


        img.startAnimation(animation);
        img1.startAnimation(animation1);
        img2.startAnimation(animation2);
        
        
        // Must run after msgfromme is assigned, because onPreExecute writes to it at once on this
        // thread.
        new showNews().execute();
		endwar = (ImageButton) findViewById(R.id.end);
		endwar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkSelfPermission returns 0 when a permission is granted and -1 when it is
				// denied, so the sum is non-zero if any check fails; for example, camera denied
				// alone gives -1.
				if (ContextCompat.checkSelfPermission(SplashScreen.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.ACCESS_FINE_LOCATION) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.CAMERA) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.CHANGE_WIFI_STATE) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					// This branch only asks for the permissions. The user has to tap again after
					// granting them before the tutorial opens.
					SplashScreen.super.requestAppPermissions(new
							String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string
							.loc_permission, REQUEST_PERMISSIONS);
				} else {
					final Intent form = new Intent(SplashScreen.this,
							TutorialWebView.class);
					// Unlike the other two buttons, this one does not finish the splash, so Back
					// returns here from the tutorial.
					startActivityForResult(form, 1);
					
					
				}
			}
		});
		
		ImageButton start = (ImageButton) findViewById(R.id.start);
		start.startAnimation(blinkstart);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same check as the tutorial button, plus READ_EXTERNAL_STORAGE, which is also
				// requested below.
				if (ContextCompat.checkSelfPermission(SplashScreen.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.ACCESS_FINE_LOCATION) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.CAMERA) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.CHANGE_WIFI_STATE) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					SplashScreen.super.requestAppPermissions(new
							String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE
					}, R.string
							.loc_permission, REQUEST_PERMISSIONS);
				} else {
					startActivity(new Intent(SplashScreen.this,
							WarLogon.class));
					// Finishing removes the splash from the back stack, so Back from the logon
					// screen does not come back here.
					SplashScreen.this.finish();
				}
			}
		});
		
		browse = (ImageButton) findViewById(R.id.what);
		browse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(SplashScreen.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.ACCESS_FINE_LOCATION) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.CAMERA) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.CHANGE_WIFI_STATE) +
						ContextCompat.checkSelfPermission(SplashScreen.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					SplashScreen.super.requestAppPermissions(new
							String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE},
					R.string.loc_permission, REQUEST_PERMISSIONS);

				} else {
					// Asks for a garbage collection before the camera-heavy MixView screen starts.
					System.gc();
					startActivity(new Intent(SplashScreen.this,
							MixView.class));
					SplashScreen.this.finish();
				}
			}
		});
    }

    @Override
    public void onPermissionsGranted(final int requestCode) {
        Toast.makeText(this, "Activated W.A.R. GPS and Camera", Toast
                .LENGTH_SHORT).show();
    }
/**
 * Posts a geotag at the given coordinates with fixed values for user, title, height and sky.
 * rparams is a field, so a second call overwrites the same keys in the same object before posting.
 */
public void initialHTTPCall(String str_lat,String str_lng){
    	
    	rparams.put("User", "57");
    	rparams.put("Title","Auto geotag");
    	rparams.put("webPage","");
    	rparams.put("howHigh", "5");
    	rparams.put("Lat", str_lat);
    	rparams.put("Lng",str_lng);
    	rparams.put("Sky", "0");
    	rparams.put("message","System generated geotag. Share the WAR app and play with real friends.");
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.post(remotehost, rparams, new AsyncHttpResponseHandler() {

    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    			Toast.makeText(getApplicationContext(),
                        "Auto geo-tagged current location.", Toast.LENGTH_SHORT)
                        .show();
    			
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

    			// A 404 or 500 only produces a short notice; any other failure shows a longer
    			// message that ends with the status code.
    			if (statusCode == 404) {
    				Toast.makeText(getApplicationContext(),
                            "HTTP error ignored", Toast.LENGTH_SHORT).show();
    			} else if (statusCode == 500) {
    				Toast.makeText(getApplicationContext(),
                            "Server error ignored",
                            Toast.LENGTH_SHORT).show();
    			} else {
    				Toast.makeText(
                            getApplicationContext(),
                            "Error Occured n Most Common Error: n1. Device not connected to Internet. Web App is not deployed in App servern3. App server is not runningn HTTP Status code : "
                                    + statusCode, Toast.LENGTH_SHORT).show();
    			}
    		}


    	});
    }
    
    /**
     * Prefers the last known GPS fix and posts it at once. Otherwise it registers mlocListener
     * with a 0 ms and 0 m threshold, so the first fix that arrives triggers the post. Without
     * permission it only asks for it, and nothing is posted on this pass.
     */
    protected void getCurrGPS() {

        // Acquire a reference to the system Location Manager
        mlocManager1 = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        mlocListener = new InitialLocationListener();
        // The sum is 0 only when both results are 0; one denial gives -1, and the request branch
        // runs.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) +
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

            loc = mlocManager1
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                curr_lat = loc.getLatitude();
                curr_lng = loc.getLongitude();
                str_lat = Double.toString(curr_lat);
                str_lng = Double.toString(curr_lng);
                initialHTTPCall(str_lat,str_lng);
            } else {
                mlocManager1.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
            }
        } else {
            super.requestAppPermissions(new
                    String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
            R.string.loc_permission, REQUEST_PERMISSIONS);
        }

    }

    /**
     * Handles only the first non-null fix: it posts the geotag, then unregisters itself, so each
     * registration produces at most one auto geotag.
     */
    public class InitialLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {

            if (location != null) {
                curr_lat = location.getLatitude();
                curr_lng = location.getLongitude();
                str_lat = Double.toString(curr_lat);
                str_lng = Double.toString(curr_lng);
                Log.d("str_lat in listener = ", str_lat);
                Log.d("str_lng in listener = ", str_lng);
                initialHTTPCall(str_lat,str_lng);
                mlocManager1.removeUpdates(this);
            }

        }

        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {


        }

    }
    @Override
    public void onStart() {
      super.onStart();
     }

     @Override
     public void onStop() {
       super.onStop();
     }

     @Override
     public void onDestroy() {
       super.onDestroy();
       // Unregisters a listener that is still waiting if no fix arrived before the activity
       // closed. mlocManager1 stays null when getCurrGPS never ran in this instance.
       if (mlocManager1 != null)
         mlocManager1.removeUpdates(mlocListener);
     }


	
	 @Override
	public void onResume() {
    	super.onResume();
		
	}
    @Override
	public void onPause(){
		super.onPause();
	}
	

    /**
     * Decodes a drawable, compresses it to PNG, which is lossless, so the quality value 100 has no
     * effect, and stores its Base64 text in encodedStr on the main thread.
     */
    private class drawableToBase64 extends AsyncTask<Void,Integer,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			waypoint = BitmapFactory.decodeResource(getResources(),
					R.drawable.war4a);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			waypoint.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bImage = bos.toByteArray();
			return Base64.encodeToString(bImage, Base64.DEFAULT);
		}
    	
		@Override
		protected void onPostExecute(String encodedStr) {
			SplashScreen.this.encodedStr = encodedStr;
		}
    }
	 
	 
	 
	 
	 /**
	  * Fetches the news text like showNews, but shows the result as a long Toast instead of in the
	  * marquee, and falls back to a different default text.
	  */
	 public class getNews extends AsyncTask<Void,Void,String>{

		    @Override  
		    protected void onPreExecute() {  
		    }  
			@Override
			protected String doInBackground(Void... unused){
				   HttpURLConnection urlConnection = null;
				   InputStream httpInputStream = null;
					try {
						URL url = new URL(remotenews);
						urlConnection = (HttpURLConnection) url.openConnection();
						// Opening the input stream sends the request, after which getURL reports
						// the final URL after any redirect it followed.
						new BufferedInputStream(urlConnection.getInputStream());
						String oldUrlHost = url.getHost();
			            String newUrlHost = urlConnection.getURL().getHost();
			            // If the reply came from a different host, none of it is parsed, and
			            // warnews keeps its current value.
			            if (!oldUrlHost.equals(newUrlHost)) {
			            	check=5;
			            }
			            else{
			            	
			            String result = "";
			            try{
			            	HttpClient httpClient = new DefaultHttpClient();
			            	HttpPost httpPost = new HttpPost(remotenews);
				 			httpInputStream = httpClient.execute(httpPost).getEntity().getContent();
			            }catch(Exception e){
			            	check=5;
			            }
			            try {
						  // If the POST above failed, httpInputStream is null, and building the
						  // reader throws. That is caught here, result stays "", and the JSON
						  // parse then falls back to the default text.
						  BufferedReader reader = new BufferedReader(new InputStreamReader(httpInputStream, "iso-8859-1"), 8);
						  StringBuilder sb = new StringBuilder();
						  String line;
						  while ((line = reader.readLine()) != null)
						  {
							  // Lines are joined again with "\n"; the 8 is the reader's buffer
							  // size in characters.
							  sb.append(line + "\n");
						  }
						  result = sb.toString();
					  } catch (Exception e) {
						  check=5;
					  }finally{
						  if (httpInputStream != null) {
							  httpInputStream.close();
						  }
					  }
			            JSONObject jObj;
					  try {
						  jObj = new JSONObject(result);
						  // The server reply must be a JSON object with a string field "cryout";
						  // anything else ends in the fallback text.
						  warnews = jObj.getString("cryout");
					  }catch(JSONException e){
						  check=5;
						  warnews = "Personal heads up display";
					  }
			            }//else if not same hosts
					}catch (IOException e)
					{
						// keep the previous news text
					}finally{  
				         if(urlConnection!=null){  
				          urlConnection.disconnect();  
				         }  
				    }  
					// Returns the shared warnews field, so a value left by an earlier fetch by
					// either task can be returned.
					return warnews;
				}
			
			protected void onPostExecute(String result){
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
	 }

	 
	 /**
	  * Shows a stand-by line, then fetches the news off the main thread and writes the result into
	  * msgfromme. A redirect to another host, an unparsable reply or an IOException all give the
	  * same fallback line.
	  */
	 public class showNews extends AsyncTask<Void,Void,String> {
		    @Override
		    protected void onPreExecute() {
		        msgfromme.setText("Stand by for latest WAR cry...");
		    }
		    protected String doInBackground(Void... unused) {
					 try {
						   URL url = new URL(remotenews);
						   HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						   InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						   String oldUrlHost = url.getHost();
				           String newUrlHost = urlConnection.getURL().getHost();
				           
				           // The GET above only checks the host. The text itself comes from a
				           // separate POST to the same address.
				           if (newUrlHost.equals(oldUrlHost))
				           {
					   				// download the file
					   				HttpClient httpClient = new DefaultHttpClient();
					   				HttpPost httpPost = new HttpPost(remotenews);

					   				in = httpClient.execute(httpPost).getEntity().getContent();

					   			
					   	        // convert inputstream to string
					   	        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
					   	        StringBuilder sb = new StringBuilder();
					   	        String line;
					   	        while ((line = reader.readLine()) != null)
					   	        {
					   	            sb.append(line + "\n");
					   	        }
					   	        String result = sb.toString();
					   	        // To check whether the received string is converted to json format
					   	        JSONObject jObj;
					   			  try {
					   				  jObj = new JSONObject(result);
					   				  warnews= jObj.getString("cryout");
					   			} catch (JSONException e) {					   				
					   				check=5;
					   				warnews="Share with friends and watch sky light up";

					   			}
				           }
				           else {
				        	   warnews="Share with friends and watch sky light up";
				        	   check=5;
				           }
				           in.close();
					   } catch (IOException e)
					   {
					 // Only IOException is caught here, so other exceptions thrown by the HTTP
					 // client are not handled.
					 warnews="Share with friends and watch sky light up";
					   }
					 
					return warnews;
				}
		    protected void onPostExecute(String result) {
		        // onPostExecute runs on the UI thread, so the view can be updated directly.
		        msgfromme.setText(result);
		    }
	}
}
