/*
 * Shows the privacy page from the app server in a WebView with JavaScript enabled, driving a
 * progress bar from the page's load progress. The Up button closes the screen.
 */
package com.ralsazo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;

public class PrivacyActivity extends ImmersionActivity {

    /**
     * File name of the privacy page; the address loaded below ends with the same name.
     */
    private static final String PRIVACY = "app_privacy.html";

    private ProgressBar progressBar;

    private WebView webViewPrivacy;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(getResources().getColor(R.color.immersionColor));
        setContentView(R.layout.activity_privacy);
        progressBar = (ProgressBar) findViewById(R.id.privacy_progress);
        webViewPrivacy = (WebView) findViewById(R.id.webView_privacy);
        webViewPrivacy.getSettings().setJavaScriptEnabled(true);
        /**
         * 对于progressBar的处理
         */
        webViewPrivacy.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar is shown and updated while progress is below 100 and hidden once the
                // page reports 100.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
        // Loads the page over the network from the app server, so its content depends on that
        // server being reachable.
        webViewPrivacy.loadUrl("http://app.parttime.example:8090/AppServer2/staticPage/app_privacy.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button just closes the screen.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
