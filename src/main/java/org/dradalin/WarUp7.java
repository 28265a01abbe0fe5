/*
 * Android screen that builds a geotag from a picture, the device's last known coordinates and some
 * form text, then posts it to a remote server. The picture comes from one of three activities
 * started for a result (an image picker, the camera, or DrawActivity for a hand-drawn note).
 * onActivityResult stores that picture in yourSelectedImage and shows it. The upload button runs
 * formatMark, which reads the form and saved login into string fields, checks them, and scales,
 * compresses and Base64-encodes the image into rparams. makeHTTPCall then posts rparams and, on
 * success, clears the form and returns to MainScreen. Coordinates pass from getCurrGPS to the
 * upload only through the scrn_lat and scrn_lng text views.
 */
package org.dradalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.multidex.MultiDex;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Every permission prompt here goes through the parent's requestAppPermissions, and the parent
 * calls the onPermissionsGranted override below.
 */
public class WarUp7 extends RuntimePermissionActivity {

	private ProgressDialog progDiag;
	private ProgressBar progressBar;
	ToggleButton skyBtn;
    private TextView scrn_lat,scrn_lng, handleNum, fab_text;
	private EditText nameMark, webPage, howHigh, message;
	private String scrnMsg, scrnMsg2;
	private double curr_lat = 0;
	private double curr_lng = 0;
	/**
	 * Overwritten from the on-screen coordinate text in onPreExecute; doInBackground refuses to
	 * upload while either value is "0.00" or empty.
	 */
	private String str_lat = "0.00";
	private String str_lng = "0.00";
	/**
	 * Endpoint that makeHTTPCall posts rparams to.
	 */
	private String remotehost = "http://tagserver.example/tagupmobn2.php";
	private String str_title ="";
	private String str_web ="";
	/**
	 * Replaced in onPreExecute by the height field, or by "6" when that field is empty, so this
	 * initial value is not what gets uploaded.
	 */
	private String str_alt ="15";
	private String str_msg =" ";
	public Integer int_handle = WarLogon.handleId;
	public String str_handle = WarLogon.handleTxt;
	public String text_handle = WarLogon.handleTxt;
	/**
	 * "1" marks a tag for restricted viewing and "0" for public viewing, per the toggle's toasts;
	 * sent as the Sky parameter.
	 */
	private String str_sky = "1";
	Animation animation;
	public String LiveName;
	public String LiveID;
	public String num_handle;
	public Integer sky;
	SharedPreferences sharedPrefs;
	public Uri imageUri;
	/**
	 * Request codes sent with startActivityForResult and matched in the onActivityResult switch.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int MAKE_NOTE = 3;
	private static final int SEND_EMAIL = 5;
	private ImageView chosenImage;
	private GoogleApiClient client;
	private ImageButton takePhoto, makeNote, uploadMark;
	/**
	 * The bitmap formatMark uploads; each onActivityResult branch sets it, and resetFormOnUpload
	 * clears it after a successful post.
	 */
	private Bitmap yourSelectedImage = null;
	public Bitmap bitmap;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private File pictureFile;
	private Uri fileUri;
	private PopupWindow popupWindow;
	private FloatingActionButton helpFab, backFab;
	private String encodedStr = null;
	/**
	 * The same code is used for every permission request, so onPermissionsGranted cannot tell
	 * which request was answered.
	 */
	private static final int REQUEST_PERMISSIONS = 20;
	/**
	 * Filled by doInBackground and read by makeHTTPCall; one instance is reused for every upload
	 * from this activity.
	 */
	private RequestParams rparams = new RequestParams();
	private ByteArrayBody bab = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so secondary dex classes can load before any other setup
		// runs.
		MultiDex.install(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main8);
        
		scrn_lat = findViewById(R.id.scrn_lat);
		scrn_lng = findViewById(R.id.scrn_lng);
		fab_text = findViewById(R.id.fab_text);
		progressBar = findViewById(R.id.pBar);
        // Stays hidden until onPreExecute shows it for an upload.
        progressBar.setVisibility(View.GONE);
		// Fills the coordinate views at start-up if location permission is already granted,
		// otherwise it prompts for permission.
		getCurrGPS();
        
		helpFab =  findViewById(R.id.helpfab2);
		helpFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WarUp7.this, TutorialWebView2.class);
                startActivity(intent);
				// Finishing here keeps this form out of the back stack, so Back from the tutorial
				// does not return to it.
				finish();
			} });
        
		backFab =  findViewById(R.id.backfab2);
		backFab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(WarUp7.this, MainScreen.class);
                startActivity(intent);
				finish();
			}	
		});

		TextView uinoticeTxt = findViewById(R.id.inst);
		uinoticeTxt.setSelected(true);

		// Blink effect: opacity goes from 1 to 0 over 500 ms, reverses, and repeats forever. The
		// click handlers below stop it on some buttons and start it on others to point the user at
		// the next step.
		animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoomout); 
		AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotatebtn);
		//	handle from latest logon 
		final TextView txt_handle = findViewById(R.id.handle);
		// UserId and UserName in WARprefs hold the current login, read again on each upload and
		// delete request.
		sharedPrefs = this.getSharedPreferences("WARprefs", Context.MODE_PRIVATE);
		num_handle = sharedPrefs.getString("UserId", null);
		text_handle = sharedPrefs.getString("UserName", null);

		txt_handle.setText(text_handle);
		final ImageButton pickImage = findViewById(R.id.pickImage);
		takePhoto = findViewById(R.id.photoBtn);
		makeNote = findViewById(R.id.noteBtn);
		takePhoto.startAnimation(animation);
		makeNote.startAnimation(animation);
		
		final ImageButton delBtn = findViewById(R.id.deltags);
		skyBtn = findViewById(R.id.toggleButton1);
		// Starts selected to match the default str_sky of "1".
		skyBtn.setSelected(true);
		skyBtn.startAnimation(animation);
		skyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            // Perform action on clicks, depending on whether it's now checked
            if (((ToggleButton) v).isChecked()) {
                skyBtn.setSelected(true);
				str_sky = "1";
            	Toast.makeText(getApplicationContext(), "Restricted viewing for private clique.", Toast.LENGTH_SHORT).show();
             } else {
				str_sky = "0";
				 Toast.makeText(getApplicationContext(), "For general public viewing.", Toast.LENGTH_SHORT).show();
         	}
        }
      }); 
        
		// from edittext component id's
		chosenImage = findViewById(R.id.chosenImage);
		nameMark = findViewById(R.id.nameMark);
		webPage = findViewById(R.id.webPage);
		howHigh = findViewById(R.id.howHigh);
		message = (EditText) findViewById(R.id.msg);
		uploadMark = (ImageButton) findViewById(R.id.uploadMark);
		// setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		// setup button for requesting permissions and location
        FloatingActionButton justFab = (FloatingActionButton) findViewById(R.id.fab);
		// Slower pulse for the permission button: fades in over 1500 ms, reverses and repeats
		// forever.
		Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setDuration(1500);
        animation2.setStartOffset(20);
        animation2.setRepeatMode(Animation.REVERSE);
        animation2.setRepeatCount(Animation.INFINITE);
        justFab.startAnimation(animation2);
	
		justFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Asks for location, camera and storage together. The following getCurrGPS reads a
            	// location only if both location permissions are already granted when it runs;
            	// otherwise it issues its own location request.
            	WarUp7.super.requestAppPermissions(new
						String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.loc_permission, REQUEST_PERMISSIONS);
            	getCurrGPS();
            }
        });
	
		//set up listener for pick image button
			pickImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					arg0.clearAnimation();
					uploadMark.startAnimation(animation);
					takePhoto.clearAnimation();
					makeNote.clearAnimation();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				try{
					startActivityForResult(Intent.createChooser(intent, "Select Picture"),SELECT_PICTURE);
				}
				catch (ActivityNotFoundException ex){
					Toast.makeText(getApplicationContext(), "Perhaps install a File manager or File explorer", Toast.LENGTH_SHORT).show();
				}	    
				
			   }		   		
		});
		
		// take picture using camera
		takePhoto.setOnClickListener(new View.OnClickListener() {
				
			@Override
				public void onClick(View arg0) {
					arg0.clearAnimation();
					pickImage.clearAnimation();
					takePhoto.clearAnimation();
					uploadMark.startAnimation(animation);
					makeNote.clearAnimation();
	       
					TakePhoto(arg0);
			}	
		});
		
		makeNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				arg0.clearAnimation();
				pickImage.clearAnimation();
				takePhoto.clearAnimation();
				uploadMark.startAnimation(animation);
				MakeNote();
	
			}
	
		});
		
		// geotag upload
		uploadMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				pickImage.clearAnimation();
				// An upload needs an active network and a non-empty handle, both in the on-screen
				// view and from preferences; otherwise the user is sent to SplashScreen to log in
				// again and this screen closes.
				if(!isNetworkAvailable()){
					Toast.makeText(getApplicationContext(), "Ooopsies, no internet connection, please use your settings or browser to connect first.", Toast.LENGTH_SHORT).show();
				}else if(!txt_handle.getText().toString().equals("") && !text_handle.equals(null) && !text_handle.equals("") && !text_handle.equals(0)){
					// A fresh task each click, since an AsyncTask instance can be executed only
					// once.
					new formatMark().execute();
				}else{
				 Toast.makeText(getApplicationContext(), "Yikes. No longer logged in. Please log in.", Toast.LENGTH_SHORT).show();
				 startActivity(new Intent(getApplicationContext(), SplashScreen.class));
				 	finish();
				}
			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent iIn = new Intent(WarUp7.this, DeleteScreen.class);
		    	// Reads the handle again from preferences, not the field set at start-up, so
		    	// DeleteScreen gets the latest saved login.
		    	str_handle = sharedPrefs.getString("UserName", null);
		    	iIn.putExtra("handle", str_handle);
		    	startActivity(iIn);
			}
		});


	}

        /**
         * Returns true whenever an active network is reported; it does not check whether that
         * network is connected.
         */
        private boolean isNetworkAvailable() {
	     ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	     NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         return activeNetworkInfo != null; 

	    }
        

        /**
         * Entry point used by formatMark.onPostExecute once rparams is filled.
         */
        public void triggerAsyncUpload(){
        	makeHTTPCall();
        }
            
        // Use AsyncHttpClient
        public void makeHTTPCall(){
        // A new client for each post. The response handler is created on the main thread, so its
        // callbacks run there and can update views directly.
        AsyncHttpClient client = new AsyncHttpClient();
   	 	client.post(remotehost, rparams, new AsyncHttpResponseHandler() {
   	 	
   	 		@Override
   	 		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
   	 			// progDiag is the dialog created in onPreExecute for this upload.
   	 			if (progDiag.isShowing())
   	 				progDiag.dismiss();
   	 			progressBar.setVisibility(View.GONE);
   	 			// Clears the form and the image so the next tag cannot resend this picture, then
   	 			// goes back to MainScreen.
   	 			resetFormOnUpload();
   	 			Toast.makeText(getApplicationContext(), "Geotag successful! Go back to scope with camera.", Toast.LENGTH_SHORT).show();
   	 			startActivity(new Intent(WarUp7.this, MainScreen.class));
   	 			finish();
   	 			
   	 		}
   	 		@Override
   	    	public void onProgress(long bytesWritten, long totalSize) {
   	
   	    	    progDiag.setMessage("Uploading image for geotag");
   	    	    progDiag.show();
   	    	    super.onProgress(bytesWritten, totalSize);
   	    	    // Percentage of bytes sent; for example 250000 of 1000000 gives 25.0, cast to 25.
   	    	    // A zero totalSize produces infinity or NaN instead of an exception, and the int
   	    	    // cast turns those into Integer.MAX_VALUE or 0.
   	    	    double progress = (1.0 * bytesWritten / totalSize) * 100;
   	    	    int mProgress = (int) progress;
   	    	    progressBar.setProgress(mProgress);
   	    	  Log.e("Upload Progress >>>>>", bytesWritten+" / "+totalSize);
   	    	}
   	    	
   	    	
   	 		@Override
   	 		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
   		
   	 			 // The message depends on the status code: 404 and 500 get their own text, and any
   	 			 // other code is shown in a general message.
   	 			 progDiag.hide();
   	 			 if (statusCode == 404) {
   	 				 
   	 			 Toast.makeText(getApplicationContext(),
   	 					 "Requested resource not found",
   	 					 Toast.LENGTH_LONG).show();
   	 			 } else if (statusCode == 500) {
   	 				 Toast.makeText(getApplicationContext(),
   	 					 "Something went wrong at server end",
   	 					 Toast.LENGTH_LONG).show();
   	 			 } else {
   	 				 Toast.makeText(
   	 					 getApplicationContext(),
   					 	"Error Occured-Most Common Errors: Device not connected to Internet. Web App is not deployed in App server. App server is not running HTTP Status code : "+ statusCode,
   					 	Toast.LENGTH_LONG).show();
   	 			 }
   	 		
   	 		}
   	 		
        });
		
    }

		/** 
		 * Puts the picked image, camera photo or drawn note on screen.
		*/
		@Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
            // These options are used only by the MAKE_NOTE decode: inSampleSize 2 halves each
            // side, so a 2000x1000 note decodes to 1000x500.
            BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = 2;
		    options.inPurgeable = true;
	    
		    switch(requestCode) { 
		    
		    // get image from file
	    case SELECT_PICTURE:

		    	// The preview comes from ReadResize, while the full MediaStore bitmap from the
		    	// same URI goes into yourSelectedImage for upload. An IOException from either call
		    	// leaves the previous upload image in place.
		    	if(resultCode == Activity.RESULT_OK && data.getData() != null){
			    		Uri selectedImageUri = data.getData();
				    	ReadResize rrImage = new ReadResize(WarUp7.this);
				    	try {
							bitmap = rrImage.readBitmap(selectedImageUri);
					    	yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				    		chosenImage.setImageBitmap(bitmap);
				    		takePhoto.clearAnimation();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Yikes. Image unreadable. Please pick another.", Toast.LENGTH_SHORT).show();
						}		    				    		
		    	}
					break;
        
		    case TAKE_PICTURE:
		    	if(resultCode == Activity.RESULT_OK){
			    	// imageUri was set by TakePhoto before the camera started, or restored by
			    	// onRestoreInstanceState if this activity was recreated meanwhile.
			    	Uri selectedImage = imageUri;
			    	
			    	try{
			    		yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
				    	chosenImage.setImageBitmap(yourSelectedImage);
				    	takePhoto.clearAnimation();
			    		makeNote.clearAnimation();
			    		uploadMark.startAnimation(animation);
			    	}
			    	catch (Exception error)
    	    		{
                    Toast.makeText(getApplicationContext(), "1. Yikes. Camera glitch. Please back out and try again.", Toast.LENGTH_SHORT).show();
    	    		Log.e("warup cam err 1", error.toString());
    	    		Log.e("warup cam err 2", selectedImage.toString());
                    }
			    } else {
		    		// Any result other than RESULT_OK, such as the user backing out of the camera,
		    		// ends up here.
		    		Toast.makeText(getApplicationContext(), "2. Yikes. Camera unavailable. Attach image or Draw Note.", Toast.LENGTH_SHORT).show();
		           	Log.e("warup cam result code",Integer.toString(resultCode));
		       	}
			       	
			    break;
		       
	    case MAKE_NOTE:		
	    		if (resultCode != RESULT_OK) break; // no note saved: keep the chosen image
	    		try{     			
		    		// Reads the file DrawActivity was told to write in MakeNote. The decoded
		    		// half-size bitmap is both shown and uploaded.
		    		Bitmap bitmap = BitmapFactory.decodeFile(DrawActivity.getMsgFile().toString(), options) ;
			    	chosenImage.setImageBitmap(bitmap);
			    	yourSelectedImage = bitmap;
			
			}
	    	catch (Exception error)
    		{
            Toast.makeText(getApplicationContext(), "Nothing saved.", Toast.LENGTH_SHORT).show();
    		}
	    	break;

	    case SEND_EMAIL:
		    Toast.makeText(this, "Most excellent.",
		    		Toast.LENGTH_SHORT).show();
		    	 
	    	break;
	    	} // end switch
	    	
	    
		} // end of onActivityResult

		protected void getCurrGPS(){
			// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
			// permissions are granted; one denial gives -1.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
				FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
				mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location loc) {
						// getLastLocation can return null when no fix is cached, in which case the
						// views keep their previous text and the upload check may reject "0.00".
						if (loc != null) {
							// location might be null
							scrn_lat.setText(Double.toString(loc.getLatitude()));
							scrn_lng.setText(Double.toString(loc.getLongitude()));
						}
					}
				});
			} else {
				// Only the location pair is requested here; no location is read until getCurrGPS
				// runs again after the grant.
				super.requestAppPermissions(new
						String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION}, R.string.loc_permission, REQUEST_PERMISSIONS);
			}
		}

	// set photo activity method
	private void TakePhoto(View v) {
		// All three checks are summed as in getCurrGPS, so the total is 0 only when every one is
		// granted. Any missing permission leads to a prompt and no camera launch; the user must
		// tap again.
		int chkC = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int chkW = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int chkR = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

		if (chkC + chkW + chkR != PackageManager.PERMISSION_GRANTED) {
			super.requestAppPermissions(new
					String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.loc_permission, REQUEST_PERMISSIONS);
		} else {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
 	         	         	         	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

			File photo = new File(Environment.getExternalStorageDirectory(),  "WARshot.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

			imageUri = Uri.fromFile(photo);
	 	   	 	         	         
		}
		else {
			File filesPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
 	         	         	         
			File image = null;
			try {
				// createTempFile adds random characters to the name, so each photo on N and above
				// gets a new file in the app's own Pictures directory.
				image = File.createTempFile("WARshot",".jpg", filesPath);
			} catch (IOException e1) {
				e1.printStackTrace();
				Toast.makeText(getApplicationContext(), "2. Yikes. Camera unavailable. Attach image or Draw Note.", Toast.LENGTH_SHORT).show();
				return;
			}
 	         	         	         	   	 
			image.getAbsolutePath();
 	         	    	 	         	         
			// The authority must match the provider declared for this package with the ".provider"
			// suffix, or getUriForFile throws.
			Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", image);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
 	         	    	 	         	         
			imageUri = contentUri; }
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, TAKE_PICTURE);
		}
	}
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Keeps the camera output URI across process death, because TAKE_PICTURE results read
	        // imageUri rather than the returned intent.
	        outState.putParcelable("file_uri", imageUri);	    
	   }
	    
    /**
     * Only runs when a saved state exists, and puts back the URI stored under "file_uri" in
     * onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        imageUri = savedInstanceState.getParcelable("file_uri");
    }

	private void MakeNote() { 
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		super.requestAppPermissions(new
				String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.loc_permission, REQUEST_PERMISSIONS);
		}
	    	
    // DrawActivity is given its own message file as EXTRA_OUTPUT, and the MAKE_NOTE branch of
    // onActivityResult decodes that same file.
    Intent MsgIntent = new Intent(WarUp7.this, DrawActivity.class);
    MsgIntent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
    startActivityForResult(MsgIntent, MAKE_NOTE);
	}

	/**
	 * Coordinates, the visibility toggle and rparams are left as they are; only the text fields
	 * and the chosen image are cleared.
	 */
	private void resetFormOnUpload() {
		nameMark.setText("");
		webPage.setText("");
		howHigh.setText("");
		message.setText("");
		ImageView chosenImage = getChosenImage();
		chosenImage.setImageBitmap(null);
		yourSelectedImage = null;
		
	}
	
	public ImageView getChosenImage() {
		return chosenImage;
	}
	
	public void setChosenImage(ImageView chosenImage) {
		this.chosenImage = chosenImage;
	}

	private static Uri getOutputMediaFileUri(int type){
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "WAR");

		// Create the storage directory if it does not exist
		mediaStorageDir.mkdirs();
		// Create a media file name
		@SuppressLint("SimpleDateFormat")
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		// The timestamp is to the second, so two calls of the same type within one second give the
		// same path.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID" + timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	@Override
	public void onPermissionsGranted(int requestCode) {
		// Shown for any granted request, since every request in this activity uses
		// REQUEST_PERMISSIONS.
		Toast.makeText(this,"Activated camera and GPS for  geotagging your current location.", Toast.LENGTH_SHORT).show();
	}

	private void buildPopupWindow(Bitmap popImg) {
		final Bitmap popbm = popImg;
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.popup4, null);
		ImageButton sendImgBtn = (ImageButton) popupView.findViewById(R.id.button_send);
		ImageButton cancelBtn = (ImageButton) popupView.findViewById(R.id.button_cancel);
		ImageButton uploadBtn = (ImageButton) popupView.findViewById(R.id.button_upload);
		ImageView imgView = (ImageView) popupView.findViewById(R.id.iview);
		
		imgView.setImageBitmap(popImg);
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
	        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	        
	        sendImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	Intent share = new Intent(Intent.ACTION_SEND);
			        share.setAction(Intent.ACTION_SEND);
			        share.putExtra(Intent.EXTRA_SUBJECT, "My latest WAR tag under handle: " + str_handle);
			        share.putExtra(Intent.EXTRA_TEXT, "Get the app at https://play.google.com/store/apps/details?id=org.dradalin");
			      
			        share.setType("application/image");
			        Uri uri = Uri.parse(imageUri.toString());
			        share.putExtra(Intent.EXTRA_STREAM, uri);
			        if (share.resolveActivity(getPackageManager()) != null) {
		    		    startActivity(share); }
			        else 
						Toast.makeText(getApplicationContext(), "Sorry no Sharing app so upload instead.", Toast.LENGTH_SHORT).show();
				}

			});
	   
	
	                
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	Toast.makeText(WarUp7.this, "Take photo or write note.", Toast.LENGTH_SHORT).show();
                	popupWindow.dismiss();
            }});
            
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					yourSelectedImage = popbm;
					
					chosenImage.setImageBitmap(popbm);
				    popupWindow.dismiss();
			}
		});
	}

	/**
	 *  Collects the form values and encodes the image for upload.
	 */
	public class formatMark extends AsyncTask<Void, Integer, String> {
		/**
		 * Runs on the UI thread and copies everything doInBackground needs from views and
		 * preferences into fields, because doInBackground runs off the UI thread.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				if	(skyBtn.isChecked()) {
					str_sky = "1"; }
				else
					str_sky = "0";
				sharedPrefs = getSharedPreferences("WARprefs", Context.MODE_PRIVATE);
				num_handle = sharedPrefs.getString("UserId", null);
				text_handle = sharedPrefs.getString("UserName", null);
				str_title = nameMark.getText().toString();
				// Title format is handle, name and time joined by dashes; for handle "ann" and
				// name "Tower" it becomes "ann-Tower-" followed by the yyyy.MM.dd|HH:mm stamp.
				str_title = text_handle + "-" + str_title;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd'|'HH:mm");// (HH For 24 hour time)
				String moment = sdf.format(new Date());
				str_title = str_title + "-" + moment;
				str_web = webPage.getText().toString();
				str_alt = howHigh.getText().toString();

				// Only an empty height gets a default; any other text is sent unchanged.
				if(str_alt.equals("")) {
					str_alt= "6";
				}
				str_msg = message.getText().toString();
				// The message gets the same minute stamp as the title, so both refer to one
				// moment.
				str_msg =  str_msg+"-"+moment;

				// Whatever the views show is used: getCurrGPS's Double.toString output, or the
				// layout's text if no fix has arrived.
				str_lat = scrn_lat.getText().toString();
				str_lng = scrn_lng.getText().toString();
				// A new dialog for each upload, closed in onSuccess or by an error result in
				// onPostExecute.
				progDiag = new ProgressDialog(WarUp7.this);
				progDiag.setMessage("Uploading image for geotag");
				progDiag.show();
				progressBar.setVisibility(View.VISIBLE);
			}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			try {  
		    	String output = "error";
				// Any listed field being empty, "0" or "0.00" returns "error". A null among the
				// checked fields makes the checks throw NullPointerException, which the outer
				// catch turns into the same "error" result.
				if (yourSelectedImage.equals(null) || text_handle.equals(null) || num_handle.equals(null) || num_handle.equals("0") || num_handle.equals("")|| str_lat.equals("0.00")||str_lng.equals("0.00")|| str_lat.equals("")|| str_lng.equals("")|| str_lat.equals(null)||str_lng.equals(null) ) 
					return output;
				else {
					ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                                        int h,w;
					// Integer halving of each side: a 4000x3000 photo becomes 2000x1500, a quarter
					// of the pixels, before JPEG quality 80.
					w = yourSelectedImage.getWidth()/2;
					h = yourSelectedImage.getHeight()/2;
					Bitmap scaledTag = Bitmap.createScaledBitmap(yourSelectedImage, w, h, true);
					scaledTag.compress(Bitmap.CompressFormat.JPEG,80, bytearrayoutputstream);

					byte[] byteArrayImage = bytearrayoutputstream.toByteArray();
					try {
						// Base64.DEFAULT breaks the output into lines, so the server receives the
						// image as multi-line text in fileUpload.
						encodedStr = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
					}
					catch(OutOfMemoryError e) {
						// If encoding runs out of memory, the same scaled bitmap is compressed
						// again at quality 70 to get smaller bytes, and encoding is tried once
						// more.
						bytearrayoutputstream = new ByteArrayOutputStream();
						        scaledTag.compress(Bitmap.CompressFormat.JPEG, 70, bytearrayoutputstream);
						        byteArrayImage = bytearrayoutputstream.toByteArray();
						        encodedStr = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
							Log.e("war","Out of memory caught");
						      
					 }
					try {
						bytearrayoutputstream.close();
					} catch (IOException e) {
						Log.e("War","error closing byte stream");
					}

		        // The numeric UserId is sent as User, while the handle name appears only inside
		        // Title.
		        rparams.put("fileUpload", encodedStr);
		        rparams.put("User", num_handle);
		        rparams.put("Title", str_title);
		        rparams.put("webPage", str_web);
		        rparams.put("howHigh", str_alt);
		        rparams.put("Lat", str_lat);
		        rparams.put("Lng", str_lng);
		        rparams.put("Sky", str_sky);
		        rparams.put("message",str_msg);
				output ="";
		    	
				}
			} catch (NullPointerException ex)	{
				return "error";
		    }
			
			// An empty string means success; onPostExecute starts the post for anything other than
			// "error".
			return ""; 
		}
	
		@Override
		protected void onPostExecute(String result) {
			// Both "error" results are string literals, so this reference comparison matches them.
			if(result=="error") {
				progDiag.dismiss();
				Toast.makeText(getApplicationContext(), "Yikes! Problem image? No WiFi or GPS Location? Adjust settings.", Toast.LENGTH_SHORT).show();
			}else {
				// The HTTP post runs outside this task, through AsyncHttpClient's own threads,
				// with rparams already filled.
				triggerAsyncUpload();
	
			}
	    }

	}   

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
       super.onResume();
    
	}   
	
}
