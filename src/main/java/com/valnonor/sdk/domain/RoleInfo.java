/*
 * Filled by ValnonorSDKManager.reportRole and passed to NetworkManager.reportRoleInfo. Every field
 * is a string except ext, a JSONObject.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

//上报的角色信息
public class RoleInfo {
	private String id;
	private String name;
	private String level;
	private String serverId;
	private String serverName;
	/**
	 * setExt stores the caller's object itself, so later changes the game makes to it show through
	 * here.
	 */
	private JSONObject ext;

	public JSONObject getExt() {
		return ext;
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setExt(JSONObject ext) {
		this.ext = ext;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
