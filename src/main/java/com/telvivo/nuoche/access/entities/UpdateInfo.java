/*
 * Reads the update answer's fields once from JSON. A missing Status reads as 0, which counts as no
 * update, and any other value, such as 1, is neither no update nor forced.
 */
package com.telvivo.nuoche.access.entities;

import org.json.JSONObject;

/**
 * The answer to ClientUpdate. Status 0 means no update, 1 a suggested and 2 a forced update.
 */
public class UpdateInfo {
	public String newVersionName;
	public String desc;
	public String url;
	private int status;

	public UpdateInfo(JSONObject obj) {
		status = obj.optInt("Status");
		newVersionName = obj.optString("VersionName");
		desc = obj.optString("Desc");
		url = obj.optString("Url");
	}

	public boolean isNoUpdate() {
		return status == 0;
	}

	public boolean isForceUpdate() {
		return status == 2;
	}
}
