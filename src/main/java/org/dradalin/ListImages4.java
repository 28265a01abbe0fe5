/*
 * Looks up a user handle on a remote server, then fetches and shows two lists of that handle's
 * geotagged images, and opens any chosen image in a popup with share, Street View and map actions.
 * Control starts in the search button handler, which runs getHandle; getHandle posts the handle
 * and reads back a numeric id. A nonzero id starts listOdd and listEven, which each post that id
 * and turn the JSON replies into title lists and parallel arrays. Tapping a row runs
 * getBitmapFromURL, whose result goes into buildPopup. The activity's fields and the static check
 * value are shared state between these tasks, and searchDone gates searching against resetting.
 */
package org.dradalin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListImages4 extends Activity {

    /**
     * Upper bound on rows read from one JSON reply: a reply of 250 entries yields 100 rows, one of
     * 3 entries yields 3.
     */
    private static final int MAX_JSON_OBJECTS = 100;

    /**
     * Both lists are filled by the background tasks; evenlist also anchors every image popup.
     */
    ListView oddlist;
    ListView evenlist;

    private ArrayAdapter oddadapter;
    private ArrayAdapter evenadapter;

    /**
     * Each endpoint is first opened with a plain connection to detect redirects, then posted to
     * with a form parameter.
     */
    private String remoteodd = "http://geotag-server.example/getmyodd.php";
    private String remoteeven = "http://geotag-server.example/getmyeven.php";
    private String remoteconvert = "http://geotag-server.example/converthandle.php";

    private String member_handle;
    private String user_handle;
    /**
     * Static status value shared by all tasks. getHandle returns the server's Flag through it,
     * with 0 meaning the lookup failed. The list tasks set it to 5 on a failure, and listEven
     * resets it to 0 on success.
     */
    private static Integer check = 0;
    private EditText handleTxt;
    /**
     * False until a list task finishes. While false, searching is allowed and resetting is
     * refused; once true, the reverse holds.
     */
    private Boolean searchDone = false;

    // Handle asyncTask variables
    private EditText getHandleTxt;
    private ImageButton searchbtn;
    private ImageButton loadbtn;
    private ImageButton refreshbtn;
    private TextView statusTxt;
    private String search_handle;
    /**
     * The id returned by the handle lookup; both list tasks send it to the server.
     */
    private Integer handleIdNum = 0;
    /**
     * These title lists back the adapters directly, so row position i here matches index i in the
     * matching url, web and coordinate arrays.
     */
    private ArrayList<String> eventitles = new ArrayList<>();
    private ArrayList<String> oddtitles = new ArrayList<>();
    private ImageView iview;
    private ProgressDialog progDiag = null;
    private Bitmap bmnull;
    private Bitmap popup;
    /**
     * Parallel arrays filled in onPostExecute of the list tasks, indexed by list row position: web
     * addresses, image paths and "lat,lng" strings.
     */
    private String[] evenweburls = null;
    private String[] oddweburls = null;
    private String[] urllisteven = null;
    private String[] urllistodd = null;
    private String[] evenlatlng = null;
    private String[] oddlatlng = null;
    /**
     * String form of handleIdNum, which listOdd sends as its "hide" parameter.
     */
    private String handleStr;
    private Integer limit; //Keeps JSON arrays larger than MAX_JSON_OBJECTS out of the app
    /**
     * An image path from the server is appended to this prefix to build the download address for
     * the popup image.
     */
    private String resizeURL = "http://geotag-server.example/androidimage3.php?imgurl=";
    private static final int HARD_CACHE_CAPACITY = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MultiDex.install(this);  //  Allow for more than 64K methods in app
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        oddlist = (ListView) findViewById(R.id.listodd);
        evenlist = (ListView) findViewById(R.id.listeven);


        //  Setup asyncTask stuff
        getHandleTxt = (EditText) findViewById(R.id.searchTxt);
        statusTxt = (TextView) findViewById(R.id.status);
        searchbtn = (ImageButton) findViewById(R.id.btnsearch);
        refreshbtn = (ImageButton) findViewById(R.id.btnrefresh);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.backfab2);
        // Opens ShareScreen4 and finishes this activity, so Back does not return here.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListImages4.this, ShareScreen4.class);
                startActivity(i);
                finish();
            }
        });

        getHandleTxt.setText("");
        bmnull = BitmapFactory.decodeResource (this.getResources(), R.drawable.icon_bolt);

        //  Search for handle images (odd and even)
        searchbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!searchDone) { // the titles back the shown lists once a search is done
                    // Each press before a search completes appends one placeholder to each title
                    // list; listOdd and listEven clear the lists in onPreExecute before filling
                    // them.
                    eventitles.add("Search for geotags...");
                    oddtitles.add("Search for geotags...");
                }
                // Checked before the handle is read, so no task starts while the device is
                // offline.
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "1. Darn, no internet connection, please use your settings or browser to connect first.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a non-empty handle starts a lookup; an empty field gets a prompt instead.
                if (!getHandleTxt.getText().toString().equals(null) && !getHandleTxt.getText().toString().equals("")) {
                    // A finished search must be cleared with the refresh button before another can
                    // start.
                    if (!searchDone) {
                        new getHandle().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Reset before searching again...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Enter a handle.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //  Reset to start another search
        refreshbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset is refused until a search has finished, so it cannot interfere with tasks
                // still running.
                if (searchDone) {
                    searchDone = false;
                    eventitles.clear();
                    oddtitles.clear();
                    urllisteven = null;
                    urllistodd = null;
                    // Detaching the adapters blanks both lists on screen. The next search builds
                    // new adapters.
                    oddlist.setAdapter(null);
                    evenlist.setAdapter(null);

                    Toast.makeText(getApplicationContext(), "Reset for next search", Toast.LENGTH_SHORT).show();
                    getHandleTxt.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), "Reset after search completed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //  Check is network service is available.
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network only means some connection is up. It does not prove that the
        // server can be reached.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Builds and shows a popup for the row at position in the odd list (listType 1) or the even
     * list (listType 2), using bm as the image. The position must be valid for that list's titles
     * and parallel arrays.
     */
    public void buildPopup (int listType, int position, Bitmap bm) {

        // Create popup window
        LayoutInflater inflater = (LayoutInflater) ListImages4.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup3, null);
        ImageView newImage = (ImageView) layout.findViewById(R.id.popimage);
        TextView title = (TextView) layout.findViewById(R.id.poptitle);
        TextView url = (TextView) layout.findViewById(R.id.popdesc);

        //  Set content of drawer from listtype and position
        String popurl = "";
        String poptitle = "";
        String popcoords = "";

        // Any listType other than 2 reads from the odd arrays.
        if (listType == 2) {
            poptitle = eventitles.get(position);
            popurl = evenweburls[position];
            popcoords = evenlatlng[position];
        } else {
            poptitle = oddtitles.get(position);
            popurl = oddweburls[position];
            popcoords = oddlatlng[position];
        }

        final String selweburl = popurl;
        final String seltitle = poptitle;
        // The stored coordinate string is "lat,lng", so "40.1,-3.7" splits into coords[0] = "40.1"
        // and coords[1] = "-3.7". The three click handlers below read these two parts.
        final String[] coords = popcoords.split(",");

        // Set content from chosen listType and position
        newImage.setImageBitmap(bm);
        title.setText(poptitle);
        url.setText(popurl + " at " + popcoords);

        // Set layout in Frame
        final PopupWindow popup = new PopupWindow(layout, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

        // Dismiss popup
        ImageButton cdrawer = (ImageButton) layout.findViewById(R.id.close);
        cdrawer.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                popup.dismiss();
            }
        });

        //  Share geotag details
        ImageButton shareit = (ImageButton) layout.findViewById(R.id.share);
        shareit.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this W.A.R. geotag.");
                // Produces text such as "<web> titled 'Pier' at 40.1, -3.7" from the captured row
                // values.
                intent.putExtra(Intent.EXTRA_TEXT, selweburl + " titled '" + seltitle +"' at " + coords[0] + ", " + coords[1]);
                intent.setType("text/plain");
                // The send is started only when some installed app can handle text/plain, which
                // avoids ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }

        });

        //  Show pic&geo in Street View
        ImageButton whereit = (ImageButton) layout.findViewById(R.id.where);
        whereit.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                // Builds a google.streetview URI centred on the row's coordinates, with fixed
                // camera and zoom parameters.
                Uri intentUri = (Uri.parse("google.streetview:cbll=" + coords[0] + "," + coords[1] + "&cbp=1,99.56,,1,-5.27&mz=21"));
                Intent mapCall = new Intent(Intent.ACTION_VIEW, intentUri);
                mapCall.setAction(Intent.ACTION_VIEW);
                startActivity(mapCall);

            }

        });

        //  Show pic&geo in Google Maps
        ImageButton mapthis = (ImageButton) layout.findViewById(R.id.map);
        mapthis.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View buttonView) {

                String location;
                // For coordinates 40.1,-3.7 and title Pier this gives
                // "geo:40.1,-3.7?q=40.1,-3.7(Pier)&iwloc=A&hl=es". The q part puts a pin labelled
                // with the title at the same point.
                location = "geo:" + coords[0] + "," + coords[1] + "?q=" + coords[0] + "," + coords[1] + "(" + seltitle + ")&iwloc=A&hl=es";
                Uri intentMapsUri = (Uri.parse(location));
                Intent mapCall = new Intent(Intent.ACTION_VIEW, intentMapsUri);
                mapCall.setAction(Intent.ACTION_VIEW);
                startActivity(mapCall);

            }

        });

        // The popup is centred in the window that holds evenlist, whichever list the tap came
        // from.
        popup.showAtLocation(evenlist, Gravity.CENTER, 0, 0);

    }

    //  Run load popuplistener in background
    public class getBitmapFromURL extends AsyncTask<PopupParms, Integer, PopupParms> {
        private ProgressDialog progDiag; // each fetch shows and dismisses its own dialog
        @Override
        protected void onPreExecute() {
            progDiag = new ProgressDialog(ListImages4.this);
            progDiag.setMessage("Fetching...");
            progDiag.show();
        }

        @Override
        protected PopupParms doInBackground(PopupParms... params) {

            PopupParms download = null;
            Bitmap bm;
            try {
                download = new PopupParms();
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(new HttpGet(params[0].burl));
                InputStream is = response.getEntity().getContent();
                bm = BitmapFactory.decodeStream(is, null, null);
                is.close();
                // Shutting down the connection manager releases the client's connections once the
                // stream has been read.
                httpClient.getConnectionManager().shutdown();

            } catch (IOException e) {
                e.printStackTrace();
                return null;

            }
            // Position and type are copied through unchanged so that onPostExecute knows which
            // list and row to show.
            download.burl = params[0].burl;
            download.bm = bm;
            download.position = params[0].position;
            download.type = params[0].type;
            return download;
        }

        @Override
        protected void onPostExecute(PopupParms result) {
            // The dialog is dismissed before the null check, so it also closes when the download
            // fails.
            if (progDiag.isShowing()) {
                progDiag.dismiss();
            }

            // Download failed, nothing to show
            if (result == null) {
                return;
            }

            buildPopup(result.type, result.position, result.bm);
        }
    }

    //  Get list of ODD photos
    public class listOdd extends AsyncTask<Void, Void, String[][]> {

        @Override
        protected void onPreExecute() {

            // Clear previous titles
            oddtitles.clear();

        }

        @Override
        protected String[][] doInBackground(Void... arg0) {

            // Check connection and fetch results
            String result = null;
            String[][] odddetails = null;
            InputStream is = null;
            HttpURLConnection urlConnection = null;

            try {
                URL lurl = new URL(remoteodd);
                urlConnection = (HttpURLConnection) lurl.openConnection();
                // getInputStream sends a request, so getURL then reflects any redirect that was
                // followed; the stream itself is not read.
                new BufferedInputStream(urlConnection.getInputStream());
                if (!lurl.getHost().equals(urlConnection.getURL().getHost())) {
                    // Treat a redirect to another host as a failure
                    check = 5;
                } else {

                    result = "";

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The id goes to the server as the form field "hide".
                    nameValuePairs.add(new BasicNameValuePair("hide", handleStr));
                    try {

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpost = new HttpPost(remoteodd);
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpClient.execute(httpost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();

                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request ", e.toString());

                    }

                    try {
                        // Reads the body as ISO-8859-1 and appends a newline to each line. If the
                        // POST failed, is is null here and the read throws into the catch below.
                        // result then stays empty, JSON parsing fails, and null is returned.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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
                        // The stream is closed whether or not the read succeeded.
                        if (is != null) {
                            is.close();
                        }
                    }

                    // Separate arrays from JSOn response then build arrays
                    try {
                        // A reply with no "imagelist" key, or an entry without any one of the six
                        // keys, throws JSONException, which sets check to 5.
                        JSONObject jObj = new JSONObject(result);
                        JSONArray jArray = jObj.getJSONArray("imagelist");
                        if (jArray == null) {
                            Log.e("odd Array is null: ", jArray.toString());
                        } else {
                            // The row count also fixes how many titles and array slots
                            // onPostExecute creates.
                            limit = Math.min(MAX_JSON_OBJECTS, jArray.length()); // Keep from blowing up on number of JSON objects
                            // Column layout of each row: 0 handleid, 1 image path, 2 title, 3 web,
                            // 4 lat, 5 lng.
                            odddetails = new String[limit][6];
                            for (int i = 0; i < limit; i++) {
                                JSONObject oddvalues = jArray.getJSONObject(i);
                                Integer tempval = oddvalues.getInt("handleid");
                                String url = oddvalues.getString("url");
                                String title = oddvalues.getString("title");
                                String web = oddvalues.getString("web");
                                String lat = oddvalues.getString("lat");
                                String lng = oddvalues.getString("lng");

                                odddetails[i][0] = tempval.toString();
                                odddetails[i][1] = url;
                                odddetails[i][2] = title;
                                odddetails[i][3] = web;
                                odddetails[i][4] = lat;
                                odddetails[i][5] = lng;
                            }
                        }
                    } catch (JSONException e) {
                        check = 5;
                        Log.e("JSON conversion " + result, e.toString());
                    }

                }
            } catch (IOException e) {
                // An IOException from opening or reading the first connection skips the request;
                // odddetails stays null.
                Log.e("network signon " + e.toString(), e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return odddetails;
        }

        @Override
        protected void onPostExecute(final String[][] odddetails) {

            // A null result leaves the list and its arrays unchanged apart from the cleared
            // titles.
            if (odddetails == null) {
                Log.d("empty odd list", "bad");
                Toast.makeText(getApplicationContext(), "Shucks, the geotags of this handle could not be fetched.", Toast.LENGTH_SHORT).show();
            } else {
                // The arrays are rebuilt at the row count, so the indices of the titles and arrays
                // match row positions.
                int oddSize = odddetails.length;
                urllistodd = new String[oddSize];
                oddweburls = new String[oddSize];
                oddlatlng = new String[oddSize];

                oddtitles.clear();

                for (int i = 0; i < oddSize; i++) {
                    oddtitles.add(odddetails[i][2]);
                    urllistodd[i] = odddetails[i][1];
                    oddweburls[i] = odddetails[i][3];
                    // Joins lat and lng with a comma; buildPopup later splits this string on that
                    // comma.
                    oddlatlng[i] = odddetails[i][4] + "," + odddetails[i][5];
                }

                // The adapter holds oddtitles itself, so changes to that list show up in the view.
                oddadapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, oddtitles) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        // Rows are recycled, so the color is set on every getView call to keep all
                        // rows alike.
                        textView.setTextColor(Color.parseColor("#33aee2"));

                        return view;
                    }
                };

                oddlist.setAdapter(oddadapter);
                oddlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                        String compurl;
                        // Takes the image path for the tapped row and appends it to resizeURL.
                        compurl = resizeURL.concat(urllistodd[position]);
                        PopupParms imgdata = new PopupParms();
                        imgdata.burl = compurl;
                        imgdata.position = position;
                        // Type 1 makes buildPopup read the odd arrays for this position.
                        imgdata.type = 1;
                        new getBitmapFromURL().execute(imgdata);

                    }

                });
                oddadapter.notifyDataSetChanged();

            }

            // Set even when the fetch failed, so the refresh button must be used before the next
            // search.
            searchDone = true;

        }

    }

    //  Get list of EVEN photos
    public class listEven extends AsyncTask<Void, Void, String[][]> {

        @Override
        protected void onPreExecute() {

            // Clear previous titles
            eventitles.clear();
        }

        @Override
        protected String[][] doInBackground(Void... arg0) {

            // Check connection and fetch results
            String result = null;
            String[][] evendetails = null;
            InputStream is = null;
            HttpURLConnection urlConnection = null;

            try {
                URL lurl = new URL(remoteeven);
                urlConnection = (HttpURLConnection) lurl.openConnection();
                new BufferedInputStream(urlConnection.getInputStream());
                if (!lurl.getHost().equals(urlConnection.getURL().getHost())) {
                    // Treat a redirect to another host as a failure
                    check = 5;
                } else {

                    result = "";
                    String searchval;
                    // handleIdNum and handleStr hold the same id, so both endpoints receive the
                    // same value.
                    searchval = handleIdNum.toString();

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("hide", searchval));
                    try {

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpost = new HttpPost(remoteeven);
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpClient.execute(httpost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();

                    } catch (Exception e) {
                        check = 5;
                        Log.e("network request ", e.toString());

                    }

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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
                        if (is != null) {
                            is.close();
                        }
                    }

                    // Separate arrays from JSOn response then build arrays
                    try {
                        JSONObject jObj = new JSONObject(result);
                        JSONArray jArray = jObj.getJSONArray("imagelist");
                        if (jArray == null) {
                            Log.e("even Array is null: ", jArray.toString());
                        } else {
                            // The shared limit field is overwritten by each list task; each task
                            // reads it right away into its own row count.
                            limit = Math.min(MAX_JSON_OBJECTS, jArray.length()); // Keep from blowing up on number of JSON objects
                            evendetails = new String[limit][6];
                            for (int i = 0; i < limit; i++) {
                                JSONObject evenvalues = jArray.getJSONObject(i);
                                Integer tempval = evenvalues.getInt("handleid");
                                String title = evenvalues.getString("title");
                                String url = evenvalues.getString("url");
                                String web = evenvalues.getString("web");
                                String lat = evenvalues.getString("lat");
                                String lng = evenvalues.getString("lng");

                                evendetails[i][0] = tempval.toString();
                                evendetails[i][1] = url;
                                evendetails[i][2] = title;
                                evendetails[i][3] = web;
                                evendetails[i][4] = lat;
                                evendetails[i][5] = lng;
                            }
                        }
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
            return evendetails;
        }

        @Override
        protected void onPostExecute(final String[][] evendetails) {

            if (evendetails != null) {
                int evenSize = evendetails.length;
                urllisteven = new String[evenSize];
                evenweburls = new String[evenSize];
                evenlatlng = new String[evenSize];
                eventitles.clear();

                for (int i = 0; i < evenSize; i++) {
                    eventitles.add(evendetails[i][2]);
                    urllisteven[i] = evendetails[i][1];
                    evenweburls[i] = evendetails[i][3];
                    evenlatlng[i] = evendetails[i][4] + "," + evendetails[i][5];
                }
                // A successful even fetch clears the shared status back to 0.
                check = 0;

                evenadapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, eventitles) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        textView.setTextColor(Color.parseColor("#33aee2"));

                        return view;
                    }
                };

                evenlist.setAdapter(evenadapter);
                evenlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                        String compurl;
                        compurl = resizeURL.concat(urllisteven[position]);
                        PopupParms imgdata = new PopupParms();
                        imgdata.burl = compurl;
                        imgdata.position = position;
                        // Type 2 makes buildPopup read the even arrays.
                        imgdata.type = 2;
                        new getBitmapFromURL().execute(imgdata);
                    }

                });
                evenadapter.notifyDataSetChanged();
            } else {
                // On failure the even list keeps no adapter change, but the search still counts as
                // done below.
                Toast.makeText(getApplicationContext(), "Shucks, the geotags of its clique could not be fetched.", Toast.LENGTH_SHORT).show();
            }

            searchDone = true;

        }

    }

    //  Background task object to hold bitmap type and position for onPostExecute
    public static class PopupParms {
        /**
         * Carries the request (burl, type, position) into getBitmapFromURL and its result (bm)
         * back out. The outer class reads these private fields directly because the class is
         * nested in it.
         */
        private String burl;
        private Bitmap bm;
        private int type;
        private int position;
    }

    //  Get the handleIdNum
    public class getHandle extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // The handle is read here on the UI thread, before doInBackground runs on a worker
            // thread.
            search_handle = getHandleTxt.getText().toString();
            // This dialog is the activity's progDiag field, which is separate from the
            // per-download dialog in getBitmapFromURL.
            progDiag = new ProgressDialog(ListImages4.this);
            progDiag.setMessage("Pulling public tags for this handle and all its clique members.");
            progDiag.show();

        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            // Check connection and fetch results
            InputStream is = null;

            HttpURLConnection urlConnection = null;

            try {
                URL lurl = new URL(remoteconvert);
                urlConnection = (HttpURLConnection) lurl.openConnection();
                new BufferedInputStream(urlConnection.getInputStream());
                // A redirect to another host means a 0 result, so no lists are fetched.
                if (!lurl.getHost().equals(urlConnection.getURL().getHost())) {
                    // Treat a redirect to another host as a failure
                    // with no handle returned
                    check = 0;
                } else {

                    String result = "";

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The handle is posted as the form field "Member".
                    nameValuePairs.add(new BasicNameValuePair("Member", search_handle));

                    try {

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpost = new HttpPost(remoteconvert);
                        httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpClient.execute(httpost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();

                    } catch (Exception e) {
                        check = 0;
                        Log.e("network request ", e.toString());

                    }

                    // A null stream means the POST failed, so the read is skipped and the result
                    // is 0.
                    if (is != null) {

                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {

                                sb.append(line + "\n");
                            }
                            result = sb.toString();
                        } catch (Exception e) {
                            handleIdNum = 0;
                            Log.e("converting string " + result, e.toString());
                        } finally {
                            is.close();
                        }

                    } else {
                        Log.e("No input stream", "Stop");
                        check = 0;
                    }

                    // Separate arrays from JSOn response then build arrays
                    if (is != null) {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            // The server's Flag value is used directly as the handle id; any
                            // nonzero value counts as found.
                            check = jObj.getInt("Flag");

                        } catch (JSONException e) {
                            check = 0;
                            Log.e("JSON parse " + result, e.toString());
                        }

                    }



                }
            } catch (IOException e) {
                check = 0;
                Log.e("for network signon ", e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // The returned value arrives in onPostExecute as thisFlag.
            return check;

        }

        @Override
        protected void onPostExecute(Integer thisFlag) {

            // Clear progdiag
            if (progDiag.isShowing()) {
                progDiag.dismiss();
            }

            // A zero result leaves searchDone false, so the user can search again without
            // resetting.
            if (thisFlag == 0) {
                Toast.makeText(getApplicationContext(), "Shucks, That handle may not exist or the network is down.", Toast.LENGTH_SHORT).show();
            } else {

                // check still holds the value just returned, so handleIdNum gets the server's
                // Flag.
                handleIdNum = check;
                handleStr = handleIdNum.toString();
                // handleStr must be set before these tasks start, since listOdd reads it in the
                // background. Both tasks clear and refill their own title lists.
                new listOdd().execute();
                new listEven().execute();
            }



        }

    }

}
