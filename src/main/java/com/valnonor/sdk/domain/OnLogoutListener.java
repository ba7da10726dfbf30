/*
 * ValnonorSDKManager.logout calls logoutSuccess after clearing the local user state.
 */
package com.valnonor.sdk.domain;

//注销
public interface OnLogoutListener {
	public void logout(); //退出游戏
	public void logoutSuccess(); //注销成功
}
