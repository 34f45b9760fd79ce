/*
 * One extra service that can be added to a booking (child seat, extra baggage ...): its id,
 * name and price.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookingOtherFee implements Serializable {
	private int id = 0;
	private String name = "";
	private int price = 0;

	public BookingOtherFee(JSONObject obj) {
		this.id = obj.optInt("Id");
		this.name = obj.optString("Name");
		this.price = obj.optInt("Price");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}
}
