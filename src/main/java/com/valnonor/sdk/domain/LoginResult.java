/*
 * Gson model for a login reply: code and message, the account's username and password, a login
 * time, a sign value and a server id, each mapped from a short JSON key. The fields rz, frz, nrz,
 * lmit and qdurl carry no annotation, so Gson matches them by their own names. Every field except
 * code is a String and stays null when its key is missing; code defaults to 0.
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
	/**
	 * Keys do not follow field order: z and x give code and message, and e maps to loginTime while
	 * d maps to sign.
	 */
	@SerializedName("z")
	private int code;
	@SerializedName("x")
	private String msg;

	@SerializedName("b")
	private String username;

	@SerializedName("c")
	private String password;

	@SerializedName("e")
	private String loginTime;

	@SerializedName("d")
	private String sign;

	@SerializedName("sid")
	private String serverId;

	private String rz;
	private String frz;
	private String nrz;
	private String lmit;
	private String qdurl;
	public int getCode() {
		return code;
	}

	public String getFrz() {
		return frz;
	}

	public String getLmit() {
		return lmit;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getMsg() {
		return msg;
	}

	public String getNrz() {
		return nrz;
	}

	public String getPassword() {
		return password;
	}

	public String getQdurl() {
		return qdurl;
	}

	public String getRz() {
		return rz;
	}

	public String getServerId() {
		return serverId;
	}

	public String getSign() {
		return sign;
	}

	public String getUsername() {
		return username;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setFrz(String frz) {
		this.frz = frz;
	}

	public void setLmit(String lmit) {
		this.lmit = lmit;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNrz(String nrz) {
		this.nrz = nrz;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setQdurl(String qdurl) {
		this.qdurl = qdurl;
	}

	public void setRz(String rz) {
		this.rz = rz;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
