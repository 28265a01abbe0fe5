/*
 * Shows the server's geotag page in a WebView, with zoom and JavaScript on and file access off.
 * After the first load starts, manageWebView swaps in a client that opens links containing "d.php"
 * or "google" in an external app and loads all other links in place. The same client shows a
 * progress dialog on each page start and dismisses it on finish. The dialog is also dismissed on
 * pause and destroy.
 */
package org.dradalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WorldWebView extends AppCompatActivity
{
	private WebView wv;
	private ProgressDialog progDiag;
	private FloatingActionButton backFab;
	
	/** world tags share screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_web_view);
		backFab = (FloatingActionButton) findViewById(R.id.back_fab1);
		backFab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens ShareScreen4, and finish() takes this screen off the back stack so Back
				// does not return here.
				Intent intent = new Intent(WorldWebView.this, ShareScreen4.class);
				startActivity(intent);
				finish();
			}
		});

		wv = (WebView)this.findViewById(R.id.wwv);
		wv.requestFocus();
		// manageWebView later replaces this client, so its link routing takes over from
		// WorldBrowser.
		wv.setWebViewClient(new WorldBrowser());
		
		wv.getSettings().setBuiltInZoomControls(true); 
		wv.getSettings().setDisplayZoomControls(false); 
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(false);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		//loads the server page into webview
		String worldhtm = "http://tagserver.example/worldtags7.php";
        wv.loadUrl(worldhtm);
		
		manageWebView();
	}
	
	private void manageWebView()
	{
		wv.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				/* links to d.php or google open in an external app,
	 			everything else stays in this webview
	 			*/
				if (url.contains("d.php") || url.contains("google"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(i);
				}
				else
				{
					view.loadUrl(url);
				}
				// Returning true in both branches tells the WebView the URL was handled here, so
				// it does not load it again itself.
				return true;
			}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		    super.onPageStarted(view, url, favicon);
		    // Created only on the first page start and reused for later loads.
		    if (progDiag == null) progDiag = new ProgressDialog(WorldWebView.this); // one dialog for every load
		    progDiag.setMessage("Retrieving Geotags...");
		    progDiag.show();
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		//dismiss dialog box
		progDiag.dismiss();
	}
		});//end of webviewclient widget

	}//end manageWebView
	
	protected void onDestroy()
	{
	super.onDestroy();
	// The null check covers an activity that closes before any page has started loading.
	if (progDiag != null) progDiag.dismiss();
	}
	
	protected void onPause()
	{
	super.onPause();
	if (progDiag != null) progDiag.dismiss();
	}
	
}//end of class
