package com.fenredor.questionnaire.client.impl;

import android.util.Log;

import com.fenredor.questionnaire.client.QRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/** A new object of the key, value pairs given. */
	public static JSONObject buildJSONObject(Object... keyValues) {
		return buildJSONObject(new JSONObject(), keyValues);
	}

	/**
	 * Puts the key, value pairs into json and returns it. A QRoleInfo value is written as a nested
	 * object of its fields; a null value leaves its key out.
	 */
	public static JSONObject buildJSONObject(JSONObject json, Object... keyValues) {
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				Object value = keyValues[i + 1];
				if (value instanceof QRoleInfo) {
					QRoleInfo role = (QRoleInfo) value;
					value = buildJSONObject("uid", role.getUid(), "roleId", role.getRoleId(), "roleName", role.getRoleName(),
							"serverId", role.getServerId(), "zoneId", role.getZoneId());
				}
				json.put(String.valueOf(keyValues[i]), value);
			}
		} catch (JSONException e) {
			Log.w(JSONUtil.class.getName(), "Exception when buildJSONObject()", e);
		}
		return json;
	}
}
