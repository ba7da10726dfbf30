/*
 * Set on ValnonorSDKManager by the game, and called by LoginActivity once a login returns code 1.
 */
package com.valnonor.sdk.domain;

//登录
public interface OnLoginListener {
	public void loginSuccess(LoginCallback info); //登录成功
}
