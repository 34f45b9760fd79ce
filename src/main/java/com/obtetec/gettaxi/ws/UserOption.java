/*
 * The member's options as the login and aux replies give them ("user_option"), kept whole so a
 * screen can read the one it needs.
 */
package com.obtetec.gettaxi.ws;

import org.json.JSONObject;

public class UserOption {

	public final JSONObject mOption;

	public UserOption(JSONObject json) {
		JSONObject option = json.optJSONObject("user_option");
		mOption = option != null ? option : new JSONObject();
	}
}
