/*
 * Keeps the login reply's JSON and reads each field when asked; missing text fields read as empty
 * strings and a missing Islogin as false.
 */
package com.telvivo.nuoche.access.entities;

import org.json.JSONObject;

/**
 * The answer to a login: the user's data, or Islogin false and the reason in ErrMsg.
 */
public class UserInfo {
	private JSONObject obj;

	public UserInfo(JSONObject obj) {
		this.obj = obj;
	}

	public boolean GetIslogin() {
		// optBoolean also accepts the strings "true" and "false".
		return obj.optBoolean("Islogin");
	}

	public String GetUserName() {
		return obj.optString("UserName");
	}

	public String GetUserIID() {
		return obj.optString("UserIID");
	}

	public String getName() {
		return obj.optString("Name");
	}

	public String getMobileTelePhone() {
		return obj.optString("MobileTelePhone");
	}

	// 绑定的车牌号
	public String getMovecar() {
		return obj.optString("Movecar");
	}

	public String GetErrMsg() {
		return obj.optString("ErrMsg");
	}
}
