package org.dradalin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches up to 100 image URLs from the server and shows each image in a list as its download
 * finishes.
 */
public class WorldImages extends AppCompatActivity{
	/**
	 * Set to 5 on each failure path in getImages.
	 */
	Integer check;
	private ImageView iview;
	private ArrayAdapter urladapter;
	private String remotedown = "http://tagserver.example/worldtagsdown.php";
	Integer limit = 0;
	private String[] url_list = null;
	private ArrayList<String> imgtitles = new ArrayList<String>();

	private List<HashMap<String,Bitmap>> aList = new ArrayList<HashMap<String,Bitmap>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_images_text);  // load geotag image linking to geotag URL

		new getImages().execute();

	}//end onCreate override

	// use this class to get the HTTP image from its URL
	public class GetBitmapFromURL extends AsyncTask<String, Void, Bitmap>
	{
		Bitmap bm;
		/**
		 * Writing into aList.get(row) depends on this ordering; a task built anywhere else would
		 * point at a wrong or missing row.
		 */
		int row = aList.size(); // made just before its row is added to aList
		public GetBitmapFromURL ( Bitmap bm) {
			this.bm = bm;
		}

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Bitmap doInBackground(String... url) {
			String urldisplay = url[0];
			try {
				InputStream in = new URL(urldisplay).openStream();
				Bitmap icon = BitmapFactory.decodeStream(in);
				in.close();
				return icon;

			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed download yields null, which is stored in the row, so that row shows no
			// image.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bm = result;
			// This runs on the UI thread after getImages.onPostExecute has returned, so the list
			// adapter is already set when it is looked up.
			aList.get(row).put("listview_image", result);
			((SimpleAdapter) ((ListView) findViewById(R.id.list_view)).getAdapter()).notifyDataSetChanged();
		}
	}

	public class getImages extends AsyncTask<Void, Void, String[][]> // loads image and links
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String[][] doInBackground(Void... params)
		{
			URL url = null;
			HttpURLConnection urlConnection = null;
			String result = "";
			// if there is no network and signal, then we will not set the limit.  That is the end of the image loading routine.
			try { // check for network down
				url = new URL(remotedown);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				// Redirects are followed, so a final host that differs from the requested one is
				// treated as the network being down.
				if(!url.getHost().equals(urlConnection.getURL().getHost())) {
					check = 5;//put something in for now
					return null; // kill thread if network is down
				}

				String queries = "";
				InputStream iscrape;
				try
				{
					//http post read urls
					HttpClient httpclient = new DefaultHttpClient();
					// The data comes from this second request, a POST to the same address; the
					// first connection serves only the host check.
					HttpPost httppost = new HttpPost(remotedown);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity enscrape = response.getEntity();
					iscrape = enscrape.getContent();
				}
				catch(Exception e)
				{
					check = 5;
					Log.e("network request " + e.toString(), e.toString());
					return null;
				}
				// conversion to string
				try
				{
					// Each line gets a trailing newline, so the text reaches the JSON parser with
					// its line breaks intact.
					BufferedReader reader = new BufferedReader(new InputStreamReader(iscrape, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					queries = sb.toString();
				}
				catch(Exception e)
				{
					check = 5; // something...
					Log.e("converting string "+result, e.toString());
				} finally
				{
					iscrape.close();
				}
				//conversion to array data
				JSONArray queryarray = null;
				String [][] urllst = null; // this holds the urls from server response
				try
				{
					JSONObject jobjct = new JSONObject(queries);
					queryarray = jobjct.getJSONArray("urllist");
					if(queryarray == null) {
						Log.e("url list is null: ", queryarray.toString());
						return null;
					}
					// Caps the rows at 100, e.g. 250 entries give 100 rows and 40 entries give 40.
					limit = Math.min(100, queryarray.length()); // set max conversions to array data
					int lim = limit;

					// Columns 0, 1 and 2 hold the image, map and more URLs; only column 0 is used
					// when the list is built.
					urllst = new String[limit][3];
					for(int i = 0; i < lim; i++)
					{
						JSONObject jobjct2 = queryarray.getJSONObject(i);
						String imgurl = jobjct2.getString("image");
						String mapurl = jobjct2.getString("map");
						String moreurl = jobjct2.getString("more");
						urllst[i][0] = imgurl;
						urllst[i][1] = mapurl;
						urllst[i][2] = moreurl;
					}

				}catch (JSONException jsone)
				{
					check = 5;
					Log.e("JSON conversion "+queries, jsone.toString());
				}

				// After a JSON error before allocation, urllst is still null and the caller gets
				// null.
				return urllst;

			} catch (IOException e) {
				Log.e("network signon " + e.toString(),  e.toString());
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			// Reached only after an IOException.
			return null;
		}//end doinBackground override

		protected void onPostExecute(String[][] urllist)
		{

			// Null means the network check, the request or the parsing failed.
			if (urllist != null) {
				// start fetching the bitmap for each url and add an entry to the list
				int len = urllist.length;
				url_list = new String[len];
				for(int i = 0; i < len; i++) {
					Log.d("imageurl", urllist[i][0].toString());

					// The task is built before its row is added, so its row index equals i.
					new GetBitmapFromURL(null).execute(urllist[i][0]);
					HashMap<String,Bitmap> hm = new HashMap<String,Bitmap>();

					hm.put("listview_image", null);
					aList.add(hm);
				}
				// setup the image link array
				String[] from = { "listview_image" };
				int[] to = { R.id.listview_image};
				// The adapter wraps aList itself, so bitmaps put into its rows later show up after
				// notifyDataSetChanged.
				SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.world_detail_images_text, from, to);
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					// SimpleAdapter does not bind a Bitmap to an ImageView by itself; returning
					// true skips its default binding, and null data clears the image.
					public boolean setViewValue(View view, Object data, String text) {
						((ImageView) view).setImageBitmap((Bitmap) data);
						return true;
					}
				});
				final ListView listview = (ListView) findViewById(R.id.list_view);
				listview.setAdapter(adapter);

			}
			else {
				Log.d("empty url list", "bad");

			}
		}
	}//end of async task

}//end of class
