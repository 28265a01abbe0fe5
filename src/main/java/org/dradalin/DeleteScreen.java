/*
 * Shows the current user's geotags in a list and deletes the one the user picks. onCreate checks
 * the handle extra, then getHTTP posts the stored user id to one endpoint, parses the JSON reply
 * into id/title rows and binds them to the list view. Tapping a row opens MyDiagFrag, and its
 * confirmation reaches yesClick, which runs deleteTag to post that tag id to a second endpoint.
 * Both tasks write the shared static check field, and a server Flag of 1 makes the activity
 * restart itself so the list is fetched again.
 */
package org.dradalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteScreen extends FragmentActivity {

	/**
	 * activity to show list of user geotags and to
	 * allow user to delete selected geotag
	 */
	SharedPreferences sharedPrefs;
    /**
     * Upper bound on rows taken from the reply: with 250 entries in deltags only the first 100 are
     * listed, and with 3 all 3 are.
     */
    private final static int MAX_JSON_OBJECTS = 100;
    /**
     * Static, so it is shared by every instance and by both tasks. 5 marks any failure; otherwise
     * deleteTag stores the server's Flag here, and only 1 counts as a successful delete.
     */
    private static Integer check=0;
    /**
     * Endpoint that returns the tag list for the posted numhandle.
     */
    private String remotedel1 = "http://warparty.example/deltags.php";
    /**
     * Endpoint that deletes the tag whose id is posted as tagid.
     */
    private String remotedel2 = "http://warparty.example/deltag.php";
    /**
     * Read only by listTags, which tests it for null.
     */
    private ArrayList<Map<String, String>> dellist = new ArrayList<Map<String, String>>();
    private String[][] tag_list, deltable;
    /**
     * Number of rows parsed by the last list download.
     */
    private Integer limit;
    private String alpha_handle;
    /**
     * Read from WarLogon.handleId when this activity object is built.
     */
    private Integer int_handle = WarLogon.handleId;
    /**
     * Sent as the numhandle form field when listing tags.
     */
    private String user_handle;
    private String member_handle;
    private TextView tvid;
    private EditText handleTxt;
	
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.deltags);
		

		final Intent starterActivity = getIntent();
		
		//escape from this activity back to WarUp7
		FloatingActionButton backfab2 = (FloatingActionButton) findViewById(R.id.backfab2);
		// Goes back to WarUp7 and finishes this screen so it is not left on the back stack.
		backfab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DeleteScreen.this, WarUp7.class);
				startActivity(intent);
				DeleteScreen.this.finish();
			}
		});
		
		//get user handle via intent
		alpha_handle = starterActivity.getStringExtra("handle");
		
		//get user handle from SharedPreferences
		user_handle=int_handle.toString();		
		sharedPrefs = getSharedPreferences("WARprefs", MODE_PRIVATE);
		// Overwrites the value taken from int_handle; if WARprefs holds no UserId, user_handle
		// becomes null.
		user_handle = sharedPrefs.getString("UserId", null);
		
		
		// The intent handle only gates the download; the request itself sends user_handle.
		if (alpha_handle == null || alpha_handle.isEmpty()) {
			Toast.makeText(this.getApplicationContext(), "No handle specified. Please handle in first.", Toast.LENGTH_SHORT).show();
		} else {
			// listTags returns before the download ends, so this branch depends on dellist and not
			// on whether any tags came back. An empty or failed download is reported by
			// getHTTP.onPostExecute instead.
			if (listTags() == 0) {
				Toast.makeText(this.getApplicationContext(), "No geotags found. Use geotag button to create them", Toast.LENGTH_SHORT).show();
				finish();
                System.gc();
			}
		}		
		
    }	//end onCreate

	private Integer listTags() {
		
		// Runs on a background thread; its results arrive later in getHTTP.onPostExecute.
		new getHTTP().execute();
		if (dellist != null) {
			return 1;
		} else {
			return 0;
		}

	}

	/**
	 * Fetches the tag list off the UI thread and then, back on it, fills the list view; a null
	 * result means the download or the parse failed.
	 */
	private class getHTTP extends AsyncTask<Void,Void,String[][]> {
		
		@Override
        protected void onPreExecute() {
               
        }

        @Override
        protected String[][] doInBackground(Void... params) {

            String[][] tagLst=null;
            String result="";
            //get handle tags via JSON
        	//################### download JSON tag data #######################	
            //server response stream
            InputStream content=null;
            //use server response to a url connection
            HttpURLConnection urlConnection = null;
            try {
                    URL url = new URL(remotedel1);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Opening the input stream sends a GET that follows redirects, so
                    // urlConnection.getURL() below reports the final host.
                    new BufferedInputStream(urlConnection.getInputStream());
                    // Goes on only when no redirect moved the request to another host; the data
                    // itself comes from a separate POST.
                    if (url.getHost().equals(urlConnection.getURL().getHost())) {            	 
                      //read the server response
                    	try {
            	    		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            				nameValuePairs.add(new BasicNameValuePair("numhandle", user_handle));
            		        	    		        
            				// Posts numhandle=user_handle as a URL-encoded form and keeps the
            				// stream of the reply body in content.
            				HttpClient httpclient = new DefaultHttpClient();
            		        HttpPost httppost = new HttpPost(remotedel1);
            		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            		        HttpResponse response = httpclient.execute(httppost);
            		        HttpEntity entity = response.getEntity();
            	        	content = entity.getContent(); 
            	        	} catch(Exception e) {
            	        		// On failure content stays null, so building the reader below
            	        		// throws, result stays empty and the JSON parse fails too, leaving
            	        		// tagLst null.
            	        		check=5;
            	                Log.e("WAR delete error "+result, e.toString());
            	        	}
            		try{
                              // Decodes the reply as ISO-8859-1 and rejoins it line by line,
                              // adding a newline after each line.
                              BufferedReader reader = new BufferedReader(new InputStreamReader(content,"iso-8859-1"),8);
                              StringBuilder sb = new StringBuilder();
                              String line = null;
                              while ((line = reader.readLine()) != null) {
                                      sb.append(line + "\n");
                              }
                              result = sb.toString();
                      } catch(Exception e) {
                   		check=5;
                         Log.e("WAR convert string "+result, e.toString());
            		} finally {
                    		if (content != null) {
                    			// An IOException from close goes to the outer handler, before any
                    			// parsing, so tagLst is then returned as null.
                    			content.close();
                    		}
                          }
                         // try parse the string to a JSON object
                          try{
                                  // Expects an object whose deltags array holds entries with
                                  // idtags and title strings.
                                  JSONObject jObj = new JSONObject(result);
                                  //put handle tags into an array
                                  JSONArray tagArray = jObj.getJSONArray("deltags");
                                  
                                  //check for missing list
                                  if (tagArray != null) {

                                 //do this if we got valid results
                                  	
                                  	//parse tag number and title from the JSON object
                                  	limit = Math.min(MAX_JSON_OBJECTS,tagArray.length());
                                  	// tagLst exists before the loop, so an entry missing idtags or
                                  	// title throws JSONException partway through and the array is
                                  	// returned with its later rows still null.
                                  	tagLst = new String[limit][2];
                                  	for (int i = 0 ; i<limit ; i++)
                                  	{
                                  	JSONObject obj = tagArray.getJSONObject(i);
                          	        tagLst[i][0] = obj.getString("idtags");
                          	        tagLst[i][1] = obj.getString("title");
                                  	}//end for 

                                  }else {
                                          Log.e("tag Array is null: ", tagArray.toString());
                                  }//end if

                          }catch(JSONException e){
                        	  	check=5;
                                  Log.e("WAR json error " + result, e.toString());
                          }//end catch JSONException
            }   //end if multiple redirection condition
                    else {
                        //redirected to another host
                        check=5;
                    }
            } catch (IOException e) {
                  // Only logs; check is not changed here, and tagLst is returned as null.
                  Log.e("WAR network error"+e.toString(), e.toString());
            } finally{
                  if(urlConnection != null){
                          // Releases the GET connection used for the redirect check; the POST's
                          // stream was closed above.
                          urlConnection.disconnect();
                      }
             }//end finally
            
            return tagLst;
    	
    	
		}//end doInBackground
		
		@Override
        protected void onPostExecute(String[][] h) {

			
    		//Do this if there was no error
    		if (h != null) {

    			// Final so that the click listener can look up the row's id by its position.
    			final ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();

    	        //this array contains all geotags
    	        for(int i = 0; i<h.length;i++)
    	        {
    	        	HashMap<String,String> item = new HashMap<String,String>();
    	            
    	        	item.put("id", h[i][0]);
    	            item.put("title", h[i][1]);
    	            items.add(item);
    	        }
    	        

    	        String[] from = new String[]{"id", "title"};
    	        final ListView lv = (ListView)findViewById(R.id.list3);
    	        // Maps the id key to the first text line and title to the second line of the
    	        // platform two-line row.
    	        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), items, android.R.layout.simple_list_item_2, from, new int[] {android.R.id.text1, android.R.id.text2});
    	        lv.setAdapter(adapter);
    	        adapter.notifyDataSetChanged();
    	        
    	        // Each tap opens MyDiagFrag for that row's tag id; nothing is deleted until the
    	        // dialog's confirmation calls yesClick.
    	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	     
    	        // Do this if user selects a geotag to be deleted 
    	        	MyDiagFrag diag = MyDiagFrag.newInstance(items.get(position).get("id"));

    	            // Show DialogFragment to get user feedback on deletion
    	        	diag.show(getSupportFragmentManager(), "dialog");
    	                      
    	        	}
    	        });

            
    		}
    		// no tag list: the request failed
    		else {
    			Log.d(" An empty tag list","bad");  			
    			// Shown whenever getHTTP returned no tag array.
    			Toast.makeText(getApplicationContext(), "Error. Please try again.", Toast.LENGTH_SHORT).show();
    		}//end if no error check     

		}// end onPostExecute

	}// end getHTTP
	


    /**
     * Posts one tag id to the delete endpoint and returns the server's Flag, or 5 when any step
     * fails.
     */
    public class deleteTag extends AsyncTask<String, Void,Integer> {
        
        @Override
        protected void onPreExecute() {		//before thread
               
        }
        
        @Override
        protected Integer doInBackground(String...  params) { 
        	
        	//get tag to delete
        	String tagd = params[0];
        	
        	//use server response to a url connection
            HttpURLConnection urlConnection = null;
            
            //server response stream
            InputStream content=null;
            try {
            	//ensure no duplicate redirection
                URL url = new URL(remotedel2);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Host check before posting; a mismatch sets check to 5 and skips the request.
                if (url.getHost().equals(urlConnection.getURL().getHost())) {
            
                  String result="";

            //        ################### JSON object HTTP response ######################	
    	    		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


    	    			//geotag index
    	    			nameValuePairs.add(new BasicNameValuePair("tagid", tagd));
    	    		
    	    		 //#### send geotag id to server via HTTP ####
    	        	try{
    	        		// Sends tagid=tagd as a URL-encoded form POST.
    	        		HttpClient httpclient = new DefaultHttpClient();
    	                HttpPost httppost = new HttpPost(remotedel2);
    	                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    	                HttpResponse response = httpclient.execute(httppost);
    	                HttpEntity entity = response.getEntity();
    	            content = entity.getContent(); 
    	        	} catch(Exception ne) {
    	        		// content stays null, so the reader below fails and the JSON step then
    	        		// sets check to 5 again.
    	        		check=5;
    	    		    Log.e("WAR network error" + result, ne.toString());
    	        	}
    	        	//get the response
    	            //#### convert JSON response to a String object ####	
    	                try{
    	                      BufferedReader reader = new BufferedReader(new InputStreamReader(content,"iso-8859-1"),8);
    	                      StringBuilder sb = new StringBuilder();
    	                      String line = null;
    	                      while ((line = reader.readLine()) != null) {
    	                              sb.append(line + "\n");
    	                      }
    	                      result = sb.toString();
    	                      
    	              } catch(Exception e) {
    	            	  check=5;
    	                      Log.e("converting string "+result, e.toString());
    	              } finally {
    	            	  if (content != null) {
    	            		  content.close();
    	            	  }
    	          	}
    	              // try parse the string to a JSON object
    	              try{
    	                      JSONObject jObj = new JSONObject(result);
    	                      // The server's Flag becomes the task result; a reply without an
    	                      // integer Flag sets 5 instead.
    	                      check = jObj.getInt("Flag");
    	              }catch(JSONException e){
    	                      check=5;
    	                      Log.e("JSON parse " + result, e.toString());
    	            	  }
                
              } else {
                  //redirected to another host
                  check=5;
              }
            }//end try HTTP data download
            catch (IOException e) {
                  // A network failure also sets 5, so onPostExecute shows the error toast.
                  check=5;
                  Log.e("network signon "+e.toString() , e.toString());
            } finally {
            	
            	 if(urlConnection != null){
                   urlConnection.disconnect();
               }//end if not null
            }
            Log.w("My CHECK value is :",check.toString());
           // Returns the static field, so onPostExecute receives whatever check holds at this
           // moment.
           return check;
            }	//end doInBackground  
        
        @Override
        protected void onPostExecute(Integer check) {

        	// Only a Flag of 1 counts as success.
        	if (check==1) {
        		finish(); 
        		// Relaunches this activity with its original intent, which keeps the handle extra,
        		// so onCreate downloads the refreshed list.
        		startActivity(getIntent());
        		} else {
        			Toast.makeText(getApplicationContext(), "Error. Please try again.", Toast.LENGTH_SHORT).show();
        		}
        	
        	}	//end onPostExecute
    	
    } //end deleteTag
   
/*
 * Get user response from fragment in class MyDiagFrag
 */
     public void yesClick(String d) {
    	 
    	 // Runs the delete off the UI thread with d as the tagid form value.
    	 new deleteTag().execute(d);

      	 
   	}	//end yesCLick
    
    

}
