/*
 * One prompt the driver's side may send to the rider during a ride (a pay method's reminder with
 * two answer buttons and the values they send back); the app keeps them in PayDB.
 */
package com.obtetec.gettaxi.ws;

import org.json.JSONObject;

public class GetPromptOnCar {

	private final String paymethod;
	private final String title;
	private final String key1;
	private final String key2;
	private final String key1val;
	private final String key2val;
	private final String msgremind;
	private final String epay;

	public GetPromptOnCar(JSONObject json) {
		paymethod = json.optString("paymethod");
		title = json.optString("title");
		key1 = json.optString("key1");
		key2 = json.optString("key2");
		key1val = json.optString("key1val");
		key2val = json.optString("key2val");
		msgremind = json.optString("msgremind");
		epay = json.optString("epay");
	}

	public String getPaymethod() {
		return paymethod;
	}

	public String getTitle() {
		return title;
	}

	public String getKey1() {
		return key1;
	}

	public String getKey2() {
		return key2;
	}

	public String getKey1val() {
		return key1val;
	}

	public String getKey2val() {
		return key2val;
	}

	public String getMsgremind() {
		return msgremind;
	}

	public String getEpay() {
		return epay;
	}
}
