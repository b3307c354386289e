/*
 * Shows the page at AppConstants.privacyUrl in a full-screen WebView with JavaScript enabled. http
 * and https links load inside the view, and any other scheme is handed to the system as an
 * ACTION_VIEW intent. Load errors show a short toast, and back closes the activity.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltelix.traindrivingsimulator.R;
import com.peltelix.traindrivingsimulator.config.AppConstants;

public class WebActivity extends AppCompatActivity {

    private WebView webView;

    /**
     * Finishes instead of stepping back through the WebView history, so back always leaves the
     * page.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // hide the action bar
        getSupportActionBar().hide();

        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load web links itself; a mailto: link, for
                // example, falls through to the intent below.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A link that no installed app handles is ignored and the page stays.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

        });

        webView.loadUrl(AppConstants.privacyUrl);

    }
}
