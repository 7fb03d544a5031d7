/*
 * A mutable bean of a mobile number and the player's uid, server, zone and role. SmsCaptchaRequest
 * extends it, and BindMobileRequest extends SmsCaptchaRequest, so these fields travel in both
 * requests.
 */
package com.syverio.client.api.entity;

/**
 * The player and role whose mobile is to be bound, as the game fills it in.
 */
public class BindMobileInfo {
	/**
	 * Every field stays null until its setter runs, and nothing here checks the mobile's format.
	 */
	private String mobile;
	private String uid;
	private String serverId;
	private String zoneId;
	private String roleId;
	private String roleName;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
