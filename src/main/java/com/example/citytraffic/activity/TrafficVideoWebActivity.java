/*
 * Shows a single web page full screen. onCreate inflates the layout, enables JavaScript, installs
 * a WebViewClient that shows and hides the progress bar, then loads the video address built from
 * TrafficRestService.TRAFFIC_IP.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.citytraffic.R;
import com.example.citytraffic.http.TrafficRestService;

/**
 * 视频: the traffic site's video page in a WebView. The progress bar shows while a page loads.
 */
public class TrafficVideoWebActivity extends Activity {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the violation search layout, so that layout must keep the progressBar and
		// violation_search_webview ids.
		setContentView(R.layout.traffic_violation_search_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.violation_search_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links the page follows load inside this WebView rather than in
		// another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		// The path is appended directly, so TRAFFIC_IP must end with a slash.
		mWebView.loadUrl(TrafficRestService.TRAFFIC_IP + "m/traffic/video");
	}
}
