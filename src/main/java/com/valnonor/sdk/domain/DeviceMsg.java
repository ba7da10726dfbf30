/*
 * Plain holder of public string fields that other code fills and reads directly, without
 * accessors.
 */
package com.valnonor.sdk.domain;

//设备信息
public class DeviceMsg {
	public String imeil; //设备id
	public String deviceinfo; //系统版本
	public String devicename; //机型
	public String userua; //浏览器UA
	public String net_type; //网络类型
	public String dpi;
	public String ProvidersName; //运营商
}
