/*
 * Two public fields, username and password, for one stored account.
 */
package com.valnonor.sdk.domain;

//本地保存的登录过的账号
public class LoggedUser {
	public String username;
	public String password;
}
