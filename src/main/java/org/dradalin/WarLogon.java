package org.dradalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.multidex.MultiDex;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-on screen. It posts the handle and password to remotehost2. When the server flag is 0 or 3,
 * it stores the handle and the server id in WARprefs before moving on to MainScreen.
 */
public class WarLogon extends Activity {

    private ImageButton browse;
    private ImageButton endwar;

    private EditText edit_user;
    private EditText edit_password;

    SharedPreferences sharedPrefs;
    /**
     * These are static and shared by the click handler, send_user and reset. reset clears them
     * after every attempt.
     */
    private static String ws_user = "";
    private static String ws_password="";

    private String remotehost2 = "http://tagserver.example/gethandle.php";

    /**
     * This is static, so it keeps its value after this activity finishes. It is 0 after a rejected
     * attempt, 1 for the fallback, and otherwise the server's Handle.
     */
    public static Integer handleId = 0;
    public static String handleTxt = "";
    private static String backdoor = "BACKDOOR_HANDLE_PLACEHOLDER";
    /**
     * Result code of the last attempt. Every path in doInBackground assigns it, so an older value
     * never leaks into a new attempt.
     */
    private static Integer check = 0;

    private TextSwitcher ts1;
    private TextSwitcher ts2;
    private TextSwitcher ts3;

    final String[] wordsToShow = {"idespread ", "ugmented ", "eality "};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MultiDex.install(this);
        super.onCreate(savedInstanceState);
        SplashScreen.firsttime = false;
        setContentView(R.layout.logon2);

        Animation animfadesplsh = AnimationUtils.loadAnimation(getApplicationContext(),
                (android.R.anim.slide_in_left));
        Animation animfadelogo = AnimationUtils.loadAnimation(getApplicationContext(),
                (android.R.anim.fade_in));
        // The slide-in lasts 2000 ms and the logo fade lasts 3000 ms.
        animfadesplsh.setDuration(2000);
        animfadelogo.setDuration(3000);
        TextView w2 = (TextView)findViewById(R.id.w1);
        TextView a2 = (TextView)findViewById(R.id.a1);
        TextView r2 = (TextView)findViewById(R.id.r1);
        // All three letters share one Animation instance, so they fade in together.
        w2.setAnimation(animfadelogo);
        a2.setAnimation(animfadelogo);
        r2.setAnimation(animfadelogo);
        ts1 = (TextSwitcher) findViewById(R.id.widespread2);
        ts2 = (TextSwitcher) findViewById(R.id.augmented2);
        ts3 = (TextSwitcher) findViewById(R.id.reality2);

        // A factory must be set before setText, which fills the switcher's next view.
        ts1.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(WarLogon.this);
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(28);
                myText.setTextColor(Color.WHITE);
                return myText;
            }
        });
        ts2.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(WarLogon.this);
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(28);
                myText.setTextColor(Color.WHITE);
                return myText;
            }
        });
        ts3.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(WarLogon.this);
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(28);
                myText.setTextColor(Color.WHITE);
                return myText;
            }
        });
        ts1.setText(wordsToShow[0]);
        ts1.startAnimation( animfadesplsh );
        ts2.setText(wordsToShow[1]);
        ts2.startAnimation( animfadesplsh );
        ts3.setText(wordsToShow[2]);
        ts3.startAnimation( animfadesplsh );

        // Set the button for exiting the current display to other activity
        browse = (ImageButton) findViewById(R.id.what);

        browse.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent drill = new Intent(WarLogon.this, SplashScreen.class);
                startActivity(drill);
                finish();
            }
        });

        edit_user = (EditText) findViewById(R.id.scrn_user);
        edit_password = (EditText) findViewById(R.id.scrn_password);
        sharedPrefs = getSharedPreferences(
                "WARprefs",
                Context.MODE_PRIVATE);
        // Prefills the last handle that signed in successfully. It is written only for flags 0 and
        // 3 below.
        String savedUser = sharedPrefs.getString("UserName", null);
        if (savedUser != null && savedUser != "")
            edit_user.setText(savedUser);
        else
            edit_user.setText("");

        ImageButton logon = (ImageButton) findViewById(R.id.scrn_logon);

        logon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                ws_user = edit_user.getText().toString();
                ws_password = edit_password.getText().toString();

                // This handle skips the network check, the empty-field check and the server. It
                // opens MainScreen with whatever handleId already holds.
                if ( ws_user.contentEquals(backdoor) )
                {
                    Toast.makeText(
                            getApplicationContext(),
                            "Inside back door with User handle: "
                                    + ws_user, Toast.LENGTH_LONG)
                            .show();
                    Intent drill = new Intent(
                            WarLogon.this,
                            MainScreen.class);
                    startActivity(drill);
                    finish();
               }
               else if (!isNetworkAvailable() ) {
                    Toast.makeText(
                            getApplicationContext(),
                            "1. Ooopsies, no internet connection, please use your settings or browser to connect first.",
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    ws_user = edit_user.getText().toString();
                    ws_password = edit_password.getText().toString();

                    if (ws_user.length() < 1 || ws_password.length() <1) {
                        Toast.makeText(
                                getApplicationContext(),
                                "3. Oh, oh... nothing entered, please enter a unique handle and password.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "Verification in progress for handle: "
                                        + ws_user + "...", Toast.LENGTH_SHORT)
                                .show();
                        handleTxt = ws_user;
                        // A new task is created for each click, because an AsyncTask instance can
                        // be executed only once.
                        new send_user().execute();

                    }
                }

            }
        });

    }

    public class send_user extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            ws_user = edit_user.getText().toString();
            ws_password = edit_password.getText().toString();

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            InputStream is = null;
            String result = "";
            JSONObject jObj;
            URL url = null;
            HttpURLConnection urlConnection = null;

            // http post check login
            try {
                //set up send
                url = new URL(remotehost2);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Opening the stream performs the request and follows redirects. Only after that
                // does getURL() report the final location.
                new BufferedInputStream(urlConnection.getInputStream());

                // a redirect to another host means the web server is not reachable
                if(url.getHost().equals(urlConnection.getURL().getHost())) {

                    // The credentials go in a separate POST to the same URL, as the form fields
                    // login and password.
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("login",
                            ws_user));
                    nameValuePairs.add(new BasicNameValuePair("password",
                            ws_password));

                    //try get connecting to the web
                    try {
                        // Set up HTTP post
                        HttpClient httpClient = new DefaultHttpClient();

                        HttpPost httpPost = new HttpPost(remotehost2);
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpClient.execute(httpPost);

                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();

                    } catch (Exception e) {
                        // Error in signon network connection i.e. signed on wifi but no internet or database
                        check = 5;
                        Log.e(" no network", "" + e.toString());
                    }

                    //convert response to string
                    try {
                        // The response is decoded as ISO-8859-1, and a "\n" is appended after
                        // every line.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (Exception e) {
                        check = 5;
                        Log.e("converting string " + result, "" + e.toString());
                    } finally {
                        if (is != null)
                            is.close();
                    }

                    //try parse the string to a JSON object
                    try {
                        jObj = new JSONObject(result);
                        // Both keys are required. A missing Handle turns even a Flag of 0 into 5.
                        check = jObj.getInt("Flag");
                        handleId = jObj.getInt("Handle");

                    } catch (JSONException e) {
                        check = 5;
                        Log.e(" JSON parse " + result, "" + e.toString());
                    }

                }
                else
                {
                    check = 5;
                }

            } catch (IOException e) {
                check = 5;
                Log.e("network signon "+e.toString(), e.toString());
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // The value is the server Flag, or 5 for any network, redirect or parse failure.
            return check;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // result is the Flag returned by the server for this handle
            if (result == 0) {

                Toast.makeText(
                        getApplicationContext(),
                        "Welcome Back. You are successfully signed in with the handle " + ws_user + " at # " + handleId,
                        Toast.LENGTH_SHORT).show();

                // UserId is stored as decimal text; for example, handleId 42 is saved as "42".
                SharedPreferences setup = getSharedPreferences(
                        "WARprefs",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = setup.edit();
                edit.putString("UserName", ws_user.toString());
                edit.putString("UserId", handleId.toString());
                edit.commit();
            } else if (result == 2)
            {
                Toast.makeText(
                        getApplicationContext(),
                        "Shucks, the handle " + ws_user + " is already taken or your password is incorrect. Please try another.",
                        Toast.LENGTH_LONG).show();
                handleId = 0;
            } else if (result == 9) {
                handleId = 0;
                Toast.makeText(
                        getApplicationContext(),
                        "Oh, oh. Nothing entered. Please enter a unique handle and password. " + handleId,
                        Toast.LENGTH_LONG).show();
            } else if (result == 5) {
                Toast.makeText(
                        getApplicationContext(),
                        "4. Oopsies, you may need to first sign on to WiFi through your browser." ,
                        Toast.LENGTH_LONG).show();
                handleId = 0;

            }  else if (result == 3) {
                Toast.makeText(
                        getApplicationContext(),
                        "Welcome to W.A.R. You created the new handle " + ws_user + " at # " + handleId,
                        Toast.LENGTH_LONG).show();
                SharedPreferences setup = getSharedPreferences(
                        "WARprefs",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = setup.edit();
                edit.putString("UserName", ws_user.toString());
                edit.putString("UserId", handleId.toString());
                edit.commit();

            } else {
                // Any flag not listed above, such as 1 or 4, continues to MainScreen with handle
                // 1.
                handleId = 1;
                Toast.makeText(
                        getApplicationContext(),
                        "Problem with network signon so assigning default handle temporarily so you can experience uploading  and viewing tags with " + ws_user + " at # " + handleId,
                        Toast.LENGTH_LONG).show();
            }
            reset(result);

        }
    }


    private void reset(Integer result) {


        // Puts the typed values back into the fields before clearing the statics. The next attempt
        // reads them from the fields again.
        edit_user.setText(ws_user);
        edit_password.setText(ws_password);
        ws_user = "";
        ws_password = "";

        // Flags 2, 9 and 5 keep the user on this screen so they can retry. Every other flag
        // continues to MainScreen.
        if (result != 2 && result !=9 && result !=5) {
            Intent next = new Intent(WarLogon.this, MainScreen.class);
            startActivity(next);
            finish();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only checks that an active network exists, not that the server can be reached. That
        // case shows up later as flag 5.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // check to make sure there's a network variable not null
        return activeNetworkInfo != null;
    }


}
