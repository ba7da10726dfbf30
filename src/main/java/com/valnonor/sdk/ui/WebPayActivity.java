package com.valnonor.sdk.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Loads the pay URL from PaymentComponent. However the user leaves (back key or iv_back), the
 * result is 300 so PayActivity goes on to check the order.
 */
public class WebPayActivity extends BaseActivity {

	@Override
	public String getLayoutId() {
		return "valnonor_activity_web";
	}

	@Override
	public void init() {
		((TextView) findViewById("tv_title")).setText(getIntent().getStringExtra("title"));
		findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = findViewById("web");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void finish() {
		setResult(300);
		super.finish();
	}
}
