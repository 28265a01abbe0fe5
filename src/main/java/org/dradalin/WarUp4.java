/*
 * Builds and posts a geotag from one form screen. A GPS listener fills the latitude and longitude
 * labels, and the picture comes from the gallery, the camera (checked in a popup first) or a
 * hand-drawn note, ending up in yourSelectedImage. The upload button runs formatMark, which reads
 * the form and labels on the UI thread, then in the background checks them, turns the image into a
 * halved Base64 JPEG and fills rparams. Only if that succeeds does makeHTTPCall post rparams, and
 * only a successful post clears the form. Location and camera steps first need runtime
 * permissions, and granting location restarts the listener.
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
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.view.ViewGroup;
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
 * Activity for the tag form; permission prompts go through requestAppPermissions, and grants come
 * back through onPermissionsGranted.
 */
public class WarUp4 extends RuntimePermissionActivity {

    //init globals and controls
    SharedPreferences sharedPrefs;
    //numeric tag user
    public Integer int_handle = WarLogon.handleId;
    //the logged in handle
    public String str_handle = WarLogon.handleTxt, text_handle = WarLogon.handleTxt, num_handle;
    //string ids to be sent on http
    public String LiveID, LiveName;
    public Integer sky;
    //message text sent on http
    private String str_title = "", str_web = "", str_alt = "15", str_msg = " ";
    //coords for manual entry
    private String str_lat = "0", str_lng = "0", str_sky = "1";
    /**
     * Last fix from MyLocationListener; 0,0 is treated as no fix yet.
     */
    private double curr_lat = 0, curr_lng = 0;
    /**
     * Final so that the same instance registered in getCurrGPS is the one removed in onDestroy.
     */
    private final LocationListener locationListener = new MyLocationListener();
    //instance for screen msg
    private String scrnMsg, scrnMsg2;
    //prog dialog for async http
    private ProgressDialog progDiag = null;
    //screen presets for manual entry
    private TextView scrn_lat, scrn_lng, handleNum;
    //bitmap data for image/file uploading
    public Bitmap bitmap;
    /**
     * Where the camera app writes its photo; set in TakePhoto, read in onActivityResult and by the
     * share button, and kept across recreation through the saved state.
     */
    public Uri imageUri;
    ToggleButton skyBtn;

    /**
     * One request code is used for every permission prompt on this screen.
     */
    private static final int REQUEST_PERMISSIONS = 20;

    /**
     * The request codes below tell apart the results that arrive in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int MAKE_NOTE = 3;
    private static final int SEND_EMAIL = 5;
    private Uri fileUri;

    // Android form screen objects
    private ImageView chosenImage;
    private EditText nameMark, webPage, howHigh, message;

    // web POST for bitmap
    private RequestParams rparams;
    private PopupWindow popupWindow;
    //user location
    private GoogleApiClient client;

    /**
     * The bitmap that is actually encoded and uploaded. The gallery, the note and the popup's
     * upload button each set it, and a successful upload sets it back to null.
     */
    private Bitmap yourSelectedImage = null;
    private MultipartEntity reqEntity = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE);
    private ByteArrayBody bab = null;
    /**
     * Endpoint that makeHTTPCall posts rparams to.
     */
    private String remotehost = "https://warserver.example/tagupmobn2.php";
    /**
     * Base64 text of the compressed JPEG, written in doInBackground just before it goes into
     * rparams.
     */
    private String encodedStr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main7);
        // Created once per activity; each upload puts the same keys again, so the latest values
        // replace the earlier ones.
        rparams = new RequestParams();

        scrn_lat = (TextView) findViewById(R.id.scrn_lat);
        scrn_lng = (TextView) findViewById(R.id.scrn_lng);
        // The labels start at "0", and formatMark refuses a "0" coordinate, so no upload goes out
        // until a real fix has been shown here.
        scrn_lat.setText("0");
        scrn_lng.setText("0");

        // get the geo coords
        getCurrGPS();
        // A TextView only runs a marquee scroll while it is selected.
        TextView t = (TextView) findViewById(R.id.inst);
        t.setSelected(true);
        // blinking buttons
        Animation blink = new AlphaAnimation(1.0f, 0.0f);
        // Fades from fully visible to invisible in 500 ms and then back, so one blink lasts one
        // second.
        blink.setDuration(500); //You can manage the blinking time with this parameter
        blink.setInterpolator(new LinearInterpolator());
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);

        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
        Animation aRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatebtn);

        // handle display
        TextView txt_handle = (TextView) findViewById(R.id.handle);
        // Stored login values replace the WarLogon values copied in the field initializers; either
        // key may be missing and read as null.
        sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
        num_handle = sharedPrefs.getString("UserId", null);

        text_handle = sharedPrefs.getString("UserName", null);
        txt_handle.setText(text_handle);

        // grab the three image attachment buttons
        final ImageButton pickImage = (ImageButton) findViewById(R.id.pickImage);
        final ImageButton takePhoto = (ImageButton) findViewById(R.id.photoBtn);
        // The blinking buttons point to the next step, and each click handler below moves the
        // blinking on to the step after it.
        takePhoto.startAnimation(blink);
        final ImageButton makeNote = (ImageButton) findViewById(R.id.noteBtn);
        makeNote.startAnimation(blink);
        ImageButton deltags = (ImageButton) findViewById(R.id.deltags);
        skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
        // Shown as selected to match str_sky's starting "1" (restricted).
        skyBtn.setSelected(true);
        skyBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only the toast depends on this handler, because formatMark reads isChecked again
                // before it sends.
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

        // grab the form textboxes and display review img
        chosenImage = (ImageView) findViewById(R.id.chosenImage);
        nameMark = (EditText) findViewById(R.id.nameMark);
        webPage = (EditText) findViewById(R.id.webPage);
        howHigh = (EditText) findViewById(R.id.howHigh);
        message = (EditText) findViewById(R.id.msg);
        // grab upload button
        final ImageButton uploadMark = (ImageButton) findViewById(R.id.uploadMark);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // function to grant image and location permissions once
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Asks for location, camera and storage together so that one grant covers both the GPS and
        // the camera flows.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAppPermissions(new
                                String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.loc_permission, REQUEST_PERMISSIONS
                );
            }
        });

        pickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from the gallery stops the other prompts and makes upload the next
                // blinking step.
                v.clearAnimation();
                uploadMark.startAnimation(blink);
                takePhoto.clearAnimation();
                makeNote.clearAnimation();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                try {
                    startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"),
                            SELECT_PICTURE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Perhaps install a File manager or File explorer", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // grab camera function button, capture photo

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera flow leaves gallery and upload blinking, because the photo still has
                // to be confirmed in the popup.
                v.clearAnimation();
                pickImage.startAnimation(blink);
                uploadMark.startAnimation(blink);
                makeNote.clearAnimation();
                // call for getting the permissions
                TakePhoto(v);
            }

        });

        // grab note button, creates a drawn message instead of a selected or
        // photo
        makeNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearAnimation();
                pickImage.clearAnimation();
                takePhoto.clearAnimation();
                uploadMark.startAnimation(blink);
                // The drawn note comes back in onActivityResult under MAKE_NOTE.
                MakeNote();
            }
        });

        // grab upload button, trigger async HTTP POST with this form data
        uploadMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearAnimation();
                takePhoto.clearAnimation();
                makeNote.clearAnimation();
                pickImage.clearAnimation();
                //check for connectivity, exit if no network
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Ooopsies, no internet connection, please use your settings or browser to connect first.", Toast.LENGTH_SHORT).show();
                } else {
                    // With an empty handle label or no stored UserName, the user is sent to the
                    // splash screen and this activity is finished, so no post is attempted.
                    if (txt_handle.getText().toString().equals("") || text_handle == null || text_handle.equals("") || text_handle.equals(0)) {
                        Toast.makeText(getApplicationContext(), "Yikes. No longer logged in. Please log in.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), SplashScreen.class));
                        finish();
                    } else {
                        // A new formatMark is made for each click, because an AsyncTask instance
                        // can be executed only once.
                        new formatMark().execute();
                    }
                }
            }
        });

        // grab del tags access button
        deltags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dl = new Intent(WarUp4.this, DeleteScreen.class);
                // The handle is read fresh from preferences so the delete screen gets the current
                // login.
                str_handle = sharedPrefs.getString("UserName", null);
                dl.putExtra("handle", str_handle);
                startActivity(dl);
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false only when the system reports no active network at all.
        return activeNetworkInfo != null;
    }

    // Call Async method to POST webform
    public void triggerAsyncUpload() {
        // The form is cleared in onSuccess only, so a failed request keeps what was entered.
        makeHTTPCall();
    }

    // implementation for Async call n handling (loopj lib)
    public void makeHTTPCall() {
        // A new client is made for each upload; the callbacks come back to this activity.
        AsyncHttpClient client = new AsyncHttpClient();

        // Sends the parameters that formatMark put into rparams, so this must run after
        // doInBackground has succeeded.
        client.post(remotehost, rparams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Clearing happens only here, so after a failure the form and the image stay for
                // another try.
                resetFormOnUpload();
                Toast.makeText(getApplicationContext(), "Geotag successful! Go back to scope with camera.", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progDiag.hide();
                // 404 and 500 get their own messages; every other code shows the generic text with
                // the status code added.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error Occured-Most Common Errors: Device not connected to Internet. Web App is not deployed in App server. App server is not running HTTP Status code : " + statusCode, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Image selection, picture taking result and note taking result flows to
    // here
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These options are used only when the note file is decoded: inSampleSize 2 halves each
        // side, so a 1200x800 note decodes to 600x400.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2; // 1 = full res, 4 =quarter res
        opts.inPurgeable = true;

        // grabbing file from android mediastore
        switch (requestCode) {
            case SELECT_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // Acts only when the chooser returned a content Uri; otherwise the previous
                    // image stays.
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        // Two bitmaps come from the same Uri: bitmap from ReadResize is shown as
                        // the preview, while the MediaStore bitmap goes into yourSelectedImage and
                        // is what gets uploaded.
                        ReadResize rr = new ReadResize(this);
                        try {
                            bitmap = rr.readBitmap(uri);
                            yourSelectedImage = MediaStore.Images.Media
                                    .getBitmap(getContentResolver(), uri);

                            chosenImage.setImageBitmap(bitmap);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case TAKE_PICTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bmp = null;
                    try {
                        // Reads the photo the camera wrote to imageUri; if the activity was
                        // recreated meanwhile, imageUri comes back from onRestoreInstanceState.
                        bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        // The photo is not yet the upload image; that happens only if the popup's
                        // upload button is pressed.
                        buildPopupWindow(bmp);
                    } catch (Exception e) {
                        Log.e("warup4 cam err", e.toString());
                        // bmp is set only if decoding worked, so it is recycled only when building
                        // the popup failed after that.
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        Toast.makeText(getApplicationContext(), "Yikes. Camera glitch. Please back out and try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A cancelled or failed capture only shows the retry hint.
                    Toast.makeText(getApplicationContext(), "Yikes. Camera glitch. Please back out and try again.", Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
        // A second switch handles the note, read only when the drawing screen saved one, and
        // the share.
        switch (requestCode) {
            case MAKE_NOTE:
                // If the drawing screen did not report success, yourSelectedImage and the preview
                // stay as they were.
                if (resultCode != RESULT_OK) break; // no note saved: keep the chosen image
                try {
                    // Reads the note back from the same file path that MakeNote passed to the
                    // drawing screen.
                    yourSelectedImage = BitmapFactory.decodeFile(DrawActivity.getMsgFile().toString(), opts);
                    chosenImage.setImageBitmap(yourSelectedImage);
                    Toast.makeText(getApplicationContext(), "Upload hand written note or attach an image from gallery.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any exception while locating or decoding the note file is shown as nothing
                    // saved, and the earlier image stays.
                    Toast.makeText(getApplicationContext(), "Nothing saved.", Toast.LENGTH_SHORT).show();
                }
                break;

            case SEND_EMAIL:
                Toast.makeText(this, "Most excellent.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // == USER Location Listener
    protected void getCurrGPS() {
        LocationManager locationManager;
        String context = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) getSystemService(context);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; for example, fine granted and coarse denied gives -1 and goes to the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // fire up location listener if permission granted
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else {
            // The prompt returns at once; if it is granted, onPermissionsGranted calls this method
            // again to register the listener.
            requestAppPermissions(new
                            String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    R.string.loc_permission, REQUEST_PERMISSIONS
            );
        }
    }

    // stop the location listener with the screen
    @Override
    protected void onDestroy() {
        // Stops GPS updates so the listener no longer writes to the views of a destroyed screen.
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    //Camera functions:
    private void TakePhoto(View v) {

        // check for permissions to get and write images
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //ask for permission
            requestAppPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    R.string.loc_permission, REQUEST_PERMISSIONS);
        } else {
            // Reached only when camera, write and read storage add up to 0, meaning all are
            // granted; otherwise the request above is made and the user has to tap again after
            // granting.
            final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            Uri outputUri;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // below v7 a plain file uri works
                file = new File(Environment
                        .getExternalStorageDirectory(), "WARshot.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                imageUri = Uri.fromFile(file);
            } else {
                //v24 or more uses the file provider
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "WARshot.jpg");
                 // The authority is the package name plus ".provider" and has to match a
                 // FileProvider declared with that authority, or getUriForFile throws.
                 outputUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext()
                                .getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                imageUri = outputUri;
            }

            // Lets the camera app open the content Uri it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // call if a camera app exists
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent,
                        TAKE_PICTURE);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry no camera app, write a note instead.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // store the image uri on portrait to landscape and vice-versa
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may come to the front while this activity is recreated, for example on
        // rotation; saving imageUri lets TAKE_PICTURE find the photo afterwards.
        outState.putParcelable("file_uri", imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the Uri saved in onSaveInstanceState before the camera result is handled.
        imageUri = savedInstanceState.getParcelable("file_uri");
    }

    // function to handle making the note img from drawing
    private void MakeNote() {

        // check for permissions to write images
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //ask for permission
            requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    R.string.loc_permission, REQUEST_PERMISSIONS);
        }
        // fire off the custom drawer module
        final Intent intent = new Intent(WarUp4.this, DrawActivity.class);
        // The drawing screen gets the file to write, and onActivityResult reads the same path; the
        // permission request above does not wait, so the drawing screen starts either way.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile());
        startActivityForResult(intent, MAKE_NOTE);
    }

    // reset form n local param vars to initial screen state
    private void resetFormOnUpload() {
        // Empties every text field that formatMark reads; the coordinate labels and the sky toggle
        // are left as they are.
        nameMark.setText("");
        webPage.setText("");
        howHigh.setText("");
        message.setText("");
        // The image is cleared here, so after a successful upload the next needs a fresh image or note.
        getChosenImage().setImageBitmap(null);
        // With this null, formatMark's image check fails until a new image or note is chosen.
        yourSelectedImage = null;

    }

    //  main form UI
    public ImageView getChosenImage() {
        return chosenImage;
    }

    public void setChosenImage(ImageView chosenImage) {
        this.chosenImage = chosenImage;
    }

    /**
     * Create a file Uri for saving an image or video
     */
    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Type codes accepted by getOutputMediaFile; any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private File pictureFile;

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile(int type){
        // Files go to a WAR folder inside the shared public Pictures directory, and mkdirs below
        // creates it when it is missing.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "WAR");

        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names are IMG or VID plus a timestamp to the second, so two files made in the same
        // second get the same name.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID"+ timeStamp + ".mp4");
        } else {
            // Unknown type codes return null instead of a file.
            return null;
        }

        return mediaFile;
    }

    // location listener inner class, grabs new location in onlocChanged
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            // Called on the main thread, because the updates were requested there without a
            // Looper, so the views can be set directly.
            curr_lat = loc.getLatitude();
            curr_lng = loc.getLongitude();

            // screen display the default coords
            if (curr_lat == 0 && curr_lng == 0) {
                scrn_lat.setText("lat");
                scrn_lng.setText("lng");

            } else {
                // set text of user location
                scrn_lat.setText(Double.toString(curr_lat));
                scrn_lng.setText(Double.toString(curr_lng));

            }
        }

        /**
         * No action is needed when a provider is disabled, enabled or changes status; the last
         * shown fix stays on screen.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    //runtime permission
    public void onPermissionsGranted(int requestCode) {
        // Called after any successful prompt from this screen, so the toast shows whether the
        // grant was for location or for the camera.
        Toast.makeText(this, "Activated camera and GPS for  geotagging your current location.", Toast.LENGTH_SHORT).show();
        // location granted: fire up the listener that getCurrGPS could not start before
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Registers the GPS listener that getCurrGPS could not start while location was still
            // denied; the check uses the same 0-sum rule.
            getCurrGPS();
        }
    }

    // flow from the upload button, validates the form and builds the POST params
    public class formatMark extends AsyncTask<Void, Integer, String> {
        /**
         * Runs on the UI thread and copies all view state into fields, because doInBackground runs
         * off that thread and must not touch views.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //skyBtn togglebutton logic
            if (skyBtn.isChecked()) {
                // Takes the sky value from the toggle's current state, so whatever the click
                // listener last set does not matter.
                str_sky = "1";
            } else {
                str_sky = "0";
            }
            //init session handle
            sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
            // Reads the login again so the post uses the current stored values.
            num_handle = sharedPrefs.getString("UserId", null);
            text_handle = sharedPrefs.getString("UserName", null);
            // init strings from display
            str_title = nameMark.getText().toString();
            // Adds the handle in front of the title; handle "ann" with title "park" gives
            // "ann-park".
            str_title = text_handle + "-" + str_title;
            str_web = webPage.getText().toString();
            str_alt = howHigh.getText().toString();
            // An empty height sends "1", so the field's starting "15" is never used once this
            // runs.
            if (str_alt.equals(""))
                str_alt = "1";// default height sky altitude for vetting
            str_msg = message.getText().toString();
            // The coordinates come from the labels the listener sets, not from curr_lat and
            // curr_lng.
            str_lat = scrn_lat.getText().toString();
            str_lng = scrn_lng.getText().toString();
            // Stays visible during the background work and is dismissed in onPostExecute.
            progDiag = new ProgressDialog(WarUp4.this);
            progDiag.setMessage("Tagging this spot..");
            progDiag.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            boolean flag = true;
            // Stays "error" unless every check passes and the parameters are built.
            String resultString = "error";
            try {
                // check image, handle and coords
                if (yourSelectedImage.equals(null) || text_handle.equals(null) || num_handle.equals(null) || num_handle.equals("0") || num_handle.equals("") || (str_lat.equals("0") || str_lng.equals("0")) || str_lat.equals("") || str_lng.equals("")) {
                    // A non-null value's equals(null) is false, so these checks only reject an id
                    // of "0" or empty and a coordinate of "0" or empty. A null image, handle or id
                    // instead throws a NullPointerException on the call itself, which the empty
                    // catch below absorbs, so "error" is returned.
                    flag = false;
                }
                if (flag) {
                    ByteArrayOutputStream bytesVal = new ByteArrayOutputStream();
                    // getting smaller image format
                    int wid = yourSelectedImage.getWidth() / 2;
                    int hgt = yourSelectedImage.getHeight() / 2;
                    Bitmap bm = Bitmap.createScaledBitmap(yourSelectedImage, wid, hgt, true);
                    // JPEG quality 80 of 100.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, bytesVal);
                    byte[] byteArray = bytesVal.toByteArray();

                    // convert image to byte code encode with Base64
                    try {
                        // Base64.DEFAULT breaks the output into lines of 76 characters.
                        encodedStr = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    } catch (OutOfMemoryError e) {
                        // If out of memory, decrease quality
                        bytesVal = new ByteArrayOutputStream();
                        // If encoding ran out of memory, the image is compressed again at quality
                        // 70 into a new stream and encoded once more.
                        bm.compress(Bitmap.CompressFormat.JPEG, 70, bytesVal);
                        encodedStr = Base64.encodeToString(bytesVal.toByteArray(), Base64.DEFAULT);
                        Log.e("war", "Out of memory caught");
                    }
                    try {
                        bytesVal.close();
                    } catch (IOException e) {
                        Log.e("War", "error closing byte stream");
                    }

                    // These keys are the form fields that the server receives in the POST.
                    rparams.put("fileUpload", encodedStr);
                    rparams.put("User", num_handle);
                    rparams.put("Title", str_title);
                    rparams.put("webPage", str_web);
                    rparams.put("howHigh", str_alt);
                    rparams.put("Lat", str_lat);
                    rparams.put("Lng", str_lng);
                    rparams.put("Sky", str_sky);
                    rparams.put("message", str_msg);
                    // An empty result tells onPostExecute that rparams is ready to post.
                    resultString = "";

                }
            } catch (NullPointerException e) {
            }
            return resultString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @SuppressLint("ShowToast")
        protected void onPostExecute(String result) {
            // Closes the dialog whatever the result was.
            if (progDiag.isShowing()) {
                progDiag.dismiss();
            }
            // Both sides are the same interned literal, so this matches exactly when
            // doInBackground returned its untouched "error" value.
            if (result == "error") {
                Toast.makeText(getApplicationContext(), "Yikes. Problem image or GPS reading. Please back out and try again.", Toast.LENGTH_SHORT).show();
            } else {
                // The upload starts only after the parameters are fully built.
                triggerAsyncUpload();
            }
        }
    }

    // popup to review, share or attach the taken photo
    private void buildPopupWindow(final Bitmap bitmap) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's own size and placement decide the layout.
        View popupView = layoutInflater.inflate(R.layout.popup4, null);
        ImageButton sendButton = (ImageButton) popupView.findViewById(R.id.button_send);
        ImageButton cancelButton = (ImageButton) popupView.findViewById(R.id.button_cancel);
        ImageButton uploadButton = (ImageButton) popupView.findViewById(R.id.button_upload);
        ImageView iv = (ImageView) popupView.findViewById(R.id.iview);
        iv.setImageBitmap(bitmap);

        // The popup is sized to its content and can take focus, so its buttons get the input.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // If outside touchable set to false, touching outside DOES NOT dismiss window
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is shown centred over the screen; only cancel or upload close it.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        //send the image uri as attached file to a sharing app
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the captured photo file, not the downscaled upload, together with a
                // subject that names the handle.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setAction(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_SUBJECT, "My latest WAR tag under handle: " + str_handle);
                email.putExtra(Intent.EXTRA_TEXT, "Get the app at https://play.google.com/store/apps/details?id=org.dradalin");
                email.setType("image/jpeg");
                // Attaches the same Uri that the camera wrote to.
                email.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri.toString()));

                // Without an app that accepts ACTION_SEND for image/jpeg, a toast suggests
                // uploading instead.
                if (email.resolveActivity(getPackageManager()) != null) {
                    startActivity(email);
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry no Sharing app so upload instead.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closes the popup without changing the upload image, so the camera photo is dropped.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(WarUp4.this, "Take photo or write note.", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only path by which a camera photo becomes the upload image and the
                // preview.
                yourSelectedImage = bitmap;
                chosenImage.setImageBitmap(bitmap);
                popupWindow.dismiss();
            }
        });
    }
}
