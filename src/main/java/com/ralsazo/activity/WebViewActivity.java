/*
 * Loads the page named by the "WebURL" extra into a WebView with JavaScript on, and titles the
 * screen from "WebTitle" when that extra is present. A progress bar tracks loading and hides once
 * progress reaches 100.
 */
package com.ralsazo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralsazo.stu.R;
import com.ralsazo.util.ui.ImmersionActivity;

/**
 * 显示extra "WebURL"的网页，标题取"WebTitle"
 */
public class WebViewActivity extends ImmersionActivity {

	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(getResources().getColor(R.color.immersionColor));
		setContentView(R.layout.activity_web_view);
		String title = getIntent().getStringExtra("WebTitle");
		// Without the title extra, the default activity title stays.
		if (title != null) {
			setTitle(title);
		}
		progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本WebView中打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar shows the value, so 45 shows 45, and 100 hides the bar.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("WebURL"));
	}
}
