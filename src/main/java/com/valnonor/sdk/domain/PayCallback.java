/*
 * Three public fields set by the constructor; amount stays text, like the order price.
 */
package com.valnonor.sdk.domain;

//支付结果
public class PayCallback {
	public int code;
	public String msg;
	public String amount; //充值金额

	public PayCallback(int code, String msg, String amount) {
		this.code = code;
		this.msg = msg;
		this.amount = amount;
	}
}
