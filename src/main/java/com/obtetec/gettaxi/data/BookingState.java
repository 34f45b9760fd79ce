/*
 * One booking as the booking server lists it: booking id, type and its text, state, date, pick-up
 * and destination, booker and contact, passengers and baggage sizes, pay method screen, pay status
 * and amount, partner transaction code, driver's phone (mvpn), check-in pin, airport pick-up type
 * and guide link, and whether it is disposed, complete or expired, with its check-in and cancel
 * times. Passed in fragment arguments, so serializable.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Read-only after construction; every text field is the server's raw string, so date, times and
 * amount are not parsed here, and an absent key gives an empty string.
 */
public class BookingState implements Serializable {
	private int bookingId = 0;
	private String type = "";
	private String typeString = "";
	private String state = "";
	private String date = "";
	private Address origin = null;
	private Address destination = null;
	private String name = "";
	private BookingContact contact = null;
	private int passengersNumber = 0;
	private int largeLug = 0;
	private int midLug = 0;
	private int smallLug = 0;
	private int payUI = 0;
	private String payStatus = "";
	private String amt = "";
	private String partnerTransactionCode = "";
	private String mvpn = "";
	private String pin = "";
	private String pickupType = "";
	private String guideUrl = "";
	private boolean dispose = false;
	private boolean complete = false;
	private boolean expired = false;
	private String checkInTime = "";
	private String cancelTime = "";

	public BookingState(JSONObject obj) {
		// An absent or non-numeric Id gives 0.
		this.bookingId = obj.optInt("Id");
		this.type = obj.optString("Type");
		this.typeString = obj.optString("TypeString");
		this.state = obj.optString("State");
		this.date = obj.optString("DateTime");
		// origin and destination are never null: with no OnLocation key the Address holds empty
		// text at 0, 0, so callers must test the text, not the object.
		this.origin = new Address(obj.optString("OnLocation"),
				new LatLng(obj.optDouble("OnLocationLatitude", 0), obj.optDouble("OnLocationLongitude", 0)));
		this.destination = new Address(obj.optString("OffLocation"),
				new LatLng(obj.optDouble("OffLocationLatitude", 0), obj.optDouble("OffLocationLongitude", 0)));
		this.name = obj.optString("Name");
		// A contact is built only when a phone is given; with a name but no phone, contact stays
		// null.
		if (obj.optString("ContactPhone").length() > 0) {
			this.contact = new BookingContact(obj.optString("ContactName"), obj.optString("ContactPhone"));
		}
		this.passengersNumber = obj.optInt("PassengersNumber");
		// Luggage comes as three separate counts by size, each 0 when absent.
		this.largeLug = obj.optInt("LargeLug");
		this.midLug = obj.optInt("MidLug");
		this.smallLug = obj.optInt("SmallLug");
		// Kept as the raw int from the server; 0 when absent.
		this.payUI = obj.optInt("PayUI");
		this.payStatus = obj.optString("PayStatus");
		// Kept as the server's text, not as a number.
		this.amt = obj.optString("Amt");
		this.partnerTransactionCode = obj.optString("PartnerTransactionCode");
		this.mvpn = obj.optString("Mvpn");
		this.pin = obj.optString("Pin");
		this.pickupType = obj.optString("PickupType");
		this.guideUrl = obj.optString("GuideUrl");
		// The three flags are false when absent, so a booking missing them counts as neither
		// disposed, complete nor expired.
		this.dispose = obj.optBoolean("IsDispose");
		this.complete = obj.optBoolean("IsComplete");
		this.expired = obj.optBoolean("IsExpired");
		this.checkInTime = obj.optString("CheckInTime");
		this.cancelTime = obj.optString("CancelTime");
	}

	public int getBookingId() {
		return bookingId;
	}

	public String getType() {
		return type;
	}

	public String getTypeString() {
		return typeString;
	}

	public String getState() {
		return state;
	}

	public String getDate() {
		return date;
	}

	public Address getOrigin() {
		return origin;
	}

	public Address getDestination() {
		return destination;
	}

	public String getName() {
		return name;
	}

	public BookingContact getContact() {
		return contact;
	}

	public int getPassengersNumber() {
		return passengersNumber;
	}

	public int getLargeLug() {
		return largeLug;
	}

	public int getMidLug() {
		return midLug;
	}

	public int getSmallLug() {
		return smallLug;
	}

	public int getPayUI() {
		return payUI;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getAmt() {
		return amt;
	}

	public String getPartnerTransactionCode() {
		return partnerTransactionCode;
	}

	public String getMvpn() {
		return mvpn;
	}

	public String getPin() {
		return pin;
	}

	public String getPickupType() {
		return pickupType;
	}

	public String getGuideUrl() {
		return guideUrl;
	}

	public boolean isDispose() {
		return dispose;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isExpired() {
		return expired;
	}

	public String getCheckInTime() {
		return checkInTime;
	}

	public String getCancelTime() {
		return cancelTime;
	}
}
