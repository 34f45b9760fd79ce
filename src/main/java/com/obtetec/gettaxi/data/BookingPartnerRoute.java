/*
 * One fixed route of a partner (such as a hotel's shuttle): its name and its pick-up and drop-off
 * addresses.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookingPartnerRoute implements Serializable {
	private String name = "";
	private String onAddr = "";
	private String offAddr = "";

	public BookingPartnerRoute(JSONObject obj) {
		this.name = obj.optString("Name");
		this.onAddr = obj.optString("OnAddr");
		this.offAddr = obj.optString("OffAddr");
	}

	public String getName() {
		return name;
	}

	public String getOnAddr() {
		return onAddr;
	}

	public String getOffAddr() {
		return offAddr;
	}
}
