/*
 * One entry of the help side bar in the member profile: its name, the page action code and its
 * target.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class HelpSideBar implements Serializable {
	private String name = "";
	private String action = "";
	private String target = "";

	public HelpSideBar(JSONObject obj) {
		this.name = obj.optString("name");
		this.action = obj.optString("action");
		this.target = obj.optString("target");
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getTarget() {
		return target;
	}
}
