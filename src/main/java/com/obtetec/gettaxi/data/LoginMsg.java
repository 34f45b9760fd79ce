/*
 * The last message the login service answered with: its status code and text.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONObject;

public class LoginMsg {
	private String code = "";
	private String msg = "";

	public LoginMsg(JSONObject obj) {
		this.code = obj.optString("code");
		this.msg = obj.optString("msg");
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
