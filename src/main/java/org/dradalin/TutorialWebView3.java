package org.dradalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Shows the tutorial page in a WebView. The back button starts ShareScreen4 and finishes this
 * screen, so it is not kept on the back stack.
 */
public class TutorialWebView3 extends AppCompatActivity {

    private ProgressDialog progDiag;
    private WebView wv;
    private FloatingActionButton backFab;
    private String tutorial_url = "http://tagserver.example/tutorial.php";
    private String upload_url = "http://tagserver.example/getup4.php";
    private Uri mCapturedImageURI = null;
    private ValueCallback<Uri> mUploadMessage;
    public Uri imageUri;
    private final static int FILECHOOSER_RESULTCODE = 2888;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_web_view);
        progDiag = new ProgressDialog(this);

        backFab = (FloatingActionButton) findViewById(R.id.back_fab);
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent go_back = new Intent(TutorialWebView3.this, ShareScreen4.class);
                startActivity(go_back);
                finish();
            }
        });

        wv = (WebView) findViewById(R.id.tutv);

        wv.reload();
        wv.requestFocus();

        wv.setWebViewClient(new WorldBrowser());

        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Loading is asynchronous, so its page callbacks reach the client installed by
        // manageWebView below rather than WorldBrowser.
        wv.loadUrl(tutorial_url);

        manageWebView();

    }


    private void manageWebView()
    {

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links containing "d.php" or "google" open in another app through ACTION_VIEW,
                // and every other link loads here. Both branches return true, so the WebView never
                // navigates on its own.
                if (url.contains("d.php") || url.contains("google")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, including redirects. onPageFinished hides the dialog
                // again.
                progDiag.setMessage("Retrieving ...");
                progDiag.show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progDiag.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog does not outlive the activity's window.
        progDiag.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on pause as well; it shows again only when the next page starts.
        progDiag.dismiss();
    }

}
