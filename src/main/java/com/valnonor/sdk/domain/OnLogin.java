/*
 * Implemented by LoginActivity, which sends the two strings to the password login.
 */
package com.valnonor.sdk.domain;

//登录界面提交账号密码
public interface OnLogin {
	public void onLogin(String username, String password);
}
