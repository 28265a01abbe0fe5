/*
 * Builds a geotag from a form (title, web page, height, message and a visibility toggle) plus one
 * image, then posts it with the device's current coordinates to a fixed remote endpoint. GPS
 * updates write latitude and longitude into two text views, and those views are the only place the
 * upload reads the position from. The image comes from the gallery, from a hand-drawn note, or
 * from a camera shot that the user accepts in a popup; each path stores it in yourSelectedImage.
 * Pressing upload runs formatMark, which reads the form on the UI thread, scales and
 * Base64-encodes the image into the shared rparams in the background, and then calls makeHTTPCall.
 * A successful post clears the form and the image.
 */
package org.dradalin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.GoogleApiClient;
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
 * This class provides for a form user interface to upload all tag details
 * together with an image picked from the gallery, taken with the camera
 * or drawn as a note.
 * Run-time permissions are requested from the user where needed.
 * Each tag detail is added to the request parameters individually.
 *
 */

@SuppressWarnings({ "unused", "unchecked" })
public class WarUp3 extends RuntimePermissionActivity {
	//----------------------

    private PopupWindow popupWindow;
	// Request codes passed to startActivityForResult and matched in onActivityResult; each must
	// stay distinct so a returning picker, camera or note screen reaches the right case.
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int MAKE_NOTE = 3;
	private static final int SEND_EMAIL = 5;
	// Passed to every requestAppPermissions call of the base class, whatever set of permissions is
	// being asked for.
	private static final int REQUEST_PERMISSIONS = 20;
	//----------------------
	public Integer sky;
	// Selects the file extension in getOutputMediaFile; any other value makes it return null.
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private Uri fileUri;
	// Content URI of the camera output file; onActivityResult reads the photo back from here, and
	// it is saved and restored across activity recreation.
	public Uri imageUri;//set for storage of photos
	public Bitmap bitmap;
	// The image formatMark uploads; null until a gallery pick, a note or an accepted camera photo
	// sets it, and set back to null after a successful post.
	private Bitmap yourSelectedImage = null;
	private GoogleApiClient client;
	//--------------------
	private double curr_lat;
	private double curr_lng;
	// Final so the instance registered in getCurrGPS is the same one removed in onDestroy.
	private final LocationListener mlocListener = new MyLocationListener();
	private String str_lat = "0";//value from table is double but we test on string
	private String str_lng = "0";
	// Endpoint that makeHTTPCall posts rparams to.
	private String remotehost = "https://geotag.example/tagupmobn2.php";
	//----------------------
	private String str_title = "";
	private String str_web = "";
	// Default height; onPreExecute always overwrites it, turning an empty field into "1".
	private String str_alt = "15";
	private String str_msg = " ";
	public String num_handle;
	public String LiveID;
	public String LiveName;
	// These three are read from WarLogon's static fields once, when the activity object is
	// constructed.
	public final Integer int_handle = WarLogon.handleId;
	public final String str_handle = WarLogon.handleTxt;
	public final String text_handle = WarLogon.handleTxt;
	// Sent as the Sky parameter: "1" for the restricted choice, "0" for public; onPreExecute
	// recomputes it from the toggle's checked state.
	private String str_sky = "1";
	private ProgressDialog progDiag = null;
	private String encodedStr = null; // base64 converted bytes
	// Filled in doInBackground and posted in makeHTTPCall; as a field it carries the values
	// between those two steps and is reused by later uploads.
	private RequestParams rparams = new RequestParams();
	private MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	private ByteArrayBody bab = null;
	private String scrnMsg;
	private String scrnMsg2;

	private TextView handleNum;
	private EditText nameMark;
	private EditText webPage;
	private EditText howHigh;
	private EditText message;
	private TextView scrn_lat;
	private TextView scrn_lng;
	private ImageView chosenImage;
	private File pictureFile;
	
	ToggleButton skyBtn;
	
	
	//----------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main7);
		
		// Blink effect: alpha goes from opaque to transparent in 500 ms, then reverses, repeating
		// forever, so a blinking button fades out and back in once a second.
		final Animation a = new AlphaAnimation(1.00f, 0.00f);
		a.setDuration(500);
		a.setInterpolator(new LinearInterpolator());
		a.setRepeatCount(Animation.INFINITE);
		a.setRepeatMode(Animation.REVERSE);
		
		final Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
		final Animation rotatebtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatebtn);
		
		final TextView txt_handle = (TextView) findViewById(R.id.handle);
		// The upload guard below refuses to post while this view's text is empty.
		txt_handle.setText(text_handle);
		final ImageButton pickImage = (ImageButton) findViewById(R.id.pickImage);
		final ImageButton takePhoto = (ImageButton) findViewById(R.id.photoBtn);
		takePhoto.startAnimation(a);
		final ImageButton makeNote = (ImageButton) findViewById(R.id.noteBtn);
		makeNote.startAnimation(a);
		//PROVIDE WAY TO DELETE OLD POSTS 
		final ImageButton deleteButton = (ImageButton) findViewById(R.id.deltags);

		//To be harvested by formatMark
		skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
		skyBtn.setSelected(true);
		skyBtn.setOnClickListener(
			new View.OnClickListener( ) {
				public void onClick(View v) {
					// Checked gives "1" and unchecked "0"; onPreExecute re-reads the checked
					// state, so the upload follows the toggle even if this handler did not run.
					boolean on = ((ToggleButton) v).isChecked();
					if (on) {
						skyBtn.setSelected(true);
						str_sky = "1";
						Toast.makeText(getApplicationContext(), "Restricted viewing for private clique.", Toast.LENGTH_SHORT).show();
					}
					else {
						str_sky = "0";
						Toast.makeText(getApplicationContext(), "For general public viewing.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		);
				
		//----------------------
		chosenImage = (ImageView) findViewById(R.id.chosenImage);//user message upload
		
	    nameMark = (EditText) findViewById(R.id.nameMark);
	    webPage = (EditText) findViewById(R.id.webPage);
	    howHigh = (EditText) findViewById(R.id.howHigh);
	    message = (EditText) findViewById(R.id.msg);
	    scrn_lat = (TextView) findViewById(R.id.scrn_lat);
	    scrn_lng = (TextView) findViewById(R.id.scrn_lng);
	    scrn_lat.setText("0");
	    scrn_lng.setText("0");		
		
	    //Launch upload
		final ImageButton uploadMark = (ImageButton) findViewById(R.id.uploadMark);


		//setup standard UI fab button
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks for location, camera and storage in one request; onPermissionsGranted then
				// starts location updates if both location permissions were granted.
				requestAppPermissions(new
								String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION,
								android.Manifest.permission.ACCESS_FINE_LOCATION,
								android.Manifest.permission.CAMERA,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
						,R.string.loc_permission,REQUEST_PERMISSIONS);
			}
		});

		// Starts location updates at creation; without permission it requests it instead, and
		// onPermissionsGranted calls it again after a grant.
		getCurrGPS();
		
		pickImage.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Each button clears its own blink and starts the blink of the next step, here the
	        	// upload button.
	        	v.clearAnimation();
	        	uploadMark.startAnimation(a);
	        	takePhoto.clearAnimation();
	        	makeNote.clearAnimation();
	        	Intent intent = new Intent();
	        	intent.setType("image/*");
	        	intent.setAction(Intent.ACTION_GET_CONTENT);
	        	try{
	        		// A chooser lets the user pick the app; the picked image returns to
	        		// onActivityResult under SELECT_PICTURE.
	        		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);	        	
	        	}catch(ActivityNotFoundException e){
	        		Toast.makeText(getApplicationContext(), "Perhaps install a File manager or File explorer", Toast.LENGTH_SHORT).show();
	        	}
	        }
		});

		takePhoto.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	v.clearAnimation();
	        	pickImage.startAnimation(a);
	        	uploadMark.startAnimation(a);
	        	makeNote.clearAnimation();
	        	TakePhoto(v);
	        }
		});


		makeNote.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	v.clearAnimation();
	        	pickImage.clearAnimation();
	        	takePhoto.clearAnimation();
	        	uploadMark.startAnimation(a);
	        	MakeNote();
	        }
		});


		uploadMark.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	v.clearAnimation();
	        	takePhoto.clearAnimation();
	        	makeNote.clearAnimation();
	        	pickImage.clearAnimation();

				// Checks run in order: network first, then login, and only then the upload task.
				if(!isNetworkAvailable()){
	        		Toast.makeText(getApplicationContext(),
	        		        "Ooopsies, no internet connection, " +
							"please use your settings or browser to connect first.", Toast.LENGTH_SHORT).show();
	        	} else if (   txt_handle.getText().toString().equals("") || 
	        			text_handle == null || text_handle.equals("") || text_handle.equals(0)  ){ 
	   			   // An empty handle counts as a lost login: the user is sent to SplashScreen and
	   			   // finish removes this form from the back stack.
	   			   Toast.makeText(getApplicationContext(), "Yikes. No longer logged in. " +
						   "Please log in.", Toast.LENGTH_SHORT).show();
				   Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
				   startActivity(intent);
				   finish();
	        	} else {
					// A new task is created on every press because an AsyncTask instance can be
					// executed only once.
					new formatMark().execute();
				}
			}
		}); 

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// DeleteScreen receives the handle text under the extra key "handle".
				Intent intent = new Intent(WarUp3.this, DeleteScreen.class);
				intent.putExtra("handle", str_handle);
				startActivity(intent);				
			}
		});

	}

   // Writes each fix into the two coordinate views, which formatMark later reads as strings; the
   // double fields themselves are not sent.
   public class MyLocationListener implements LocationListener {

	    @Override
	    public void onLocationChanged(Location loc)
	    {
	    	curr_lat=loc.getLatitude();
	    	curr_lng =loc.getLongitude();
	        // A fix of exactly 0.0, 0.0 shows the words "lat" and "lng" rather than "0.0"; any
	        // other fix, e.g. 51.5 and -0.12, is shown as given by Double.toString.
	        if(curr_lat == 0.0 && curr_lng == 0.0){
	        	scrn_lat.setText("lat");
				scrn_lng.setText("lng");
	        } else {	        	
	        	scrn_lat.setText(Double.toString(curr_lat));
	        	scrn_lng.setText(Double.toString(curr_lng));				
			}
	    }
	 
	 
	    @Override
	    public void onProviderDisabled(String provider)
	    {
	    }
	 
	 
	    @Override
	    public void onProviderEnabled(String provider)
	    {
	    }
	 
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras)
	    {
	 
	    }
	}

   // Returns true when the system reports an active network, false when getActiveNetworkInfo gives
   // null.
   private boolean isNetworkAvailable() {
	      ConnectivityManager connectivityManager 
	            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	      return activeNetworkInfo != null;
	   }

	// Three phases: onPreExecute collects the form on the UI thread, doInBackground validates and
	// fills rparams, and onPostExecute either shows an error or starts the HTTP post.
	public class formatMark extends AsyncTask<Void, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    if(skyBtn.isChecked()) {
				str_sky = "1";
		    } else {
		    	str_sky = "0";
		    }
			// The user id is read from WarLogon at upload time, unlike the handle fields captured
			// at construction.
			num_handle = WarLogon.handleId.toString();
			//---------------------		
			str_title = nameMark.getText().toString();
			// The handle is prefixed to the title: handle "h1" and title "Bridge" give
			// "h1-Bridge"; an empty title still gives "h1-".
			str_title = text_handle + "-" + str_title;
			str_web = webPage.getText().toString();
			str_alt = howHigh.getText().toString();
			// A blank height field is sent as howHigh=1.
			if(str_alt.equals("")) {
				str_alt = "1";
			}		
			str_msg = message.getText().toString();
			// Coordinates are the current text of the views: "0" until the first fix arrives,
			// which doInBackground rejects.
			str_lat = scrn_lat.getText().toString();
			str_lng = scrn_lng.getText().toString();			
			//--------------------
			progDiag = new ProgressDialog(WarUp3.this);
			progDiag.setMessage("Tagging this spot..");
			progDiag.show();	
	    }		
		
		@Override
		protected String doInBackground(Void... params0) {
			try{
				// yourSelectedImage.equals(null) dereferences the field, so with no image chosen
				// it throws NullPointerException, which the catch below turns into "error"; the
				// other tests reject a user id of "0" or empty and coordinates still at "0".
				if(yourSelectedImage.equals(null) 
                 || text_handle.equals(null)
	                 || num_handle.equals(null)
	                 || num_handle.equals("0") 
	                 || num_handle.equals("") 
	                 || str_lat.equals("0")
	                 || str_lng.equals("0"))
	             {
	                    return "error";
	            } else {

					ByteArrayOutputStream bytes =
							new ByteArrayOutputStream();

					// half the width and height of the selected image
					int nw = yourSelectedImage.getWidth() / 2;
					int nh = yourSelectedImage.getHeight() / 2;
					Bitmap scaled = Bitmap.createScaledBitmap(yourSelectedImage, nw, nh, true);
					// JPEG at quality 80 into the in-memory stream.
					scaled.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
					byte[] chosenDocBytes3 = bytes.toByteArray();
					try {
						// Base64.DEFAULT inserts line breaks into the output; if encoding runs out
						// of memory the scaled image is recompressed at quality 70 into a fresh
						// stream and encoded again.
						encodedStr = Base64.encodeToString(chosenDocBytes3,
								Base64.DEFAULT);
					} catch (OutOfMemoryError e) {
						 bytes =
								 new ByteArrayOutputStream();
						scaled.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

						encodedStr = Base64.encodeToString(bytes.toByteArray(),
								Base64.DEFAULT);
						Log.e("war", "Out of memory caught");

					}

					try {
						bytes.close();
					} catch (IOException e) {
						Log.e("War", "error closing byte stream");
					}
					// These keys are the form field names the server receives; renaming one
					// changes the request.
					rparams.put("fileUpload", encodedStr);
					rparams.put("User", num_handle);
					rparams.put("Title", str_title);
					rparams.put("webPage", str_web);
					rparams.put("howHigh", str_alt);
					rparams.put("Lat", str_lat);
					rparams.put("Lng", str_lng);
					rparams.put("Sky", str_sky);
					rparams.put("message", str_msg);
				}
			  // Any value other than "error" makes onPostExecute start the post.
			  return "";
			}catch(NullPointerException e){//no image selected or handle missing
				return "error";
			}
		}

	   
	        @Override
	        protected void onProgressUpdate(Integer... values){
	        	super.onProgressUpdate(values);
	        }
	        @Override
	        protected void onPostExecute(String response){//response is looking at result of doInBackground
	        	// Dismissed before the post, so the dialog covers only the image preparation.
	        	if (progDiag.isShowing()) {
	        		progDiag.dismiss();
	        	}
	        	if(response == "error" ) {
	        		Toast.makeText(getApplicationContext(), "Yikes. No image or GPS detected. " +
							"Please try again.", Toast.LENGTH_SHORT).show();
	        	} else {
	        		// Runs on the UI thread, where the HTTP client is created.
	        		triggerAsyncUpload();
	        	}
	        }
	    }
	
	// The form is cleared only when the server answers with success, so a failed upload keeps
	// what the user entered.
	public	void triggerAsyncUpload(){	
		makeHTTPCall(); 	
	}

	public	void makeHTTPCall(){
		// A new client per upload; the handler reports the outcome asynchronously, after this
		// method has returned.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(remotehost, rparams,new AsyncHttpResponseHandler() {
			@Override    	
	        public void onSuccess(int statusCode,
	            Header[] headers,byte[] responseBody) {//called when response HTTP status is "200 OK"
				// Clearing also nulls yourSelectedImage, so a second upload without choosing a new
				// image fails validation with the "No image" message.
				resetFormOnUpload();
	    		Toast.makeText(getApplicationContext(), "Geotag successful! " +
						"Go back to scope with camera.", Toast.LENGTH_SHORT).show();
	        }
	 
			@Override
	        public void onFailure(int statusCode,Header[] headers, byte[] errorResponse, Throwable e){//called when the request fails
				progDiag.hide(); // hide the progress dialog to see the original alert box.
				// When Http response code is '404'
				if(statusCode == 404){
					Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
				}
				// When Http response code is '500'
				else if(statusCode == 500){
					Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
				}
				// When Http response code other than 404, 500
				else{
					// Any status other than 404 or 500 gets the generic message with the numeric
					// code appended.
					Toast.makeText(
							getApplicationContext(),
							"Error Occured-Most Common Errors: "
									+ "Device not connected to Internet. "
									+ "Web App is not deployed in App server. "
									+ "App server is not running" + " HTTP Status code : "
									+ statusCode, Toast.LENGTH_LONG).show();
				}
			}		       
	        
		});		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	        super.onActivityResult(requestCode, resultCode, data);
	        // These options are used only when decoding the note: inSampleSize 2 halves each side,
	        // so a 1080x1920 note decodes as 540x960.
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 2;
	        options.inPurgeable = true;
	        Uri uri ;
	        
	        switch (requestCode) {
	        	case SELECT_PICTURE:
	        		if (resultCode == RESULT_OK) {
	        			ReadResize image ;
	        			// Two decodes of the same URI: bitmap from ReadResize fills the preview,
	        			// while yourSelectedImage, the one uploaded, is read through MediaStore.
	        			// An IOException only prints the trace and keeps the previous selection.
	        			uri = data.getData();
	        			if (null != uri) {
	        				image = new ReadResize(this);
	        				try {
								bitmap = image.readBitmap(uri);
								yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
								chosenImage.setImageBitmap(bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
	        			}
	        		}
	        		break;
	        		
	        	case TAKE_PICTURE:
					if (resultCode == RESULT_OK) {// image captured
						Bitmap popupBitmap = null;
                        try{
                        	// Reads the photo the camera wrote to imageUri and shows it in a
                        	// popup; it becomes the upload image only if the user accepts it
                        	// there.
                        	popupBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
							buildPopupWindow(popupBitmap);
                        }catch(Exception e){
                        	// If the popup fails after the decode succeeded, the decoded bitmap is
                        	// recycled before the error toast.
                        	if (popupBitmap != null) {
                        		popupBitmap.recycle();
                        	}
                        	Toast.makeText(getApplicationContext(), "Yikes. Camera glitch. Please try again.", Toast.LENGTH_LONG).show();
                        }            
					}else Toast.makeText(getApplicationContext(), "Yikes. Camera glitch. Please try again.", Toast.LENGTH_LONG).show();        		        		
                break;
                
	        	case MAKE_NOTE:
	        		if (resultCode != RESULT_OK) break; // no note saved: keep the chosen image
	        		try{
	        			// The note is read from DrawActivity's fixed file. A missing file lands in
	        			// the catch.
	        			yourSelectedImage = BitmapFactory.decodeFile(DrawActivity.getMsgFile().toString(),options);

	        			chosenImage.setImageBitmap(yourSelectedImage);
	        			Toast.makeText(getApplicationContext(), "Upload hand written note or attach an image from gallery.", Toast.LENGTH_SHORT).show();
	        		}catch(Exception e){
	        			Toast.makeText(getApplicationContext(), "Nothing saved.", Toast.LENGTH_SHORT).show();
	        		}
	        		break;
	        
	        	case SEND_EMAIL:
	        		Toast.makeText(this, "Most excellent.", Toast.LENGTH_SHORT).show();
	        		break;	        	
	        }
	 }
	

	protected void getCurrGPS(){
		LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// checkSelfPermission returns 0 for granted and -1 for denied, so the sum equals 0 only
		// when both are granted; one denied gives -1.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED)
		{
			// GPS provider with 0 ms and 0 m minimums, so every fix the provider reports reaches
			// the listener.
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
		} else {
			super.requestAppPermissions(new
							String[]{
							android.Manifest.permission.ACCESS_COARSE_LOCATION,
							android.Manifest.permission.ACCESS_FINE_LOCATION,},
					R.string.loc_permission,REQUEST_PERMISSIONS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
	}

	private void TakePhoto(View v) {// save image to device
		// Same summing rule over three permissions: the camera starts only when all three are
		// granted; otherwise they are requested and the user must tap again.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA ) +
							ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
							ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED){
			super.requestAppPermissions(new
							String[]{
							android.Manifest.permission.CAMERA,
							android.Manifest.permission.READ_EXTERNAL_STORAGE,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					R.string.loc_permission, REQUEST_PERMISSIONS);
		} else {
			//open camera app
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Fixed file name in the app's own pictures directory, so each new photo replaces the
			// previous one.
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"WARshot.jpg");
			// The camera app writes into the file through a FileProvider URI, whose authority must
			// match the provider the app declares.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", file));
			// Kept because onActivityResult reads the photo from this URI rather than from the
			// result intent.
			imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", file);
			// resolveActivity is null when no app handles image capture, in which case the user is
			// told to write a note.
			if(takePictureIntent.resolveActivity(getPackageManager()) != null){
				startActivityForResult(takePictureIntent, TAKE_PICTURE);
			}else{
				Toast.makeText(getApplicationContext(), "Sorry no camera app, write a note instead.", Toast.LENGTH_SHORT).show();
			}    
		}
	 }
	
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {// save image from camera intent
		 super.onSaveInstanceState(outState);
		 //save file URL in case of screen orientation change
		 outState.putParcelable("file_uri", imageUri);
	 }
	
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {// restore image from camera intent
		 super.onRestoreInstanceState(savedInstanceState);
		 // Get file url 
		 imageUri = savedInstanceState.getParcelable("file_uri");
	 }
	
	private void MakeNote(){
		// Unlike TakePhoto, the note screen opens whether or not the storage permission is already
		// granted.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
				!= PackageManager.PERMISSION_GRANTED)
		{
			super.requestAppPermissions(new
							String[]{
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					R.string.loc_permission,REQUEST_PERMISSIONS);
		}
		Intent intent = new Intent(this, DrawActivity.class);
		// The note is read back in onActivityResult from this same DrawActivity file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
		startActivityForResult(intent, MAKE_NOTE);		
	}
	

	
	// Clears only the text fields and the image; coordinates and the visibility toggle stay, so
	// another tag at the same spot reuses the current fix.
	private void resetFormOnUpload(){
		nameMark.setText("");
		webPage.setText("");
		howHigh.setText("");
		message.setText("");
		getChosenImage().setImageBitmap(null);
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
	
	/** Create a File for saving an image **/
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), File.separator+ "WAR");
                  // This location works best if you want the created images to be shared
                  // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a media file name
        // using the date stamp
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

	// Called by the base class after a grant; location is re-checked because the granted set may
	// not include both location permissions.
	@Override
	public void onPermissionsGranted(int requestCode) {
		Toast.makeText(this, "Activated camera and GPS for  geotagging your current location.", Toast.LENGTH_SHORT).show();
		// With location granted, start the updates that getCurrGPS could not start before.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			getCurrGPS();
		}
	}
	
	
	// Shows the captured photo centred over the form with three buttons: share it, close, or use
	// it as the upload image.
	private void buildPopupWindow(final Bitmap popupBitmap) {
	    
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView=layoutInflater.inflate(R.layout.popup4, null);
	    ImageButton imageEmail = (ImageButton) popupView.findViewById(R.id.button_send);
	    ImageButton imageClose = (ImageButton) popupView.findViewById(R.id.button_cancel);
	    ImageButton imageChosen = (ImageButton) popupView.findViewById(R.id.button_upload);
	    final ImageView iview =(ImageView) popupView.findViewById(R.id.iview);
	    iview.setImageBitmap(popupBitmap);
	    
		
	    popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
	    		WindowManager.LayoutParams.WRAP_CONTENT);
	    
	    // Focusable so the popup takes input and can be dismissed with the back key; touches
	    // outside it are not treated as outside touches.
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(false);
	    
	    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	    
	   	imageEmail.setOnClickListener(new View.OnClickListener() {
	   		@Override
			public void onClick(View v) {
	   			// Shares the camera file by its content URI as a JPEG, with the handle in the
	   			// subject.
	   			Intent sendIntent = new Intent(Intent.ACTION_SEND);
	   			sendIntent.setAction(Intent.ACTION_SEND);
	   			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My latest WAR tag under handle: "+str_handle);
	   			sendIntent.putExtra(Intent.EXTRA_TEXT, "Get the app at https://play.google.com/store/apps/details?id=org.dradalin");
	   			sendIntent.setType("image/jpeg");
	   			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri.toString()));

	   			// When no app can handle the share, the user is pointed to uploading instead.
	   			if(sendIntent.resolveActivity(getPackageManager()) != null){
	   				startActivity(sendIntent);
	   			}else{
	   				Toast.makeText(getApplicationContext(), "Sorry no Sharing app so upload instead.", Toast.LENGTH_SHORT).show();
	   			}
	   			
	   		}
	    	});
	    
	    imageClose.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View v) {
	    			// Closing leaves yourSelectedImage as it was, so the photo is not attached.
	    			Toast.makeText(WarUp3.this, "Take photo or write note.", Toast.LENGTH_SHORT).show();
	    			popupWindow.dismiss();
	    		}
	    	});
	    
	    imageChosen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(WarUp3.this, "Add 2. title etc. then 5. light it up.", Toast.LENGTH_SHORT).show();
    			// Makes the popup's photo the upload image and the preview; the popup is then
    			// dismissed.
    			yourSelectedImage = popupBitmap;					
				chosenImage.setImageBitmap(popupBitmap);
				popupWindow.dismiss();				
			}
			});
		}
	
		
	
}
