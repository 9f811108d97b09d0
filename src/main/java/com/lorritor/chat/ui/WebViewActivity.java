/*
 * Displays the "URL" extra in a full-screen WebView; the plain WebViewClient keeps followed links
 * loading inside this view instead of opening an outside browser.
 */
package com.lorritor.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "URL" extra.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView w_webView = new WebView(this);
		w_webView.setWebViewClient(new WebViewClient());
		setContentView(w_webView);
		w_webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
