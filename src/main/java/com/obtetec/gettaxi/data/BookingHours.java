/*
 * One choice of how many hours a booked car is kept: the hours and the text shown for them.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookingHours implements Serializable {
	private int hours = 0;
	private String display = "";

	public BookingHours(JSONObject obj) {
		this.hours = obj.optInt("Hours");
		this.display = obj.optString("Display", hours + "小時");
	}

	public int getHours() {
		return hours;
	}

	public String getDisplay() {
		return display;
	}
}
