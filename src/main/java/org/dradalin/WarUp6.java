/*
 * Runs the screen where a user builds one geotag and uploads it. The image comes from the gallery,
 * the camera or a drawn note, and the form fields and last known location fill the rest. The
 * upload button runs formatMark: onPreExecute copies the views into the str_ fields,
 * doInBackground encodes yourSelectedImage into rparams, and onPostExecute hands off to
 * makeHTTPCall, which posts rparams to remotehost. Latitude and longitude are read from the
 * scrn_lat and scrn_lng text views, so getCurrGPS must have filled them before an upload can pass
 * the checks. A camera photo is held in a popup and only becomes the upload image when that
 * popup's upload button is pressed.
 */
package org.dradalin;

import android.Manifest;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.GoogleApiClient;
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

public class WarUp6 extends RuntimePermissionActivity{
	public String	LiveID;
	public String	LiveName;
	public Bitmap	bitmap;
	public String	num_handle;
	public Integer	sky;

	private static final int	SELECT_PICTURE	= 1;
	private static final int	TAKE_PICTURE	= 2;
	private static final int	MAKE_NOTE		= 3;
	private static final int	SEND_EMAIL		= 5;
	private static final int	REQUEST_PERMISSIONS = 20;

	private ImageView	chosenImage;

	private Bitmap		yourSelectedImage		= null;

	private EditText	nameMark;
	private EditText	webPage;
	private EditText	howHigh;
	private EditText	message;

	private double		curr_lat				= 0;
	private double		curr_lng				= 0;
	private String		str_lat					= "0.00";
	private String		str_lng					= "0.00";

	/**
	 * Endpoint that makeHTTPCall posts the filled rparams to.
	 */
	private String		remotehost				= "http://tagserver.example/tagupmobn2.php";
	private String		str_title				= "";
	private String		str_web					= "";
	/**
	 * Overwritten from the howHigh field on every upload; formatMark falls back to "4", not this
	 * value, when the field is empty.
	 */
	private String		str_alt					= "15";
	private String		str_msg					= " ";
	public Integer		int_handle				= WarLogon.handleId;
	/**
	 * Starts from WarLogon's static value, but onCreate and formatMark replace text_handle with
	 * the stored UserName preference.
	 */
	public String		str_handle				= WarLogon.handleTxt;
	public String		text_handle				= WarLogon.handleTxt;
	/**
	 * Sent as the Sky parameter: "1" for the restricted clique, "0" for public viewing. formatMark
	 * resets it from skyBtn's checked state before every upload, so the toggle is what counts.
	 */
	private String		str_sky					= "1";

	private ProgressDialog	progDiag			= null;

	private String		encodedStr				= null;
	/**
	 * Created once per activity, filled in formatMark.doInBackground and read by makeHTTPCall, so
	 * the same object carries the parameters of every upload from this screen.
	 */
	private RequestParams rparams				= new RequestParams();
	private ByteArrayBody bab					= null;

	private TextView	scrn_lat;
	private TextView	scrn_lng;
	
	private String scrnMsg;
	private String scrnMsg2;
	
	private PopupWindow popupWindow;

	private File pictureFile;
	private TextView handleNum;
	
	private Uri fileUri;
	
	private TextView fab_text;
	
    private GoogleApiClient client;		


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main7);
		
		scrn_lat = (TextView) findViewById(R.id.scrn_lat);
		scrn_lng = (TextView) findViewById(R.id.scrn_lng);
		fab_text = (TextView)findViewById(R.id.fab_text);

		// Called early so the location text views have a chance to be filled before the user
		// presses upload.
		getCurrGPS();

		TextView txtD = (TextView) findViewById(R.id.inst);
		txtD.setSelected(true);
		
		// Fades from opaque to clear in 500 ms and reverses forever, one blink per second. The
		// click handlers move it onto whichever button should be pressed next.
		Animation anim1 = new AlphaAnimation(1.0f, 0.0f);
		anim1.setDuration(500L);
		anim1.setInterpolator(new LinearInterpolator());
		anim1.setRepeatCount(Animation.INFINITE);
		anim1.setRepeatMode(Animation.REVERSE);
		
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
		
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatebtn);
		

		final TextView txt_handle = (TextView) findViewById(R.id.handle);
		sharedPrefs = getSharedPreferences("WARprefs", Context.MODE_PRIVATE);
		// Both values may be null if nothing was stored; the upload handler and formatMark check
		// the handle again before sending.
		num_handle = sharedPrefs.getString("UserId", null);
		text_handle = sharedPrefs.getString("UserName", null);
		txt_handle.setText(text_handle);

		final ImageButton	uploadMark			= (ImageButton) findViewById(R.id.uploadMark);
		final ImageButton	pickImage			= (ImageButton) findViewById(R.id.pickImage);
		final ImageButton	takePhoto			= (ImageButton) findViewById(R.id.photoBtn);
		takePhoto.startAnimation(anim1);
		final ImageButton	makeNote			= (ImageButton) findViewById(R.id.noteBtn);
		makeNote.startAnimation(anim1);
		final ImageButton	deleteBtn			= (ImageButton) findViewById(R.id.deltags);
		
		skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
		skyBtn.setSelected(true);

		skyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle has already flipped when onClick runs, so isChecked is the new state.
				boolean on = ((ToggleButton) v).isChecked();
				if (on) {
					skyBtn.setSelected(true);
					str_sky = "1";
					Toast.makeText(getApplicationContext(), "Restricted viewing for private clique.",
							Toast.LENGTH_SHORT).show();
				} else {
					str_sky = "0";
					Toast.makeText(getApplicationContext(), "For general public viewing.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		chosenImage = (ImageView) findViewById(R.id.chosenImage);

		nameMark = (EditText) findViewById(R.id.nameMark);
		webPage = (EditText) findViewById(R.id.webPage);
		howHigh = (EditText) findViewById(R.id.howHigh);
		message = (EditText) findViewById(R.id.msg);
		
		//setup Toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// setup floating action button
		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
		//add blinking
		Animation fabAnimation = new AlphaAnimation(0.0f, 1.0f);
		fabAnimation.setDuration(1500);
		fabAnimation.setStartOffset(20);
		fabAnimation.setRepeatMode(Animation.REVERSE);
		fabAnimation.setRepeatCount(Animation.INFINITE);
		fab.startAnimation(fabAnimation);
		
		// set click listener
		fab.setOnClickListener(new View.OnClickListener()  {
		  @Override
		    public void onClick(View v) {
		        // Request permissions before trying to access current location
			    WarUp6.super.requestAppPermissions(new String[]{
		            android.Manifest.permission.ACCESS_COARSE_LOCATION,
		            android.Manifest.permission.ACCESS_FINE_LOCATION,
		    		Manifest.permission.CAMERA,
			        Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.loc_permission,
			        REQUEST_PERMISSIONS);
		    	getCurrGPS();
 
		  }
		});

		pickImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.clearAnimation();				
				uploadMark.startAnimation(anim1);
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser throws ActivityNotFoundException when no app can return an image; it
				// is turned into a toast.
				try {
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(), "Perhaps install a File manager or File explorer",
							Toast.LENGTH_SHORT).show();
				}
			}
		});		

		takePhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.clearAnimation();
				pickImage.startAnimation(anim1);
				uploadMark.startAnimation(anim1);
				makeNote.clearAnimation();
				TakePhoto(v);
			}
		});

		makeNote.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.clearAnimation();
				pickImage.clearAnimation();
				takePhoto.clearAnimation();
				uploadMark.startAnimation(anim1);
				MakeNote();
			}
		});

		uploadMark.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.clearAnimation();
				takePhoto.clearAnimation();
				makeNote.clearAnimation();
				pickImage.clearAnimation();

				// The checks run in order: network first, then a login handle, and only then is
				// the upload task started. A missing handle sends the user back to SplashScreen
				// and closes this screen.
				if (!isNetworkAvailable())
					Toast.makeText(getApplicationContext(),
							"Ooopsies, no internet connection, please use your settings or browser to connect first.",
							Toast.LENGTH_SHORT).show();
				else if (txt_handle.getText().toString().equals("") || text_handle.equals(null)
						|| text_handle.equals("") || text_handle.equals(0)) {
					Toast.makeText(getApplicationContext(), "Yikes. No longer logged in. Please log in.", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(), SplashScreen.class));
					finish();
				} else {
					new formatMark().execute();
				}
			}

		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent deleteActivity = new Intent(WarUp6.this, DeleteScreen.class);
				
				// Re-read from preferences at click time, so DeleteScreen gets the current stored
				// name rather than the value loaded in onCreate.
				str_handle = sharedPrefs.getString("UserName", null);
				
				deleteActivity.putExtra("handle", str_handle);
				
				startActivity(deleteActivity);			
			}
		});
	}

	/**
	 * Reads the form on the UI thread, builds the request off it, then triggers the post back on
	 * the UI thread. doInBackground returns "error" when a value is missing and "" when rparams is
	 * ready.
	 */
	public class formatMark extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (skyBtn.isChecked())
				str_sky = "1";
			else
				str_sky = "0";

			sharedPrefs = getSharedPreferences("WARprefs", Context.MODE_PRIVATE);
			num_handle = sharedPrefs.getString("UserId", null);
			text_handle = sharedPrefs.getString("UserName", null);

			str_title = nameMark.getText().toString();
			// Prefixes the title with the user's handle; for example, handle "h1" and title "park"
			// give "h1-park".
			str_title = text_handle + "-" + str_title; // link mark with the
														// user's handle

			str_web = webPage.getText().toString();

			str_alt = howHigh.getText().toString();
	
			// An empty height field becomes "4".
			if (str_alt.equals(""))
				str_alt = "4";

			str_msg = message.getText().toString();
			// The coordinates are taken as text from the screen, exactly as getCurrGPS wrote them.
			str_lat = scrn_lat.getText().toString();
			str_lng = scrn_lng.getText().toString();


			progDiag = new ProgressDialog(WarUp6.this);
			progDiag.setMessage("Tagging this spot..");
			progDiag.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String str = "error";
			try {
				// The location text "0.00" or an empty string counts as no fix. A null image or
				// handle makes the equals call throw NullPointerException, which the catch below
				// absorbs, so str stays "error".
				if (yourSelectedImage.equals(null) || text_handle.equals(null) || num_handle.equals(null)
						|| num_handle.equals("0") || num_handle.equals("") || str_lat.equals("0.00")
						|| str_lng.equals("0.00") || str_lat.equals("") || str_lng.equals("") 
						|| str_lat.equals(null) || str_lng.equals(null))
					str = "error";
				else {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					// Must compress the Image to reduce image size to make
					// upload easy

					int scaleWidth = yourSelectedImage.getWidth() / 2;
					int scaleHeight = yourSelectedImage.getHeight() / 2;

					Bitmap scaledBitmap = Bitmap.createScaledBitmap(yourSelectedImage, scaleWidth, scaleHeight, true);

					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					byte[] val = stream.toByteArray();
					try {
						// If Base64 encoding runs out of memory, the bitmap is compressed again at
						// JPEG quality 70 and encoded from that smaller byte array.
						encodedStr = Base64.encodeToString(val, Base64.DEFAULT);
					} catch (OutOfMemoryError e) {
						stream = new ByteArrayOutputStream();
						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
						encodedStr = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
						Log.e("war", "Out of memory caught");
					}

					try {
						stream.close();
					} catch (IOException e1) {
						Log.e("War", "error closing byte stream");
					}

					rparams.put("fileUpload", encodedStr);
					rparams.put("User", num_handle);
					rparams.put("Title", str_title);
					rparams.put("webPage", str_web);
					rparams.put("howHigh", str_alt);
					rparams.put("Lat", str_lat);
					rparams.put("Lng", str_lng);
					rparams.put("Sky", str_sky);
					rparams.put("message", str_msg);

					// An empty string tells onPostExecute that rparams is complete and the post
					// may start.
					str = "";
				}

			} catch (NullPointerException e) {
			}
			return str;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before either outcome, so a failed check does not leave it on
			// screen.
			if (progDiag.isShowing()) {
				progDiag.dismiss();
			}
			if (result == "error")
				Toast.makeText(getApplicationContext(), "Yikes. Problem image or GPS reading. Please go back and try again.",
						Toast.LENGTH_SHORT).show();
			else

				triggerAsyncUpload();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// Only checks that an active network is reported, not that remotehost can be reached.
		return activeNetworkInfo != null;
	}

	public void triggerAsyncUpload() {
		makeHTTPCall();
	}


	public void makeHTTPCall() {
		// Create AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();

		// Make Http call with the Post parameters

		client.post(remotehost, rparams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// On success the form is cleared, MainScreen is opened and this activity finishes.
				resetFormOnUpload();
				Toast.makeText(getApplicationContext(),
						"Geotag successful! Go back to scope with camera.", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(WarUp6.this, MainScreen.class));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Hide Progress Dialog
				progDiag.hide();
				// When Http response code is '404'
				if (statusCode == 404) {
					Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
				}
				// When Http response code is '500'
				else if (statusCode == 500) {
					Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG)
							.show();
				}
				// When Http response code other than 404, 500
				else {
					// Any status other than 404 or 500, including 0 when no response arrived, gets
					// this generic message with the code appended.
					Toast.makeText(
							getApplicationContext(),
							"Error Occured-Most Common Errors: Device not connected to Internet. Web App is not deployed in App server. App server is not running HTTP Status code : "
									+ statusCode, Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	SharedPreferences	sharedPrefs;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the note at half width and height; a 2000 x 1600 file becomes 1000 x 800.
		options.inSampleSize = 2;
		options.inPurgeable = true;

		if (requestCode == SELECT_PICTURE) {

			if (resultCode == RESULT_OK) {
				if (data.getData() != null) {
					Uri selectedImageUri = data.getData();
					ReadResize readResizer = new ReadResize(this);
					try {
						// The bitmap from readBitmap is only shown in the preview. The full
						// MediaStore bitmap loaded next is what formatMark scales and uploads.
						bitmap = readResizer.readBitmap(selectedImageUri);
						yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(),
								selectedImageUri);

						chosenImage.setImageBitmap(bitmap);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {

				// Points at the file the camera was told to write in TakePhoto.
				// onRestoreInstanceState restores it if the activity was recreated meanwhile.
				Uri imgUri = imageUri;

				try {
					// This local bitmap shadows the field, so the photo is not the upload image
					// until the popup's upload button copies it in.
					Bitmap yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
					buildPopupWindow(yourSelectedImage);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "1. Yikes. Camera glitch. Please back out and try again.",
							Toast.LENGTH_SHORT).show();
					Log.e("warup cam err 1", e.toString());
					Log.e("warup cam err 2", imgUri.toString());
				}

			} else {
				Toast.makeText(getApplicationContext(), "2. Yikes. Camera unavailable. Attach an image instead.",
						Toast.LENGTH_SHORT).show();
				Log.e("warup cam result code", Integer.toString(resultCode));
			}
		} else if (requestCode == MAKE_NOTE && resultCode == RESULT_OK) { // a note was saved
			try {
				// Loads the note image from the file DrawActivity writes. A decode failure or
				// exception leaves the user with the "Nothing saved." toast.
				yourSelectedImage = BitmapFactory.decodeFile(DrawActivity.getMsgFile().toString(), options);
				chosenImage.setImageBitmap(yourSelectedImage);
				Toast.makeText(getApplicationContext(),
						"Upload hand written note or attach an image from gallery.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Nothing saved.", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == SEND_EMAIL) {
			Toast.makeText(this, "Most excellent.", Toast.LENGTH_SHORT).show();
		}
	}



	// Shows the last known location, or asks for location permissions first
	protected void getCurrGPS() {
		// checkSelfPermission returns 0 for granted and -1 for denied, so the sum equals 0 only
		// when both are granted; one denial gives -1.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				+ ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
				LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation()
				.addOnSuccessListener(new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						// Got last known location. In some rare situations this can be null.
						if (location != null) {
							// When location is null, the text views keep whatever they showed
							// before, and formatMark rejects "0.00" or empty text.
							scrn_lat.setText(Double.toString(location.getLatitude()));
							scrn_lng.setText(Double.toString(location.getLongitude()));
						}
					}
				});
		} else {
			super.requestAppPermissions(new String[]{
	            android.Manifest.permission.ACCESS_COARSE_LOCATION,
			    android.Manifest.permission.ACCESS_FINE_LOCATION}, R.string.loc_permission,
			    REQUEST_PERMISSIONS);
		}
	}

	public Uri	imageUri;

	private void TakePhoto(View v) {
		// Same sum test as getCurrGPS: all three results must be 0. Otherwise access is requested
		// and no camera intent is sent on this click.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				+ ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			 	+ ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
					!= PackageManager.PERMISSION_GRANTED) {
					super.requestAppPermissions(new String[] {
			    		android.Manifest.permission.CAMERA,
			    		Manifest.permission.READ_EXTERNAL_STORAGE,
			    		Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.loc_permission,
			    		REQUEST_PERMISSIONS);
		} else {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Before Android N a file URI can be handed to the camera app; from N on, exposing a
			// file URI to another app throws, so a FileProvider content URI is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				File photo = new File(Environment.getExternalStorageDirectory(), "WARshot.jpg");

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				imageUri = Uri.fromFile(photo);
			} else {
				File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "WARshot.jpg");

				// The authority string must match a FileProvider declared for this package, or
				// getUriForFile throws IllegalArgumentException.
				Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
						getApplicationContext().getPackageName() + ".provider", photo);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				imageUri = photoUri;
			}
			// Lets the camera app use the content URI it is given; both branches reuse the name
			// WARshot.jpg, so each photo overwrites the last.
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Without a matching camera activity, startActivityForResult would throw, so a toast
			// is shown instead.
			if (cameraIntent.resolveActivity(getPackageManager()) == null) {
				Toast.makeText(getApplicationContext(), "Sorry no camera app, write a note instead.",
						Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(cameraIntent, TAKE_PICTURE);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output URI across recreation so that onActivityResult can still read
		// the photo afterwards.
		outState.putParcelable("file_uri", imageUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imageUri = savedInstanceState.getParcelable("file_uri");
	}	

	private void MakeNote() {
		// The permission request does not block; the drawing screen is started right after,
		// whether or not access has been granted yet.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
				) != PackageManager.PERMISSION_GRANTED) {
			super.requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			    				R.string.loc_permission, REQUEST_PERMISSIONS);
		}

		Intent intent = new Intent(this, DrawActivity.class);
		// Passes the file DrawActivity saves to; onActivityResult later decodes the same
		// getMsgFile() path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
		startActivityForResult(intent, MAKE_NOTE);
	}

	// Clear out form after upload
	private void resetFormOnUpload() {

		nameMark.setText("");
		webPage.setText("");
		howHigh.setText("");
		message.setText("");
		getChosenImage().setImageBitmap(null);

		// Clearing the image means the next upload fails formatMark's checks until a new image,
		// photo or note is chosen.
		yourSelectedImage = null;
	}

	public ImageView getChosenImage() {
		return chosenImage;
	}

	public void setChosenImage(ImageView chosenImage) {
		this.chosenImage = chosenImage;
	}

	ToggleButton	skyBtn;

	
	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// Builds a WAR folder under the shared Pictures directory, creating it if needed, and
		// names files by the current time.
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "WAR");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		// MEDIA_TYPE_IMAGE gives an IMG-prefixed .jpg and MEDIA_TYPE_VIDEO a VID-prefixed .mp4;
		// any other type returns null before a file is named.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	public static final int	MEDIA_TYPE_IMAGE	= 1;
	public static final int	MEDIA_TYPE_VIDEO	= 2;

	@Override
	public void onPermissionsGranted(int requestCode) {
		// Shows the same message for any requestCode; every request in this activity passes
		// REQUEST_PERMISSIONS.
		Toast.makeText(this, "Activated camera and GPS for  geotagging your current location.", Toast.LENGTH_SHORT).show();
	}

	private void buildPopupWindow(final Bitmap yourSelectedImage) {

		// inflate the layout of the popup window
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup4, null);

		ImageButton sendBtn = (ImageButton) popupView.findViewById(R.id.button_send);
		ImageButton cancelBtn = (ImageButton) popupView.findViewById(R.id.button_cancel);
		ImageButton uploadBtn = (ImageButton) popupView.findViewById(R.id.button_upload);
		ImageView iview = (ImageView) popupView.findViewById(R.id.iview);

		iview.setImageBitmap(yourSelectedImage);

		// create the popup window
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		boolean focusable = true;
		// The last argument makes the popup focusable so that it receives touches and keys, and
		// setOutsideTouchable(false) keeps taps outside it from closing it.
		popupWindow = new PopupWindow(popupView, width, height, focusable);

		popupWindow.setOutsideTouchable(false);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// show the popup window
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		
		// share the taken photo
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My latest WAR tag under handle: "+str_handle);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Get the app at https://play.google.com/store/apps/details?id=org.dradalin");
				sendIntent.setType("image/jpeg");
				// Shares the file behind imageUri, the photo the camera just wrote, not the bitmap
				// shown in the popup.
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri.toString()));    

				 if (sendIntent.resolveActivity(getPackageManager()) != null) {
					 startActivity(sendIntent);
				 } else {
					 Toast.makeText(getApplicationContext(), "Sorry no Sharing app so upload instead.",
								Toast.LENGTH_SHORT).show();
				 }
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(WarUp6.this, "Take photo or write note.", Toast.LENGTH_SHORT).show();
				// Dismissing drops the photo; the field keeps whatever image was attached before.
				popupWindow.dismiss();
			}
		});

		uploadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only here does the camera photo become the upload image and the preview; the
				// popup then closes.
				WarUp6.this.yourSelectedImage = yourSelectedImage;
				WarUp6.this.chosenImage.setImageBitmap(yourSelectedImage);

				WarUp6.this.popupWindow.dismiss();

			}
		});
	}

}
