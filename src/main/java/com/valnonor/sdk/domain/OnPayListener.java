/*
 * Receives payment outcomes as a PayCallback; an implementer must supply both success methods.
 */
package com.valnonor.sdk.domain;

//充值
public interface OnPayListener {
	public void onPaySuccess(PayCallback info); //支付成功
	public void paySuccess(PayCallback info); //支付成功
	public void onPayFail(PayCallback info); //支付失败
}
