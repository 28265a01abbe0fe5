/*
 * Builds a closing screen with two clickable web links and buttons that fetch a news bulletin, end
 * the session, open a tweet page, share an invitation and open the store listing. Only the news
 * button uses the network. getNews shows a progress dialog and checks that a GET to the bulletin
 * endpoint is not redirected to another host. It then POSTs to the same endpoint and reads the
 * cryout string from the JSON reply into warnews. onPostExecute dismisses the dialog and toasts
 * the bulletin, or a fallback message when the bulletin is empty.
 */
package org.dradalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitScreen extends Activity {
	
	//exit screen has members for diagnostics and receive news bulletin from server
	
    private String remotenews  = "http://warparty.example/warcry.php";
    /**
     * Static and shared across instances; each failed step of the bulletin fetch sets it to 5.
     */
    private static Integer check=0;// server feedback value
    /**
     * Holds the last bulletin received. It starts empty and keeps its value when a later fetch
     * fails, so the toast then repeats the earlier bulletin.
     */
    private String warnews="";
    /**
     * Created anew in each onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progDiag;
    /**
     * Activity reference the listeners use to build intents.
     */
    private Context ctx;

	private Button rate;
	private ImageButton endwar;
	private ImageButton send;
	private ImageButton tweet;
	private ImageButton news;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MultiDex.install(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exitlayout);
        
        //make clickable links
        TextView t=(TextView)findViewById(R.id.TextView07);
        String link = "Desktop interface at  <a href=\"http://warparty.example/desktop.php\">"+
                        " | www.warparty.example | </a>  ";
        // Html.fromHtml turns the anchor tag into a link span; the LinkMovementMethod set next is
        // what makes taps on it open the URL.
        t.setText(Html.fromHtml(link)); 
        t.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView t2=(TextView)findViewById(R.id.TextView08);
        String link2 = "WAR parties at  <a href=\"http://warparty.example/worldtags6.php\">"+
                        " | Public Geotags | </a>  ";
        t2.setText(Html.fromHtml(link2)); 
        t2.setMovementMethod(LinkMovementMethod.getInstance());
        
        ctx=this;
        
      //connect to server and get news bulletin for display as Toast
        news = (ImageButton)findViewById(R.id.news);       
        news.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Starts a new task on each click, since an AsyncTask instance can run only
                    // once.
                    new getNews().execute();                  	
                }                                           
        });
        
        //end session and return to SplashScreen
        endwar = (ImageButton)findViewById(R.id.end);       
        endwar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Returns to SplashScreen and finishes this screen, ending the session.
            	Intent intent = new Intent(ctx, SplashScreen.class);
                startActivity(intent);
                finish();
                }                                           
        });
        
        //open up twitter.com
        tweet = (ImageButton)findViewById(R.id.tweet);       
        tweet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// Opens the tweet page in a browser with prefilled text.
        		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?source=webclient&text=Starting W.A.R. with https://play.google.com/store/apps/details?id=org.dradalin widespread augmented reality"));
        		startActivity(launchBrowser);
            }                                           
	    });
      
		//---share an invitation with another user
        send = (ImageButton)findViewById(R.id.send);       
        send.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				// create the send intent
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

				// add the message
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Join my W.A.R. party");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Download from Google Play: https://play.google.com/store/apps/details?id=org.dradalin." + " My Handle is: ____.");
				// message/rfc822 makes the chooser offer apps that handle email-style messages.
				shareIntent.setType("message/rfc822");

				// start the chooser for sharing
				startActivity(Intent
						.createChooser(shareIntent, "Send with :"));
			}
		});
  
        
     //link to Google Play Store for users to rate and review this app
        rate = (Button)findViewById(R.id.rate);       
        rate.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		// Opens the app's store page in whatever app handles the https link.
        		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.dradalin"));
        		startActivity(intent);
            }                                           
	    });
    }	//end onCreate
    
    @Override
    public void onBackPressed() {
        finish();   //returns to prior activity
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
    public void onPause() {
          super.onPause();
    }

    @Override
    public void onResume() {
          super.onResume();
  }
    
    
  //return a message bulletin from the server webpage
    	public class getNews extends AsyncTask<Void,Void,String> {

    		@Override
    		protected void onPreExecute() {//before thread
    			//show progress dialog
    			progDiag = new ProgressDialog(ExitScreen.this);
    			// Shown on the UI thread before the background work starts.
    			progDiag.setMessage("Latest WAR-Cry...");
    			progDiag.show();
    		}
    		
    		@Override
            protected String doInBackground(Void...params) {

                String result="";
                
                //use server response to a url connection
                HttpURLConnection urlConnection = null;
             
                //server response stream
                InputStream content=null;
                try {
                    URL url = new URL(remotenews);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Reading the stream sends the GET and follows redirects, so getURL() then
                    // reports the final host.
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // Asks for the bulletin only if the request stayed on the original host;
                    // otherwise check becomes 5 and warnews is returned unchanged.
                    if (url.getHost().equals(urlConnection.getURL().getHost())) {
                           //read the server response

                    try {
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(remotenews);
                            // The POST carries no form body.
                            HttpResponse response = httpclient.execute(httppost);
                            HttpEntity entity = response.getEntity();
                            content = entity.getContent(); 
                            
                    } catch(Exception e) {
                    	// With content null, the reader below throws, result stays empty and
                    	// parsing the empty string fails, so warnews keeps its earlier value.
                    	check=5;
                    }
                    	try{
                              // Decodes ISO-8859-1 and appends a newline after each line.
                              BufferedReader reader = new BufferedReader(new InputStreamReader(content,"iso-8859-1"),8);
                              StringBuilder sb = new StringBuilder();
                              String line = null;
                              while ((line = reader.readLine()) != null) {
                                      sb.append(line + "\n");        
                              }
                              result = sb.toString();	//store as String
                              
                      } catch(Exception e) {
                    	  check=5;
                      } finally {
                    	    	if (content != null) {
                    	    		content.close();
                    	    	}
                          }//end finally - get input stream from server response

                    
                    // try parse the string to a JSON object
                    try{
                            JSONObject jObj = new JSONObject(result);
                            // Only the cryout field of the reply is used.
                            warnews = jObj.getString("cryout");

                    }catch(JSONException e){
               			check=5;
                    }//end catch JSONException

                }//end if same host
                    else {
                        //redirected to another host
                        check=5;
                    }
                    
                } catch (IOException e) {
                	//network failure: keep the previous bulletin
                	} finally{
                     // Releases the GET connection used for the redirect check.
                     if(urlConnection != null){
                                    urlConnection.disconnect();
                      }
                	}//end finally
               
                // Returns the field rather than a local, so any failure yields the previous
                // bulletin or the initial empty string.
                return warnews;
        }

    	protected void onPostExecute(String nws) {
    		
    	// Dismiss the progress dialog after receiving data
    			if(progDiag.isShowing()){
    				progDiag.dismiss();
    			}
    		// An empty bulletin shows the network warning instead. For example, a failed first
    		// fetch toasts the fallback, while a failed fetch after a successful one repeats the
    		// earlier text.
    		Toast badnews = Toast.makeText(
    				getApplicationContext(), nws.equals("") ? "Shucks, no WAR cry: the network may be down." : nws,Toast.LENGTH_LONG);
    		badnews.show();
    			}

		} //end getNews
    		
    		
} //end activity
