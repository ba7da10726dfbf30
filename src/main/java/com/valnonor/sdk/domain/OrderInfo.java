/*
 * Order data the game fills through setters. Because the class is Serializable, the order can
 * travel as an intent extra to the pay screen. Every field is a String with a plain getter and
 * setter.
 */
package com.valnonor.sdk.domain;

import java.io.Serializable;

//订单信息，经Intent传给支付界面
public class OrderInfo implements Serializable {
	private String productName;
	private String productDesc;
	/**
	 * The price is text; any number parsing is left to whoever reads it.
	 */
	private String price;
	private String serverId;
	private String roleId;
	private String attach; //透传参数

	public String getAttach() {
		return attach;
	}

	public String getPrice() {
		return price;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductName() {
		return productName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
