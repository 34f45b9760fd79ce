/*
 * A booking reminder: a booking the user keeps to call again (serial number, type, name, pick-up,
 * drop-off and midway places, notify time, passengers and baggage, promo code, chosen other fees,
 * pay, status and the tour it belongs to) or the reminder pushed when a booking found no car
 * (alert text and buttons, each with an action). The booking screens also use it to carry a date,
 * points and pay method from one tab to another. Read from and written to the booking server's
 * JSON (toJson), and passed in bundles, so it is serializable.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable holder: each field keeps the default below until the JSON constructor or a setter
 * replaces it, and no field is checked against any other.
 */
public class BookingRemind implements Serializable {
	private int sn = 0;
	private String type = "";
	private String name = "";
	private Address onLocation = null;
	private Address offLocation = null;
	private ArrayList<Address> midwayLocation = new ArrayList<>();
	private String notifyTime = "";
	/**
	 * Starts at one, so a reminder built without a Passengers key, or with the no-arg constructor,
	 * still counts one rider.
	 */
	private int passengers = 1;
	private int baggage = 0;
	private String promoCode = "";
	private ArrayList<Integer> otherFeeList = new ArrayList<>();
	private String pay = "";
	private String status = "";
	private int tourSn = 0;
	private int tourHour = 0;
	private String alert = "";
	private ArrayList<ButtonList> buttonList = new ArrayList<>();
	/**
	 * date, point and selectedPaymethod are set only through their setters; neither the JSON
	 * constructor nor toJson touches them, so they exist only in this object or its serialized
	 * copy.
	 */
	private Calendar date = null;
	private ArrayList<Address> point = null;
	private PayMethod selectedPaymethod = null;

	public BookingRemind() {
	}

	/**
	 * A null object, as from a push whose text does not parse, gives an empty reminder.
	 */
	public BookingRemind(JSONObject obj) {
		this();
		// Returning here leaves every field at its default, e.g. passengers 1 and empty lists, so
		// callers never get null lists from a null object.
		if (obj == null) return;
		sn = obj.optInt("Sn");
		type = obj.optString("Type");
		name = obj.optString("Name");
		onLocation = readLocation(obj, "OnLocation");
		offLocation = readLocation(obj, "OffLocation");
		// Each midway object becomes a full Address; entries that are not objects are skipped, and
		// missing coordinates become 0.
		JSONArray midway = obj.optJSONArray("MidwayLocation");
		if (midway != null) {
			for (int i = 0; i < midway.length(); i++) {
				JSONObject m = midway.optJSONObject(i);
				if (m == null) continue;
				midwayLocation.add(new Address(m.optString("Address"),
						new LatLng(m.optDouble("Latitude", 0), m.optDouble("Longitude", 0)),
						m.optString("Name"), m.optString("PostalCode"), m.optString("City"), m.optString("Area")));
			}
		}
		notifyTime = obj.optString("NotifyTime");
		// The current value is the fallback, so an absent or non-numeric Passengers keeps 1 and
		// Baggage keeps 0.
		passengers = obj.optInt("Passengers", passengers);
		baggage = obj.optInt("Baggage", baggage);
		promoCode = obj.optString("PromoCode");
		JSONArray fees = obj.optJSONArray("OtherFee");
		if (fees != null) {
			for (int i = 0; i < fees.length(); i++) {
				// optInt turns an entry that is not a number into 0, so such an entry still adds a
				// fee id of 0 and the list length matches the array's.
				otherFeeList.add(fees.optInt(i));
			}
		}
		pay = obj.optString("Pay");
		status = obj.optString("Status");
		tourSn = obj.optInt("TourSn");
		tourHour = obj.optInt("TourHour");
		// The server sends line breaks as the two characters backslash and n; replacing them gives
		// real breaks in the alert text.
		alert = obj.optString("Alert").replace("\\n", "\n");
		JSONArray buttons = obj.optJSONArray("ButtonList");
		if (buttons != null) {
			for (int i = 0; i < buttons.length(); i++) {
				JSONObject b = buttons.optJSONObject(i);
				// Entries that are not objects are dropped; a missing Text or Action becomes an
				// empty string.
				if (b != null) buttonList.add(new ButtonList(b.optString("Text"), b.optString("Action")));
			}
		}
	}

	private static Address readLocation(JSONObject obj, String key) {
		// An absent or empty address text means no place, and null is returned even if coordinates
		// are present; otherwise missing coordinates default to 0.
		if (obj.optString(key).length() == 0) return null;
		return new Address(obj.optString(key),
				new LatLng(obj.optDouble(key + "Latitude", 0), obj.optDouble(key + "Longitude", 0)));
	}

	private static void putLocation(JSONObject obj, String key, Address address) throws JSONException {
		// A null place writes none of its three keys, which readLocation reads back as null.
		if (address == null) return;
		obj.put(key, address.getDisplay());
		// Coordinates are written only when the address has a LatLng; reading that back gives 0,
		// 0.
		if (address.getLocation() != null) {
			obj.put(key + "Latitude", address.getLocation().latitude);
			obj.put(key + "Longitude", address.getLocation().longitude);
		}
	}

	/**
	 * The reminder in the layout the constructor reads.
	 */
	public JSONObject toJson() throws JSONException {
		// Status, Alert, ButtonList, date, point and the chosen pay method are not written, so a
		// round trip through toJson and the constructor leaves them at their defaults.
		JSONObject obj = new JSONObject();
		obj.put("Sn", sn);
		obj.put("Type", type);
		obj.put("Name", name);
		putLocation(obj, "OnLocation", onLocation);
		putLocation(obj, "OffLocation", offLocation);
		// MidwayLocation is always written, as an empty array when there are no midway places.
		JSONArray midway = new JSONArray();
		for (Address m : midwayLocation) {
			JSONObject o = new JSONObject();
			o.put("Address", m.getDisplay());
			if (m.getLocation() != null) {
				o.put("Latitude", m.getLocation().latitude);
				o.put("Longitude", m.getLocation().longitude);
			}
			o.put("Name", m.getName());
			o.put("PostalCode", m.getPostalCode());
			o.put("City", m.getCountry());
			o.put("Area", m.getDistrict());
			midway.put(o);
		}
		obj.put("MidwayLocation", midway);
		obj.put("NotifyTime", notifyTime);
		obj.put("Passengers", passengers);
		obj.put("Baggage", baggage);
		obj.put("PromoCode", promoCode);
		// Each fee id becomes one number in the array, in list order.
		obj.put("OtherFee", new JSONArray(otherFeeList));
		obj.put("Pay", pay);
		obj.put("TourSn", tourSn);
		obj.put("TourHour", tourHour);
		return obj;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Address getOnLocation() {
		return onLocation;
	}

	public void setOnLocation(Address onLocation) {
		this.onLocation = onLocation;
	}

	public Address getOffLocation() {
		return offLocation;
	}

	public void setOffLocation(Address offLocation) {
		this.offLocation = offLocation;
	}

	public ArrayList<Address> getMidwayLocation() {
		return midwayLocation;
	}

	public void setMidwayLocation(ArrayList<Address> midwayLocation) {
		// A null list is replaced by an empty one, so getMidwayAddress and toJson can loop without
		// a null check.
		this.midwayLocation = midwayLocation == null ? new ArrayList<>() : midwayLocation;
	}

	/**
	 * The display texts of the midway places.
	 */
	public ArrayList<String> getMidwayAddress() {
		// One string per midway place, in the same order; no midway places gives an empty list.
		ArrayList<String> list = new ArrayList<>(midwayLocation.size());
		for (Address m : midwayLocation) {
			list.add(m.getDisplay());
		}
		return list;
	}

	public String getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	public int getPassengers() {
		return passengers;
	}

	public void setPassengers(int passengers) {
		this.passengers = passengers;
	}

	public int getBaggage() {
		return baggage;
	}

	public void setBaggage(int baggage) {
		this.baggage = baggage;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	/**
	 * The live list is returned and there is no setter, so callers add or remove fee ids on it
	 * directly, and toJson sends whatever it holds at that moment.
	 */
	public ArrayList<Integer> getOtherFeeList() {
		return otherFeeList;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getStatus() {
		return status;
	}

	public int getTourSn() {
		return tourSn;
	}

	public int getTourHour() {
		return tourHour;
	}

	public String getAlert() {
		return alert;
	}

	public ArrayList<ButtonList> getButtonList() {
		return buttonList;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public ArrayList<Address> getPoint() {
		return point;
	}

	public void setPoint(ArrayList<Address> point) {
		this.point = point;
	}

	public PayMethod getSelectedPaymethod() {
		return selectedPaymethod;
	}

	public void setSelectedPaymethod(PayMethod selectedPaymethod) {
		this.selectedPaymethod = selectedPaymethod;
	}

	/**
	 * One button of a pushed reminder: its text and its action (Retry, Alarm or Cancel).
	 */
	public static class ButtonList implements Serializable {
		private String text;
		private String action;

		public ButtonList(String text, String action) {
			this.text = text;
			this.action = action;
		}

		public String getText() {
			return text;
		}

		public String getAction() {
			return action;
		}
	}
}
