package org.dradalin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WorldBrowser extends WebViewClient
{
	//force any URL displayed in this webview to open up inside this webview rather than opening an app
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true tells the WebView the app handled the URL, so loading it here keeps
		// navigation inside this view.
		view.loadUrl(url);
		return true;
	}
}
