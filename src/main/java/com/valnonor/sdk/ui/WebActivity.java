/*
 * Generic page screen. It reads a title and url from the intent, sets the title bar, wires iv_back
 * to close, and loads the url in a JavaScript-enabled WebView.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows one page. OperationUtils passes "title"/"url"; DeviceUtils passes "WEB_TITLE"/"WEB_URL"
 * in a bundle merged into the extras.
 */
public class WebActivity extends BaseActivity {

	@Override
	public String getLayoutId() {
		return "valnonor_activity_web";
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		// Only a missing url triggers the fallback, so a url with no title keeps a null title.
		if (url == null) {
			title = intent.getStringExtra("WEB_TITLE");
			url = intent.getStringExtra("WEB_URL");
		}
		((TextView) findViewById("tv_title")).setText(title);
		findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through finish, so subclasses that override finish, as WebPayActivity does,
				// see this exit too.
				finish();
			}
		});
		WebView webView = findViewById("web");
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
