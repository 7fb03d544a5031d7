/*
 * A mutable holder of one player's uid, role id, role name, server and zone.
 * JSONUtil.buildJSONObject writes any QRoleInfo value as a nested object of these five fields.
 */
package com.fenredor.questionnaire.client;

/**
 * The role the game is playing; the game fills in instance before refreshing.
 */
public class QRoleInfo {
	/**
	 * Created once and never reassigned, so every caller sees the same object, whose fields stay
	 * null until set.
	 */
	public static final QRoleInfo instance = new QRoleInfo();

	private String uid;
	private String roleId;
	private String roleName;
	private String serverId;
	private String zoneId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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
}
