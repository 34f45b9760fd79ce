/*
 * A signing company the member asked to join, with the state of that request.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class SigningAuth implements Serializable {
	private String companyName = "";
	private String authState = "";

	public SigningAuth(JSONObject obj) {
		this.companyName = obj.optString("CompanyName");
		this.authState = obj.optString("AuthState");
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getAuthState() {
		return authState;
	}
}
