/*
 * The server's "help while riding" texts: three prompts shown during and after a ride, each with
 * the labels of its two answer buttons.
 */
package com.obtetec.gettaxi.ws;

import org.json.JSONObject;

public class GetOnCarHelperResp {

	private final String mMessageOne;
	private final String mMessageTwo;
	private final String mMessageThree;
	private final String mKeyOne;
	private final String mKeyTwo;
	private final String mKeyThree;
	private final String mKeyFour;
	private final String mKeyFive;
	private final String mKeySix;

	/**
	 * Each field is read with optString, so a key missing from the reply leaves that text as an
	 * empty string instead of throwing or giving null.
	 */
	public GetOnCarHelperResp(JSONObject json) {
		mMessageOne = json.optString("message_one");
		mMessageTwo = json.optString("message_two");
		mMessageThree = json.optString("message_three");
		mKeyOne = json.optString("key_one");
		mKeyTwo = json.optString("key_two");
		mKeyThree = json.optString("key_three");
		mKeyFour = json.optString("key_four");
		mKeyFive = json.optString("key_five");
		mKeySix = json.optString("key_six");
	}

	/**
	 * The getters hand back the stored strings as read, and their names keep the field prefix
	 * (getmMessageOne, getMkeyOne), so callers must use these exact spellings.
	 */
	public String getmMessageOne() {
		return mMessageOne;
	}

	public String getmMessageTwo() {
		return mMessageTwo;
	}

	public String getmMessageThree() {
		return mMessageThree;
	}

	public String getMkeyOne() {
		return mKeyOne;
	}

	public String getMkeyTwo() {
		return mKeyTwo;
	}

	public String getMkeyThree() {
		return mKeyThree;
	}

	public String getMkeyFour() {
		return mKeyFour;
	}

	public String getMkeyFive() {
		return mKeyFive;
	}

	public String getMkeySix() {
		return mKeySix;
	}
}
