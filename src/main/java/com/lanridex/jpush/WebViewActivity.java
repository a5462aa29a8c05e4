/*
 * Shows a page named by the launching intent: the "title" extra becomes the bar title, and the
 * "url" extra is loaded into a JavaScript-enabled WebView.
 */
package com.lanridex.jpush;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;

/**
 * 推送的网页：在标题下显示extra中的url
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
		Intent intent = getIntent();
		alabSetBarTitleText(intent.getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Followed links load in this same WebView instead of going to another app. Returning true
		// tells WebView the load has been handled here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
