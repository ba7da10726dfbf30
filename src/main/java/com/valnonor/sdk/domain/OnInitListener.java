/*
 * ValnonorSDKManager.init calls it directly when the privacy dialog was already accepted.
 */
package com.valnonor.sdk.domain;

//初始化
public interface OnInitListener {
	public void initSuccess(); //初始化成功
}
