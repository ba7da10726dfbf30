/*
 * Hosts the payment screen by placing a PaymentComponent's view in the "body" container and
 * passing the pay page's result to it.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.widget.FrameLayout;

import com.valnonor.sdk.util.Logger;

public class PayActivity extends BaseActivity {

	public PaymentComponent paymentComponent;
	@Override
	public String getLayoutId() {
		return "valnonor_activity_pay";
	}

	@Override
	public void init() {
		paymentComponent = new PaymentComponent(this);
		FrameLayout body = findViewById("body");
		body.addView(paymentComponent.getView());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.msg("onActivityResult: "+requestCode+" "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request and result code 300 together show the confirm dialog; any other pair closes
		// the screen.
		if(requestCode == 300 && resultCode == 300){
			paymentComponent.onPaymentReturned();
		}else{
			Logger.msg("Payment cancelled");
			finish();
		}
	}
}
