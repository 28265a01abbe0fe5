/*
 * Lets a logged-in user build a geotag and send it to a remote server. The image comes from the
 * gallery, from a drawn note in DrawActivity, or after a camera request from a bundled
 * placeholder, and is kept in yourSelectedImage. Coordinates arrive through MyLocationListener,
 * which writes them into the scrn_lat and scrn_lng views. The upload button checks the network and
 * the handle and then runs formatMark: onPreExecute copies the form into the str_ fields,
 * doInBackground encodes the image and fills the shared rparams, and onPostExecute calls
 * makeHTTPCall, which posts rparams and clears the form on success.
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class WarUp2 extends RuntimePermissionActivity {
    /////////////////////////////////////////////////////////////////
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult;
     * SELECT_PICTURE shares the value 1 with MEDIA_TYPE_IMAGE, but the two are used in unrelated
     * places.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int MAKE_NOTE = 3;
    /**
     * Request code passed with every permission request made from this screen.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    /////////////////////////////////////////////////////////////////
    //object literals
    private File pictureFile;
    private GoogleApiClient client;
    public String LiveID;
    public String LiveName;
    public TextView txt_handle;
    private EditText webPage;
    private EditText howHigh;
    private EditText message;
    private TextView scrn_lat;
    private TextView scrn_lng;
    private TextView handleNum;
    private ImageView chosenImage;
    private EditText nameMark;
    /////////////////////////////////////////////////////////////////
    //string literals
    private String num_handle, scrnMsg, scrnMsg2;
    private Uri fileUri;

    //the uploaded image
    private Bitmap yourSelectedImage = null;
    //GPS
    private String str_lat = "0";
    /**
     * The text "0" works as the no-fix marker: doInBackground refuses to upload while either
     * coordinate is still "0".
     */
    private String str_lng = "0";
    private double curr_lat, curr_lng;
    /**
     * One listener instance is registered in getCurrGPS and removed in onDestroy; it has to be the
     * same object for removeUpdates to find it.
     */
    private final LocationListener myListener = new MyLocationListener();
    //String parms to be uploaded to server
    private String remotehost = "http://tagserver.example/tagupmobn2.php";
    /**
     * str_alt starts at 15, but onPreExecute always overwrites it from the height field.
     */
    private String str_title="" , str_web="", str_alt="15", str_msg = " ";
    /**
     * Handle id and text are copied from WarLogon's static fields when this activity is
     * constructed, so a later change there is not seen until the screen is recreated.
     */
    private final Integer int_handle = WarLogon.handleId;
    private final String str_handle = WarLogon.handleTxt;
    private final String text_handle = WarLogon.handleTxt;
    /**
     * "1" means viewing is restricted to the private clique and "0" means public, matching the
     * toggle's toasts.
     */
    private String str_sky = "1";
    private ProgressDialog progDiag = null;
    private String encodedStr = null;
    /**
     * Shared upload parameters: doInBackground writes them and makeHTTPCall posts them, so for one
     * upload the two must run in that order.
     */
    private RequestParams rparams = new RequestParams();
    private MultipartEntity reqEntity = new MultipartEntity(
                                    HttpMultipartMode.BROWSER_COMPATIBLE);
    private ByteArrayBody bab = null;
    public Integer sky;

    //page buttons
    ToggleButton skyBtn;

    /////////////////////////////////////////////////////////////////
    //ON CREATE
    /////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main6);

        // create a flashing animation
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        // Alpha fades from full to none over 500 ms and then reverses forever, so one on-and-off
        // blink takes 1000 ms; the blink marks which button to press next.
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        // zoom effect
        Animation animZoomBtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
        // rotation effect
        Animation animRotateBtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatebtn);

        //screen fields
        txt_handle = (TextView) findViewById(R.id.handle);
        txt_handle.setText(text_handle);

        //BUTTONS
        // declare the buttons
        final ImageButton pickImage = (ImageButton) findViewById(R.id.pickImage);
        final ImageButton takePhoto = (ImageButton) findViewById(R.id.photoBtn);
        takePhoto.startAnimation(anim);
        final ImageButton makeNote = (ImageButton) findViewById(R.id.noteBtn);
        makeNote.startAnimation(anim);
        final ImageButton deleteTags = (ImageButton) findViewById(R.id.deltags);
        final ImageButton goBack = (ImageButton) findViewById(R.id.goBack);
        skyBtn = (ToggleButton) findViewById(R.id.toggleButton1);
        //set button default
        skyBtn.setSelected(true);
        // Checked sends Sky=1 and unchecked sends Sky=0; onPreExecute reads isChecked again, so
        // the posted value always matches the toggle at upload time.
        skyBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(((ToggleButton)v).isChecked())
                {
                    skyBtn.setSelected(true);
                    str_sky = "1";
                    Toast.makeText(getApplicationContext(),
                            "Restricted viewing for private clique.",
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    str_sky = "0";
                    Toast.makeText(getApplicationContext(),
                            "For general public viewing.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //UPLOAD FORM SCREEN FIELDS
        this.setChosenImage((ImageView) findViewById(R.id.chosenImage));
        nameMark = (EditText) findViewById(R.id.nameMark);
        webPage = (EditText) findViewById(R.id.webPage);
        howHigh = (EditText) findViewById(R.id.howHigh);
        message = (EditText) findViewById(R.id.msg);

        //gps text on screen
        scrn_lat = (TextView) findViewById(R.id.scrn_lat);
        scrn_lng = (TextView) findViewById(R.id.scrn_lng);
        // Both coordinate views start at "0", the same value the upload check treats as no fix, so
        // uploads fail until the first location update arrives.
        scrn_lat.setText("0");
        scrn_lng.setText("0");


        //upload buttons
        final ImageButton uploadMark = (ImageButton) findViewById(R.id.uploadMark);


        //new toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requests all four permissions this screen uses in one call under
                // REQUEST_PERMISSIONS.
                WarUp2.super.requestAppPermissions(new
                        String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , R.string.loc_permission,REQUEST_PERMISSIONS);

            }
        });

        //GPS - call location manager
        getCurrGPS();

        /////////////////////////////////////////////////////////////////////
        //UPLOAD BUTTON SECTION (1)

        pickImage.setOnClickListener(new View.OnClickListener() {
            // Stops the blinking on the other buttons and makes uploadMark blink, pointing to the
            // next step after an image is picked.
            public void onClick(View arg0) {
                arg0.clearAnimation();
                uploadMark.startAnimation(anim);
                takePhoto.clearAnimation();
                makeNote.clearAnimation();
                // let the user select an image file

                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                try {
                    // The chooser wraps the ACTION_GET_CONTENT request, and the result comes back
                    // under SELECT_PICTURE; if no app can handle it, only a toast is shown.
                    startActivityForResult(Intent.createChooser(intent,
                            "Select Picture"), SELECT_PICTURE);
                } catch (ActivityNotFoundException a ) {
                    Toast.makeText(getApplicationContext(),
                            "Perhaps install a File manager or File explorer",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            // After a camera request, pickImage blinks, because the toasts under TAKE_PICTURE ask
            // the user to attach the saved photo from the file manager.
            public void onClick(View arg0) {
                arg0.clearAnimation();
                pickImage.startAnimation(anim);
                makeNote.clearAnimation();
                TakePhoto();
            }
        });

        makeNote.setOnClickListener(new View.OnClickListener() {
            // A drawn note becomes the image directly, so uploadMark blinks next.
            public void onClick(View arg0) {
                arg0.clearAnimation();
                pickImage.clearAnimation();
                takePhoto.clearAnimation();
                uploadMark.startAnimation(anim);
                MakeNote();
            }
        });

        uploadMark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                arg0.clearAnimation();
                takePhoto.clearAnimation();
                makeNote.clearAnimation();
                pickImage.clearAnimation();


                // This only checks that some network is active, not that the server can be
                // reached.
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(),
                            "Ooopsies, no internet connection, please use your settings or browser to connect first.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    //screen literals
                    Boolean once = true;
                    // Calling equals on the literal means a null handle gives true here instead of
                    // throwing. The non-short-circuit & then evaluates all three checks; for
                    // example a handle of " " makes ticNmNull false and blocks the upload.
                    Boolean ticNmCheck = !"".equals(text_handle);
                    Boolean ticNmNull = !" ".equals(text_handle);
                    Boolean HandleNm = text_handle != null;

                    //Java Boolean tricks
                    once = ticNmCheck & ticNmNull & HandleNm;

                    //only EXECUTEs if once is set to true
                    if (once) {
                        //Call online upload Asynctask();
                        //HTTP upload
                        new formatMark().execute();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Sorry the system disconnected from your handle. Please go back and log on again.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deleteTags.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // DeleteScreen receives the handle text under the extra key handle.
                Intent a = new Intent(WarUp2.this, DeleteScreen.class);
                a.putExtra("handle", str_handle);
                startActivity(a);

            }//on click
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                  // Finishes this screen before opening MainScreen, so it is not left on the back
                  // stack.
                  finish();
                Intent i = new Intent(WarUp2.this, org.dradalin.MainScreen.class);
                startActivity(i);

            }//on click
        });


    }//on create


    /**
     * Returns true whenever any network is reported active; a null NetworkInfo means there is no
     * connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Reached from onPostExecute only after doInBackground has filled rparams.
     */
    public void triggerAsyncUpload() {
        //trigger
        makeHTTPCall();
    }

    public void makeHTTPCall(){
        // Posts rparams asynchronously; the handler's callbacks run later, when the response
        // arrives.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(remotehost, rparams, new AsyncHttpResponseHandler() {
            // The progress dialog was already dismissed in onPostExecute before the post started,
            // so success only clears the form and confirms.
            @Override
            public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"; reset the form
                resetFormOnUpload();
                Toast.makeText(getApplicationContext(),"Shazam! Geotag completed.",Toast.LENGTH_SHORT).show();
            }

            // Builds a generic message ending in the status code, replaced by shorter text for 404
            // and 500; for example status 503 keeps the generic text ending in 503.
            @Override
            public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //triggered when error in calling URL  for ex. In404
                progDiag.hide();
                String errorMessage = "Error Occured n Most Common Error: n1. Device not " +
                        "connected to Internetn2. Web App is not deployed in App servern3. " +
                        "App server is not runningn HTTP Status code : "+statusCode;
                if(statusCode == 404){
                    errorMessage = "Requested resource not found";}
                else if(statusCode == 500){
                    errorMessage = "Something went wrong at server end"; }
                //Show Error Message
                Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_LONG).show();
            }

        });
    }


    /**
     * Splits one upload into three stages: onPreExecute reads the UI fields on the main thread,
     * doInBackground does the image work off it, and the returned string decides in onPostExecute
     * whether makeHTTPCall runs.
     */
    public class formatMark extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //String variables transfer to private then upload
            if(skyBtn.isChecked()) {
                str_sky = "1";
            }
            else {
                str_sky = "0";
            }

            // The handle id as text; an id of 0 becomes "0", which doInBackground rejects.
            num_handle = int_handle.toString();
            str_title = nameMark.getText().toString();
            // The title is prefixed with the handle: handle h1 and name bridge give h1-bridge, and
            // an empty name still gives h1-.
            str_title = text_handle + "-" + str_title;
            str_web = webPage.getText().toString();
            str_alt = howHigh.getText().toString();

            //programmed height fix from user error
            if ("".equals(str_alt)) {
                //default to 1 when no height is given
                str_alt = "1";
            }

            str_msg = message.getText().toString();

            //update GPS here again from the screen
            str_lat = scrn_lat.getText().toString();
            // Coordinates come from the screen views the listener updates, not from curr_lat and
            // curr_lng, so the value sent is the one the user sees.
            str_lng = scrn_lng.getText().toString();

            // A new dialog is created on each run; it is dismissed in onPostExecute or hidden on
            // HTTP failure.
            progDiag = new ProgressDialog(WarUp2.this);
            progDiag.setMessage("Tagging this spot..");
            progDiag.show();
        }//onPreExecute finish line


        @Override
        protected String doInBackground(Void... params) {
            //encode the selected image and fill in the upload parameters
            String result = "";

            // All six conditions must hold. If any of them fails, the task returns error and
            // leaves rparams unchanged.
            if (yourSelectedImage != null && text_handle != null && !text_handle.equals("")
                    && !"0".equals(num_handle) && !"0".equals(str_lat) && !"0".equals(str_lng)) {

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // Halves each side before compressing: 4000 by 3000 becomes 2000 by 1500, a
                // quarter of the pixels.
                int scaledWidth = yourSelectedImage.getWidth() / 2;
                int scaledHeight = yourSelectedImage.getHeight() / 2;

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(yourSelectedImage,
                        scaledWidth, scaledHeight, true);
                // Writes JPEG at quality 80 into bos; data then holds the compressed bytes.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                byte[] data = bos.toByteArray();

                try {
                    // If Base64 encoding runs out of memory, the scaled bitmap is compressed again
                    // at quality 70 into a new stream, and that smaller output is encoded instead.
                    encodedStr = Base64.encodeToString(data, Base64.DEFAULT);
                } catch (OutOfMemoryError o) {
                    bos = new ByteArrayOutputStream();
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    encodedStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                    Log.e("war", "Out of memory caught");
                }
                try {
                    // Closing a ByteArrayOutputStream has no effect, so the catch only logs.
                    bos.close();
                } catch (IOException e) {
                    Log.e("War", "error closing byte stream");
                }

                //AYSNC HTTP  array upload
                rparams.put("fileUpload", encodedStr);
                // The same nine keys are written on every upload; fileUpload carries the Base64
                // JPEG text.
                rparams.put("User", num_handle);
                rparams.put("Title", str_title);
                rparams.put("webPage", str_web);
                rparams.put("howHigh", str_alt);
                rparams.put("Lat", str_lat);
                rparams.put("Lng", str_lng);
                rparams.put("Sky", str_sky);
                rparams.put("message", str_msg);

            }//end of first if clause
            else {
                result = "error";
            }
            // An empty string means the parameters are ready; error means a precondition failed.
            return result;
        }//end of doInBackground


        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Dismisses the dialog first, then either shows the missing-input toast or starts the HTTP
         * post.
         */
        @Override
        protected void onPostExecute(String resultwar) {
            //Dismiss the progress dialog
            if (progDiag.isShowing())
                progDiag.dismiss();

            //shown when image, handle or GPS is missing
            if (resultwar == "error") {
                Toast.makeText(getApplicationContext(),
                        "Error on image, handle or GPS. Sign back in and wait for GPS coords, or go outdoors to upload.",
                        Toast.LENGTH_LONG).show();
            } else {
               triggerAsyncUpload();
            }
        }
    }
    ////close AsyncTask formatMark////////////////////////////////////


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code each activity was started with; other codes pass through
        // the switch with no effect.
        super.onActivityResult(requestCode, resultCode, data);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves width and height while decoding, so a 2000 by 1000 note decodes as
        // 1000 by 500; only the note decode uses these options.
        options.inSampleSize = 2;	//for low res images
        options.inPurgeable = true;
        switch (requestCode) {

            case MAKE_NOTE:
                if (resultCode != RESULT_OK) break; // no note saved: keep the chosen image
                //load the drawn note into the image view
                try {
                    // Reads the drawing back from the file DrawActivity.getMsgFile names, the same
                    // value MakeNote passed as EXTRA_OUTPUT.
                    yourSelectedImage = BitmapFactory.decodeFile(DrawActivity.getMsgFile().toString(),options);
                    chosenImage.setImageBitmap(yourSelectedImage);
                    Toast.makeText(getApplicationContext(), "Note saved to root/sdcard/WARNote.jpg.",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception exc) {
                    Toast.makeText(getApplicationContext(), "Note could not be saved.",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case SELECT_PICTURE:
                // Only a successful pick with a content Uri replaces the image; an IOException
                // leaves the previous image in place.
                if (resultCode == RESULT_OK) {
                    //IMAGE LOCATION
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        try {
                            yourSelectedImage  = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            chosenImage.setImageBitmap(yourSelectedImage);
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }
                }
                break;

            case TAKE_PICTURE:
                // Refreshes the handle text and num_handle, then shows the bundled clip4 drawable
                // as the chosen image; the toasts ask the user to attach the saved photo through
                // the file manager.
                txt_handle.setText(text_handle);
                // convert int to string
                num_handle = int_handle.toString();
                try {

                    yourSelectedImage = BitmapFactory.decodeResource(getResources(), R.drawable.clip4);

                    Toast.makeText(getApplicationContext(), "Saved to /Pictures/WAR",
                            Toast.LENGTH_LONG).show();

                    chosenImage.setImageBitmap(yourSelectedImage);

                    Toast.makeText(getApplicationContext(), "Attach image from the file manager.",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception exc) {
                    Toast.makeText(getApplicationContext(), "Not saved. Try a different camera app.",
                            Toast.LENGTH_SHORT).show();
                }
                break;


        }//switch
    }


    /**
     * Starts GPS updates with 0 ms and 0 m minimums, so every fix reaches myListener, or requests
     * the location permissions if they are missing.
     */
    protected void getCurrGPS() {
          //call location manager here
          LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
          // PERMISSION_GRANTED is 0 and a denial is -1, so the sum equals 0 only when both are
          // granted; for example -1 + 0 = -1 takes the request branch.
          if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
            + ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
           locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, myListener );
         } else {
          super.requestAppPermissions(new
          String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION},
         R.string.loc_permission,REQUEST_PERMISSIONS);
         }
   }

    /**
     * Removes myListener so location callbacks stop writing into the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(myListener);
    }

    /**
     * Writes each fix into the two screen views that onPreExecute later reads. A fix of exactly
     * 0,0 is shown as "0" rather than "0.0", so the upload check still treats it as no fix.
     */
    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
              //set to location here
              curr_lat = loc.getLatitude();
              curr_lng = loc.getLongitude();
              if(curr_lat==0 && curr_lng==0) {
                  scrn_lat.setText("0");
                  scrn_lng.setText("0");
              }
              else {
                  scrn_lat.setText(Double.toString(curr_lat));
                  scrn_lng.setText(Double.toString(curr_lng));
              }

        }

        /**
         * The provider callbacks are left empty; only location changes are used.
         */
        public void onProviderDisabled(String provider) {
          }
        public void onProviderEnabled(String provider) {
          }
        public void onStatusChanged(String provider, int status, Bundle extras) {
          }
     }

    /**
     * Without camera permission only the request is made and the camera is not opened, so the user
     * taps again after granting. Otherwise the capture intent targets a new file in Pictures/WAR
     * through a FileProvider Uri, and resolveActivity checks that some camera app can handle it.
     */
    private void TakePhoto() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            super.requestAppPermissions(new
                    String[]{Manifest.permission.CAMERA},
                    R.string.loc_permission,REQUEST_PERMISSIONS);
        } else {
            Intent takePhotoMarkIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            takePhotoMarkIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    fileUri);       // set the image file name
            if (takePhotoMarkIntent.resolveActivity(getPackageManager()) != null) {
                // start the camera app
                startActivityForResult(takePhotoMarkIntent, TAKE_PICTURE);
            } else {
            Toast.makeText(getApplicationContext(), "Sorry no camera app, write a note instead.",
                    Toast.LENGTH_SHORT).show();
        }
    }

  }

    /**
     * Requests storage permission if it is missing, then opens DrawActivity in either case,
     * passing getMsgFile as EXTRA_OUTPUT; the drawing is read back under MAKE_NOTE.
     */
    private void MakeNote() {
        int hasWriteExtPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasWriteExtPermission != PackageManager.PERMISSION_GRANTED) {
            super.requestAppPermissions(new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    R.string.loc_permission,REQUEST_PERMISSIONS);
        }//then proceed with activity
        Intent noteIntent = new Intent(this, DrawActivity.class);
        noteIntent.putExtra(MediaStore.EXTRA_OUTPUT, DrawActivity.getMsgFile()); // set the file name
        startActivityForResult(noteIntent, MAKE_NOTE);
    }



     /**
      * Clears the text fields and the image after a successful post. The handle text and
      * num_handle are refreshed, not cleared, and the null yourSelectedImage makes the next upload
      * fail its check until a new image is chosen.
      */
     private void resetFormOnUpload(){
         //screen fields reset to blank
         txt_handle.setText(text_handle);
         // convert int to string
         num_handle = int_handle.toString();
         nameMark.setText("");
         webPage.setText("");
         howHigh.setText("");
         message.setText("");

         yourSelectedImage = null;
         chosenImage.setImageBitmap(yourSelectedImage);
     }


    //plumbing for the image viewer screen
    public ImageView getChosenImage() {
        return chosenImage;
    }

    public void setChosenImage(ImageView chosenImage) {
        this.chosenImage = chosenImage;
    }

    //for SDK use
    private Uri getOutputMediaFileUri(int type){
        // The authority is the package name plus .provider, which FileProvider needs in order to
        // match a declared provider.
        return FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getOutputMediaFile(type));
    }

    /**
     * Creates Pictures/WAR if needed and names the file from the current time in the pattern
     * yyyyMMdd_HHmmss: IMG with .jpg, or VID with .mp4. Any other type returns null, and the file
     * itself is not created here.
     */
    private static File getOutputMediaFile(int type){

        // create a File object for the parent directory
        File myCapDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES),File.separator + "WAR");
        // have the object build the directory structure, if needed.
        myCapDirectory.mkdirs();

        // create a File object for the output file
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String formattedDate = dateFormat.format(new Date());
        File outputFile=null;

        if (type == MEDIA_TYPE_IMAGE ){
            outputFile = new File(myCapDirectory.getPath() + File.separator +
                    "IMG" + formattedDate + ".jpg");
        }
        else if (type == MEDIA_TYPE_VIDEO) {
            outputFile = new File(myCapDirectory.getPath() + File.separator +
                    "VID" + formattedDate + ".mp4");
        }else {
            return null;
        }
        return outputFile;
    }

    /**
     * Runs the same summed check as getCurrGPS before calling it, so a grant of only camera or
     * storage does not trigger another location request.
     */
    @Override public void onPermissionsGranted(int requestCode) {
        Toast.makeText(this, "Activated W.A.R. GPS and Camera", Toast.LENGTH_SHORT).show();
        // location granted: start the updates getCurrGPS could not start without it
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
            + ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            getCurrGPS();
        }
    }

}//end of Main CLASS
