/*
 * The constructor fills three public string fields, which the receiver can still change.
 */
package com.valnonor.sdk.domain;

//登录成功后回调给游戏的用户信息
public class LoginCallback {
	public String username;
	public String loginTime;
	public String authType; //实名认证状态

	public LoginCallback(String username, String loginTime, String authType) {
		this.username = username;
		this.loginTime = loginTime;
		this.authType = authType;
	}
}
