/*
 * Overrides only finish, so every exit path sets the result before closing.
 */
package com.valnonor.sdk.ui;

/**
 * Loads the pay URL from PaymentComponent ("title"/"url", as WebActivity reads them). However the
 * user leaves (back key or iv_back), the result is 300 so PayActivity goes on to check the order.
 */
public class WebPayActivity extends WebActivity {

	@Override
	public void finish() {
		setResult(300);
		super.finish();
	}
}
