package org.dradalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the tag server's page of comments on public geotags, with a back button to ShareScreen4.
 */
public class CommWebView extends AppCompatActivity
{
	/** the tag server page this screen shows */
	protected String page()
	{
		// Subclasses override this to show another page in the same layout.
		return "http://tagserver.example/comments.php";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_web_view);
		findViewById(R.id.back_fab1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The current screen is finished, so back does not return to it.
				startActivity(new Intent(CommWebView.this, ShareScreen4.class));
				finish();
			}
		});
		WebView wv = (WebView) findViewById(R.id.wwv);
		wv.setWebViewClient(new WorldBrowser());
		// JavaScript is enabled for the loaded page.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(page());
	}
}
