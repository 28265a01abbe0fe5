/*
 * Runs the geotag-entry screen: the user picks a gallery image, takes a photo or draws a note,
 * fills in title, web page, height and message, and uploads them with the current coordinates. The
 * picture to send lands in yourSelectedImage, set from onActivityResult or from the camera preview
 * popup, while getCurrGPS writes the last known location into the two coordinate text views.
 * Pressing upload checks connectivity and the stored login, then formatMark reads the form on the
 * UI thread, scales, compresses and Base64-encodes the image into the shared rparams in the
 * background, and on success calls triggerAsyncUpload. The form is cleared only from the HTTP
 * success callback, and blinking animations move between buttons to point at the next step.
 */
package org.dradalin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Fields here are shared state between the click handlers, onActivityResult, the popup and the
 * formatMark task, so each is read later by a different callback than the one that wrote it.
 */
public class WarUp5 extends RuntimePermissionActivity {
	/**
	 * One request code is used for every permission request in this screen, so
	 * onPermissionsGranted cannot tell which request was answered.
	 */
	private static final int REQUEST_PERMISSIONS = 20;
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int MAKE_NOTE = 3;
	private static final int SEND_EMAIL = 5;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
	public String num_handle;
	public String LiveID;
	public String LiveName;
    private double curr_lat = 0.00d;
	private double curr_lng = 0.00d;
	private GoogleApiClient client;
	private PopupWindow popupWindow;
	private File pictureFile;
	private Uri fileUri;
	private EditText nameMark;
	private EditText webPage;
	private EditText howHigh;
	private EditText message;
	private ImageView chosenImage;
    /**
     * The "0.00" start value matches the sentinel that doInBackground rejects, so an upload
     * without a real location fix is refused.
     */
    private String str_lat = "0.00";
    private String str_lng = "0.00";
    private String remotehost
            = "https://upload.example/tagupmobn2.php";
   
    private String str_title = "";
    private String str_web = "";
    /**
     * Overwritten from the height field before each upload; an empty field becomes "4" in
     * onPreExecute, so this start value is never sent.
     */
    private String str_alt = "15";
    private String str_msg = " ";
    /**
     * Read once from WarLogon's static fields when the activity object is built; later changes to
     * those fields are not seen here.
     */
    public Integer int_handle = WarLogon.handleId;
    public String str_handle = WarLogon.handleTxt;
    public String text_handle = WarLogon.handleTxt;
    /**
     * "1" marks a restricted, clique-only tag and "0" a public one; onPreExecute re-derives it
     * from the toggle, so the toggle state is what gets sent.
     */
    private String str_sky = "1";
    ToggleButton skyBtn;
    private TextView scrn_lat;
	private TextView scrn_lng;
    public Integer sky;
    private String scrnMsg;
    private String scrnMsg2;
    public Bitmap bitmap;
    /**
     * The bitmap that will be uploaded; set by the gallery, note and popup-upload paths and
     * cleared after a successful upload, and doInBackground fails with "error" while it is null.
     */
    private Bitmap yourSelectedImage = null;
    /**
     * Camera output location chosen in TakePhoto; it must survive until the TAKE_PICTURE result
     * arrives and is reused by the popup's share button.
     */
    public Uri imageUri;
   private TextView handleNum;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays null until the first
     * upload attempt.
     */
    private ProgressDialog progDiag = null; 
    SharedPreferences sharedPrefs;
    private String encodedStr = null;//global var for encoded string
	/**
	 * Filled on the background thread in doInBackground and read by makeHTTPCall afterwards; the
	 * same instance is reused across uploads, and each put replaces the value under its key.
	 */
	private RequestParams rparams = new RequestParams();
	 private MultipartEntity reqEntity = new MultipartEntity(
       	  HttpMultipartMode.BROWSER_COMPATIBLE);
    private ByteArrayBody bab = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main7);
		
		scrn_lat = (TextView) findViewById(R.id.scrn_lat);
		scrn_lng = (TextView) findViewById(R.id.scrn_lng);

        // Fetches coordinates at start-up so the latitude and longitude views are filled before
        // the user gets to upload.
        getCurrGPS();
		
		TextView inst = (TextView)findViewById(R.id.inst);
		inst.setSelected(true);
		
		// Initialize blinking fade animation
		final Animation myFadeInAnimation
        = new AlphaAnimation(1.0f, 0.0f);
		// Alpha goes from 1 to 0 in 500 ms and then reverses, so one full blink takes one second
		// and repeats until clearAnimation is called.
		myFadeInAnimation.setDuration(500);
		myFadeInAnimation.setInterpolator(new LinearInterpolator());
		myFadeInAnimation.setRepeatCount(Animation.INFINITE);
		myFadeInAnimation.setRepeatMode(AlphaAnimation.REVERSE);

		// Load zoom out animation
		Animation zoomOutAnimation
        = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);

		// Load rotate animation
		Animation rotateAnimation
        = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatebtn);
		final TextView handle = (TextView) findViewById(R.id.handle);
		
		// retrieve any stored values from a previous session
	    sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
	    // Both values are null when no login was stored; the upload handler then treats an empty
	    // handle view as "not logged in".
	    num_handle = sharedPrefs.getString("UserId", null);
	    text_handle = sharedPrefs.getString("UserName", null);
	    
	    handle.setText(text_handle);
		
		// Buttons	
		final ImageButton pickImage = (ImageButton) findViewById(R.id.pickImage);
		final ImageButton takePhoto = (ImageButton) findViewById(R.id.photoBtn);
		// Photo and note buttons blink first to suggest starting there; the upload button starts
		// blinking once content has been chosen.
		takePhoto.startAnimation(myFadeInAnimation);
		final ImageButton makeNote = (ImageButton) findViewById(R.id.noteBtn);
		makeNote.startAnimation(myFadeInAnimation);
		final ImageButton uploadMark = (ImageButton) findViewById(R.id.uploadMark);
		ImageButton listMark = (ImageButton) findViewById(R.id.deltags);

		skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
		skyBtn.setSelected(true);
		skyBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		//	 Is the toggle on?
           boolean on = ((ToggleButton) v).isChecked();
           
           // The checked state decides the flag; the toast only tells the user which audience the
           // next tag will have.
           if (on) {
              skyBtn.setSelected(true);
              str_sky = "1";
              Toast.makeText(getApplicationContext(),
              		"Restricted viewing for private clique.",
              		Toast.LENGTH_SHORT).show();
           } else {
           	str_sky = "0";
           	  Toast.makeText(getApplicationContext(),
           			"For general public viewing.",
           				Toast.LENGTH_SHORT).show();
            }
		  }
		 });
		
		chosenImage = (ImageView) findViewById(R.id.chosenImage);
		nameMark = (EditText) findViewById(R.id.nameMark);
		webPage = (EditText) findViewById(R.id.webPage);
		howHigh = (EditText) findViewById(R.id.howHigh);
		message = (EditText) findViewById(R.id.msg);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

       FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks for location, camera and storage together; getCurrGPS then runs at once,
				// and if the grant is still missing it issues its own location request.
				requestAppPermissions(new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE},
						R.string.loc_permission, REQUEST_PERMISSIONS);


		    	getCurrGPS();
				
			}
		});
        
        // Listener for buttons
        pickImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stops this button's blink and moves it to upload, since after choosing a gallery
				// image the next step is to upload.
				arg0.clearAnimation();
				uploadMark.startAnimation(myFadeInAnimation);
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				
			// ACTION_GET_CONTENT with an image MIME type lets any picker app return an image; the
			// result comes back in onActivityResult under SELECT_PICTURE.
			Intent choosePictureIntent = new Intent();
			choosePictureIntent.setType("image/*");
			choosePictureIntent.setAction(Intent.ACTION_GET_CONTENT);
			
			try {
				startActivityForResult(Intent.createChooser(
						choosePictureIntent, "Select Picture"),
						SELECT_PICTURE);
			} catch (ActivityNotFoundException ex) {
				// Shown when no installed app can handle the content request.
				Toast.makeText(getApplicationContext(),
						"Perhaps install a File manager or File explorer",
						Toast.LENGTH_SHORT).show();
			}
			
		 }
		 });
		
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				arg0.clearAnimation();
				pickImage.startAnimation(myFadeInAnimation);
				uploadMark.startAnimation(myFadeInAnimation);
				makeNote.clearAnimation();
				// The photo path keeps the gallery and upload buttons blinking, because after a
				// capture the popup may or may not hand the image to the form.
				TakePhoto(arg0);
			}
		 });

		makeNote.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View arg0) {
		arg0.clearAnimation();
		pickImage.clearAnimation();
		takePhoto.clearAnimation();
		uploadMark.startAnimation(myFadeInAnimation);

			// Opens the drawing screen; its saved note is picked up in onActivityResult under
			// MAKE_NOTE.
			MakeNote();
			}
		 });
		
		uploadMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		v.clearAnimation();
		takePhoto.clearAnimation();
		makeNote.clearAnimation();
		pickImage.clearAnimation();

			  // Checks run in order: connectivity, then login, then the upload task. A missing
			  // login sends the user to the splash screen and closes this one, so nothing is
			  // queued.
			  if (!isNetworkAvailable()) {
				  	Toast.makeText(getApplicationContext(),
					 "Ooopsies, no internet connection, "
					+"please use your settings or browser to connect first.",
							Toast.LENGTH_SHORT).show();
			  } else if (handle.getText().toString().equals("")
			     ||(text_handle.equals(null))||(text_handle.equals(""))
			     ||(text_handle.equals(0))) {
				 	Toast.makeText(getApplicationContext(),
				 			"Yikes. No longer logged in. Please log in.",
				 				Toast.LENGTH_SHORT).show();
				 	Intent intent
				 	= new Intent(getApplicationContext(), SplashScreen.class);
				 	startActivity(intent);
				 	finish(); 
			 } else {
		   // A fresh task instance is needed for each press because an AsyncTask can only be
		   // executed once.
		   new formatMark().execute();
			  }
			}
		 });
		
		listMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent m = new Intent(WarUp5.this, DeleteScreen.class);
				// put the handle string in the intent along with extras
				str_handle = sharedPrefs.getString("UserName", null);
				m.putExtra("handle", str_handle);
				startActivity(m);
			 	}
			 });
	   }
	 
	/**
	 * Only checks that an active network is reported; whether it is actually connected is not
	 * tested.
	 */
	private boolean isNetworkAvailable() {
	        ConnectivityManager conMngr 
	                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo ntAvail = conMngr.getActiveNetworkInfo();
	        return ntAvail != null;
	    }
    
    
    /**
     * rparams is filled before this runs; the form is cleared only once the server reports
     * success, so a failed upload keeps what was entered.
     */
    public void triggerAsyncUpload() {
    	// send the prepared params asynchronously
    	makeHTTPCall();	
	}
	
	/**
	 * Posts rparams as form fields to remotehost; a new client is made for each upload.
	 */
	public void makeHTTPCall() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The response handler is created on the UI thread, so its callbacks run there and may
		// touch views and show toasts.
		client.post(remotehost, rparams, new AsyncHttpResponseHandler() {
			
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  byte[] response) {
          // Clearing happens only here, so a failed request leaves the form and chosen image in
          // place for a retry.
          resetFormOnUpload();
          Toast.makeText(getApplicationContext(),
        		  "Geotag successful! " +
        		  "Go back to scope with camera.",
    				        Toast.LENGTH_SHORT).show();

                // called when response HTTP status is "200 OK"
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] errorResponse,
                                  Throwable e) {
            progDiag.hide();
            // 404 and 500 get specific messages; every other failure, including no response at
            // all, falls through to the generic text with the status code.
            if (statusCode == 404) {
                Toast.makeText(getApplicationContext(),
                        		"Requested resource not found",
                					Toast.LENGTH_LONG).show();
            } else if (statusCode == 500) {
                Toast.makeText(getApplicationContext(),
                        		"Something went wrong at server end",
                					Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), 
                		"Error Occured-Most Common Errors: "
                    + "Device not connected to Internet. "
                   + "Web App is not deployed in App server. "
                    + "App server is not running "
                    + "HTTP Status code : "
                    + statusCode,
                     Toast.LENGTH_LONG).show();
            }
                // called when the request fails or returns an error status
            }
        });
	}
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		       
       // inSampleSize of 2 decodes at half width and half height, so a 2000x1500 note becomes
       // 1000x750, a quarter of the pixels; only the MAKE_NOTE branch uses these options.
       BitmapFactory.Options options = new BitmapFactory.Options();
	    // decode at half size
	    options.inSampleSize = 2;
	    options.inPurgeable = true;

		switch (requestCode) {
		case SELECT_PICTURE:
			// A cancelled picker or a result without a URI leaves the previous image unchanged.
			if (resultCode == RESULT_OK && data.getData() != null) {
					Uri selectedImageUri = data.getData();
					ReadResize readBitR = new ReadResize(WarUp5.this);
				
				try {
					// The ReadResize bitmap is only shown on screen, while the full-size
					// MediaStore bitmap in yourSelectedImage is what formatMark later scales and
					// uploads.
					bitmap = readBitR.readBitmap(selectedImageUri);
					yourSelectedImage = MediaStore.Images.Media
            .getBitmap(this.getContentResolver(),
			selectedImageUri);
									
					 /** setting image in chosen image imageview **/
		            chosenImage.setImageBitmap(bitmap);
		
				} catch (IOException e) {
					e.printStackTrace();
					}

			 }
			break;
		case TAKE_PICTURE:
			
			// The camera writes to imageUri rather than returning the photo in the intent, so the
			// image is read back from that URI and shown in the preview popup.
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				
				try {
					bitmap = MediaStore.Images.Media
            				.getBitmap(getContentResolver(), imageUri);
					
		// method calls animations and buttons for popup interface
		buildPopupWindow(bitmap); 
	} catch (Exception e) {
		Log.e("warup5 cam err", e.toString());
		// Frees the decoded bitmap if the failure happened after decoding, such as while building
		// the popup.
		if (bitmap != null) {
			bitmap.recycle();
		}
		Toast.makeText(getApplicationContext(),
        "Yikes. Camera glitch. Please back out and try again.",
        		Toast.LENGTH_SHORT).show();
			}
		}else
		           Toast.makeText(getApplicationContext(),
        "Yikes. Camera glitch. Please back out and try again.",
        		Toast.LENGTH_SHORT).show();
			break;
		
		case MAKE_NOTE:
			if (resultCode != RESULT_OK) break; // no note saved: keep the chosen image
			try {
                // The note is read back from the same file passed to DrawActivity in MakeNote,
                // decoded at half size, and becomes the image to upload.
                File pictureFile = DrawActivity.getMsgFile();
                                    
                     Bitmap drawBmp
				     = BitmapFactory.decodeFile(pictureFile.toString(), options);
        yourSelectedImage = drawBmp;
			            
			chosenImage.setImageBitmap(drawBmp);
			Toast.makeText(getApplicationContext(),
					"Upload hand written note or attach an image from gallery.",
							Toast.LENGTH_SHORT).show();
			} catch (Exception e){
				Toast.makeText(getApplicationContext(),
						"Nothing saved.", Toast.LENGTH_SHORT).show();
			}
			break;
		case SEND_EMAIL:
			Toast.makeText(this, "Most excellent.", Toast.LENGTH_SHORT).show();
			break;
		 }
		}
    
    /**
     * Reads the fused provider's last known location and shows it in the coordinate views; those
     * views, not fields, are where formatMark later reads the values.
     */
    protected void getCurrGPS() {
        // check if permissions have been granted so can use GPS
    int hasPerms = ContextCompat.checkSelfPermission(this,
           Manifest.permission.ACCESS_FINE_LOCATION)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    // we won't have perms for android Marshmallow+ till the user allows them
		if (hasPerms == PackageManager.PERMISSION_GRANTED) {
		FusedLocationProviderClient mFusedLocationClient
        = LocationServices.getFusedLocationProviderClient(this.getApplicationContext());
	    // Asynchronous: the views update only when the task succeeds, and a null location leaves
	    // the previous text in place.
	    mFusedLocationClient.getLastLocation() 
					                .addOnSuccessListener(new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							// Got last known location. In some rare situations this can be null.
							if (location != null) {
			//display in form fields
			scrn_lat.setText(Double.toString(location.getLatitude()));
			scrn_lng.setText(Double.toString(location.getLongitude()));
							}
						}
					});

			} else {
					super.requestAppPermissions(new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION},
						           R.string.loc_permission,
                            REQUEST_PERMISSIONS);
			}
	    }
	 

   
    /**
     * Checks camera and both storage permissions, and requests them instead of opening the camera
     * if any is missing; the user must press the button again after granting.
     */
    private void TakePhoto(View v) {
		
    	 // We have to explicitly grant the following permissions for Android 6+
    	int hasPerms = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
    			+ ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		 // Three results summed: any denial makes the total negative, so it differs from 0.
		 hasPerms += ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    			if (hasPerms != PackageManager.PERMISSION_GRANTED) {
    				super.requestAppPermissions(new String[]{ Manifest.permission.CAMERA,
            							Manifest.permission.READ_EXTERNAL_STORAGE,
							                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.loc_permission, REQUEST_PERMISSIONS);
    			} else {
    	            	      	         
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        			
	    // update for Android 7 to use a content URI
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            // Below Android 7 a plain file URI on shared storage is passed to the camera app.
            File file = new File(Environment.getExternalStorageDirectory(), "WARshot.jpg");

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(file));
            imageUri = Uri.fromFile(file);
		} else {
            // share the file through a FileProvider content URI
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "WARshot.jpg");
			// From Android 7 a file URI cannot be handed to another app, so the file is shared
			// through a content URI; the authority must match a FileProvider declared with that
			// name.
			Uri imageURI = FileProvider.getUriForFile(getApplicationContext(),
                 getApplicationContext().getPackageName() + ".provider", file);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
			imageUri = imageURI;
        }
		            	
		// let the camera app read the content URI
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		 
		// Without this check startActivityForResult would throw when no camera app is installed.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

		startActivityForResult(takePictureIntent, TAKE_PICTURE);
		} else 
		  Toast.makeText(getApplicationContext(), 
				"Sorry no camera app, write a note instead.",
					Toast.LENGTH_SHORT).show();
    			}
		}
    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target URI if the activity is recreated while the camera app is in
        // front, so TAKE_PICTURE can still find the photo.
        outState.putParcelable("file_uri", imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the URI saved above; without it the TAKE_PICTURE branch would read from a null
        // URI after recreation.
        imageUri = savedInstanceState.getParcelable("file_uri");
    }

	/**
	 * The permission request does not block: the drawing screen starts immediately, whatever the
	 * user answers.
	 */
	private void MakeNote() {
		// we have to explicitly grant the following permissions for Android 6+
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
						super.requestAppPermissions(new String[]{
				    Manifest.permission.WRITE_EXTERNAL_STORAGE},
						R.string.loc_permission, REQUEST_PERMISSIONS);
		            }

		// start a new activity to provide the user a drawing template to use    as a Note
		Intent intent = new Intent(WarUp5.this, DrawActivity.class);
		// The output file is passed along so the drawing screen and the MAKE_NOTE branch use the
		// same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
		startActivityForResult(intent, MAKE_NOTE);
	}


	/**
	 * Empties the four text fields and the preview, and drops the pending image so the next upload
	 * needs a new picture.
	 */
	private void resetFormOnUpload() {
		nameMark.setText("");
		webPage.setText("");
		howHigh.setText("");
		message.setText("");
		this.getChosenImage().setImageBitmap(null);
		yourSelectedImage = null;		
	}

	public ImageView getChosenImage() {
		return chosenImage;
	}

	public void setChosenImage(ImageView chosenImage) {
		this.chosenImage = chosenImage;
	}

	/** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type) {
		// Wraps getOutputMediaFile; a type other than image or video makes that method return
		// null.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before
		//doing this.
		File mediaStorageDir = new File(Environment
        			.getExternalStoragePublicDirectory(
					    Environment.DIRECTORY_PICTURES), 
					File.separator + "WAR");
		// This location works best if   you want the created
        //images to be shared
		//between applications and persist after our app has been uninstalled.
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		// Create a media file name
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
			    .format(new Date());
		File mediaFile;
		// Names are "IMG" or "VID" followed by the yyyyMMdd_HHmmss timestamp, in a WAR folder
		// under the public Pictures directory; two calls in the same second get the same name.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator 
					+ "IMG" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
            		+ "VID" + timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

    /**
     * Called by the base class once the requested permissions are granted; the request code is
     * ignored here.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        Toast.makeText(this,
                "Activated camera and GPS for  geotagging your current location.",
                                        Toast.LENGTH_SHORT).show();
    }
    	
	         /**
	          * Shows the captured photo in a centred popup offering share, cancel or
	          * use-for-upload; the bitmap is captured by the click handlers.
	          */
	         private void buildPopupWindow(final Bitmap imageBmp) {
             LayoutInflater inflater 
        = (LayoutInflater) this.
        		getSystemService(LAYOUT_INFLATER_SERVICE);
             View popupView = inflater.inflate(R.layout.popup4, null);
             
             ImageButton send = (ImageButton) popupView.findViewById
            		 		(R.id.button_send);
             ImageButton cancel = (ImageButton) popupView.findViewById
            		 		(R.id.button_cancel);
             ImageButton upload = (ImageButton) popupView.findViewById
            		 		(R.id.button_upload);
             ImageView cam_image = (ImageView) popupView.findViewById
            		 		(R.id.iview);
             cam_image.setImageBitmap(imageBmp);
             
             // Wrap-content sizing lets the popup take the size of its layout, and focusable with
             // outside touches off keeps input in the popup until a button closes it.
             popupWindow = new PopupWindow(
                     popupView, 
                     LayoutParams.WRAP_CONTENT, 
                     LayoutParams.WRAP_CONTENT);
             // make the popup window focusable
             popupWindow.setFocusable(true);
             // touches outside the popup don't dismiss it
             popupWindow.setOutsideTouchable(false);
             // ensure popup  window stays in place when keyboard popups  
             popupWindow.setSoftInputMode
             			(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
             //show the popup window on center of screen
             popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
          
         send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// share the image through another app
				final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
				intent2.setAction(Intent.ACTION_SEND);
				intent2.putExtra(android.content.Intent.EXTRA_SUBJECT, "My latest WAR tag under handle: " + str_handle);
				intent2.putExtra(android.content.Intent.EXTRA_TEXT, "Get the app at https://play.google.com/store/apps/details?id=org.dradalin");
				intent2.setType("image/jpeg");
				// Shares the file the camera wrote to, through imageUri, rather than the decoded
				// bitmap.
				intent2.putExtra(android.content.Intent.EXTRA_STREAM, 
				                 Uri.parse(imageUri.toString()));
				if(intent2.resolveActivity(getPackageManager()) != null){
				startActivity(intent2);  
				} else {
					Toast.makeText(getApplicationContext(), "Sorry no Sharing app so upload instead.",
							Toast.LENGTH_SHORT).show();
				}
			}
         	});
         
         // Only closes the popup; the photo is not kept as the upload image.
         cancel.setOnClickListener(new OnClickListener() {

        	public void onClick(View v) {
        		Toast.makeText(WarUp5.this, "Take photo or write note.",
        			Toast.LENGTH_SHORT).show();
        		popupWindow.dismiss();
			  }
        	});
         
         // Adopts the captured bitmap as the image to upload and shows it in the form; the upload
         // itself still needs the upload button.
         upload.setOnClickListener(new OnClickListener() {
        	 public void onClick(View v) {
        		 popupWindow.dismiss();
        		yourSelectedImage = imageBmp;
        		chosenImage.setImageBitmap(imageBmp);
        		
 			  }
         	});
    }
  

 /**
  * Collects the form on the UI thread, builds the request fields in the background, and in
  * onPostExecute either reports an error or starts the HTTP upload.
  */
 public class formatMark extends AsyncTask<Void, Integer, String> { 
    
       
       @Override 
       protected void onPreExecute() { 
           super.onPreExecute(); 
          // Reads the toggle's checked state directly so the flag is correct even if the click
          // listener never ran.
          if (skyBtn.isChecked())
  		    str_sky = "1";
  		  else
  			str_sky = "0";      
           
          sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
           num_handle = sharedPrefs.getString("UserId", null);
           text_handle = sharedPrefs.getString("UserName", null);
           str_title = nameMark.getText().toString();
           // The stored user name is prefixed to the title, so user "alpha" with title "Cafe"
           // sends "alpha-Cafe".
           str_title = text_handle+"-"+str_title;
           str_web = webPage.getText().toString();
           str_alt = howHigh.getText().toString();
           // An empty height field sends "4".
           if (str_alt.isEmpty()) str_alt = "4";
          
  		//message strings
           str_msg = message.getText().toString();
           // Coordinates are taken as the text that getCurrGPS put in the views, so an upload
           // sends whatever fix was last shown.
           str_lat = scrn_lat.getText().toString();
           str_lng = scrn_lng.getText().toString();
           
        // setup progress dialog
           progDiag = new ProgressDialog(WarUp5.this);
			progDiag.setMessage("Tagging this spot..");
			progDiag.show();
       }
       @Override 
       protected String doInBackground(Void... params) { 
          // Stays "error" unless every field is put into rparams; a null image, handle or
          // coordinate also ends here through the NullPointerException catch.
          String str_error = "error";
          try {
           // Rejects the upload when the user id is "0" or empty, or when either coordinate is
           // empty or still "0.00".
           if ((yourSelectedImage.equals(null))
           ||(text_handle.equals(null))||(num_handle.equals(null))||(num_handle.equals("0"))
           ||num_handle.equals("")||(str_lat.equals("0.00"))|| 
            (str_lng.equals("0.00"))||str_lat.equals("")||str_lng.equals("")
            ||str_lat.equals(null)||str_lng.equals(null)) {
        	   	   		  
           } else {
              
 			ByteArrayOutputStream baos = new ByteArrayOutputStream();
 				// Halves each side, e.g. 4000x3000 becomes 2000x1500, a quarter of the pixels,
 				// before compressing.
 				int w = (yourSelectedImage.getWidth()/2);
 				int h = (yourSelectedImage.getHeight()/2);
 				
 		Bitmap imgScaledBmp = Bitmap.
 				    createScaledBitmap(yourSelectedImage, w, h, true);			
 				// JPEG at quality 80; the bytes are then Base64-encoded so the image travels as a
 				// plain text form field.
 				imgScaledBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);				
 				byte[] mybitmap = baos.toByteArray();			
 		try{
 			// DEFAULT mode inserts a line break every 76 output characters; if encoding runs out
 			// of memory, the image is recompressed at quality 70 and encoded again.
 			encodedStr = Base64.encodeToString(mybitmap, Base64.DEFAULT);
 		} catch(OutOfMemoryError e) {
 			baos = new ByteArrayOutputStream();
 			imgScaledBmp.compress
 			     (Bitmap.CompressFormat.JPEG, 70, baos);
 			encodedStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            Log.e("war", "Out of memory caught");
 		}
 				
  try{	        baos.close();
  } catch (IOException e){
        	  	Log.e("War", "error closing byte stream");
        }
 		// Each key replaces the value from any earlier upload, since rparams is shared across
 		// tasks.
 		rparams.put("fileUpload", encodedStr);
 		rparams.put("User", num_handle);
 		rparams.put("Title", str_title);
 		rparams.put("webPage", str_web);
 		rparams.put("howHigh", str_alt);
 		rparams.put("Lat", str_lat);
 		rparams.put("Lng", str_lng);
 		rparams.put("Sky", str_sky);
 		rparams.put("message", str_msg);
 		str_error = "";
 		
    }
   } catch (NullPointerException e) {
	   	   
   }
          // Returns either the literal "error" or the literal empty string, which onPostExecute
          // tells apart.
          return str_error; 
       } 

       @Override 
       protected void onProgressUpdate(Integer... values) { 
        
       } 

       @Override 
       protected void onPostExecute(String result) { 
           
        // Closes the progress dialog before the result is reported or the HTTP request starts.
        if (progDiag.isShowing())
        	progDiag.dismiss();
		// Both possible results are compile-time string literals and so the same interned objects,
		// which is why comparing references tells them apart here.
		if (result == "error") 
		    Toast.makeText(getApplicationContext(),
       "Yikes. Problem image or GPS reading. Please go back and try again.",
           			Toast.LENGTH_SHORT).show();
		else  
			triggerAsyncUpload();
       } 
   }
}
