/*
 * One car type a tour may be booked with: id, name, description, price and original price (as
 * text), and how many packages it takes for each number of passengers.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BookingCarType implements Serializable {
	private int id = 0;
	private String name = "";
	private String content = "";
	private String price = "0";
	private String originalPrice = "0";
	private HashMap<Integer, Integer> hashMap = new HashMap<>();	//乘客數 -> 行李數上限

	public BookingCarType(JSONObject obj) {
		this.id = obj.optInt("Id");
		this.name = obj.optString("Name");
		this.content = obj.optString("Content");
		this.price = obj.optString("Price", price);
		this.originalPrice = obj.optString("OriginalPrice", price);
		JSONObject limit = obj.optJSONObject("PackageLimit");
		if (limit != null) {
			Iterator<String> keys = limit.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					hashMap.put(Integer.valueOf(key), limit.optInt(key));
				} catch (NumberFormatException ignore) {
				}
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public HashMap<Integer, Integer> getHashMap() {
		return hashMap;
	}
}
