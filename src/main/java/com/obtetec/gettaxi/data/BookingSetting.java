/*
 * One kind of booking the booking server offers (airport pick-up or see-off, tour, delivery,
 * general): its name and type key, the pay methods, fixed pick-up and drop-off places, how many
 * midway stops are allowed, the other fees, the hour choices and whether to show them, the
 * driver message templates, the delivery note, the partner and B330 switches, and the tours it
 * sells. Passed in bundles, so serializable.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built only from JSON and read-only afterwards; several lists are null rather than empty when the
 * server sends none, so callers must check before looping.
 */
public class BookingSetting implements Serializable {
	private String name = "";
	private String types = "";
	/**
	 * Filled by PayMethod.initByJsonArray from the PayMethod array, whatever that returns for a
	 * missing array.
	 */
	private ArrayList<PayMethod> payMethod;
	private ArrayList<Address> onLocation = null;
	private ArrayList<Address> offLocation = null;
	private int midWaysCount = 0;
	private ArrayList<BookingOtherFee> otherFees = null;
	private ArrayList<BookingHours> hours = null;
	private boolean displayHour = false;
	/**
	 * Never null: a missing MsgTemplate leaves it empty.
	 */
	private ArrayList<String> msgTemplate = new ArrayList<>();
	private String deliveryNote = "";
	private boolean partner = false;
	private boolean showPartnerRoute = false;
	private boolean showB330UI = false;
	private ArrayList<BookingTour.TourTravel> tourTravelList = null;

	public BookingSetting(JSONObject obj) {
		this.name = obj.optString("Name");
		this.types = obj.optString("Types");
		this.payMethod = PayMethod.initByJsonArray(obj.optJSONArray("PayMethod"));
		this.onLocation = readLocations(obj.optJSONArray("OnLocation"));
		this.offLocation = readLocations(obj.optJSONArray("OffLocation"));
		this.midWaysCount = obj.optInt("MidWaysCount");
		JSONArray fees = obj.optJSONArray("OtherFees");
		// A missing or empty array leaves otherFees null; an array whose entries are all
		// non-objects gives an empty list instead.
		if (fees != null && fees.length() > 0) {
			otherFees = new ArrayList<>();
			for (int i = 0; i < fees.length(); i++) {
				JSONObject f = fees.optJSONObject(i);
				if (f != null) otherFees.add(new BookingOtherFee(f));
			}
		}
		JSONArray hourArray = obj.optJSONArray("Hours");
		// Same rule as the fees: null for none, but possibly empty when no entry is an object.
		if (hourArray != null && hourArray.length() > 0) {
			hours = new ArrayList<>();
			for (int i = 0; i < hourArray.length(); i++) {
				JSONObject h = hourArray.optJSONObject(i);
				if (h != null) hours.add(new BookingHours(h));
			}
		}
		this.displayHour = obj.optBoolean("DisplayHour");
		JSONArray templates = obj.optJSONArray("MsgTemplate");
		if (templates != null) {
			for (int i = 0; i < templates.length(); i++) msgTemplate.add(templates.optString(i));
		}
		// Turns the two characters backslash and n into real line breaks.
		this.deliveryNote = obj.optString("DeliveryNote").replace("\\n", "\n");
		this.partner = obj.optBoolean("IsPartner");
		this.showPartnerRoute = obj.optBoolean("ShowPartnerRoute");
		this.showB330UI = obj.optBoolean("ShowB330UI");
		// tourTravelList stays null only when the key is absent; a TourTravel value that is
		// present but not an array gives an empty list, since initTourTravelList treats a null
		// array that way.
		if (obj.has("TourTravel")) {
			this.tourTravelList = BookingTour.initTourTravelList(obj.optJSONArray("TourTravel"));
		}
	}

	/**
	 * Fixed places; null when the setting has none.
	 */
	private static ArrayList<Address> readLocations(JSONArray arr) {
		if (arr == null || arr.length() == 0) return null;
		ArrayList<Address> list = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject a = arr.optJSONObject(i);
			if (a == null) continue;
			// Missing coordinates become 0, 0 rather than leaving the LatLng out.
			list.add(new Address(a.optString("Address"), new LatLng(a.optDouble("Latitude", 0), a.optDouble("Longitude", 0)),
					a.optString("Name"), a.optString("PostalCode"), a.optString("City"), a.optString("Area")));
		}
		// Example: an array of two numbers has length 2 but yields no Address, so the empty list
		// becomes null, the same as a missing array.
		return list.isEmpty() ? null : list;
	}

	public String getName() {
		return name;
	}

	public String getTypes() {
		return types;
	}

	public ArrayList<PayMethod> getPayMethod() {
		return payMethod;
	}

	public ArrayList<Address> getOnLocation() {
		return onLocation;
	}

	public ArrayList<Address> getOffLocation() {
		return offLocation;
	}

	public int getMidWaysCount() {
		return midWaysCount;
	}

	public ArrayList<BookingOtherFee> getOtherFees() {
		return otherFees;
	}

	public ArrayList<BookingHours> getHours() {
		return hours;
	}

	public boolean getDisplayHour() {
		return displayHour;
	}

	public ArrayList<String> getMsgTemplate() {
		return msgTemplate;
	}

	public String getDeliveryNote() {
		return deliveryNote;
	}

	public boolean isPartner() {
		return partner;
	}

	public boolean isShowPartnerRoute() {
		return showPartnerRoute;
	}

	public boolean isShowB330UI() {
		return showB330UI;
	}

	public ArrayList<BookingTour.TourTravel> getTourTravelList() {
		return tourTravelList;
	}
}
