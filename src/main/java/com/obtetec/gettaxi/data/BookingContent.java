/*
 * One line of a booking estimate's display: title, content (a struck-through old price is written
 * as parts joined by '&'), its color, a memo, and an optional button with its action and alert.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookingContent implements Serializable {
	private String title = "";
	private String content = "";
	private String color = "";
	private String memo = "";
	private BookingContentButton bookingContentButton = null;

	public BookingContent(JSONObject obj) {
		// Each optString call without a fallback gives an empty string when the key is missing, so
		// these texts are not null after parsing.
		this.title = obj.optString("Title");
		this.content = obj.optString("Content");
		this.color = obj.optString("Color");
		this.memo = obj.optString("Memo");
		// The button is optional. It stays null when "Button" is absent or is not an object, so
		// callers must null-check getBookingContentButton.
		JSONObject button = obj.optJSONObject("Button");
		if (button != null) {
			this.bookingContentButton = new BookingContentButton(button);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getColor() {
		return color;
	}

	public String getMemo() {
		return memo;
	}

	public BookingContentButton getBookingContentButton() {
		return bookingContentButton;
	}

	public static class BookingContentButton implements Serializable {
		private String display = "";
		private String color = "#000000";
		private String action = "";
		private Alert alert = null;

		public BookingContentButton(JSONObject obj) {
			this.display = obj.optString("Display");
			// The current field is passed as the fallback, so a button without "Color" keeps black
			// "#000000".
			this.color = obj.optString("Color", color);
			this.action = obj.optString("Action");
			JSONObject alertObj = obj.optJSONObject("Alert");
			if (alertObj != null) {
				// This turns the two characters backslash and n into a real line break. For
				// example, the received text a\nb is shown as "a" and "b" on two lines. Without
				// "Alert", the alert stays null.
				this.alert = new Alert(alertObj.optString("Message").replace("\\n", "\n"));
			}
		}

		public String getDisplay() {
			return display;
		}

		public String getColor() {
			return color;
		}

		public String getAction() {
			return action;
		}

		public Alert getAlert() {
			return alert;
		}
	}

	public static class Alert implements Serializable {
		private String message;

		/**
		 * Unlike the other texts here, the message is stored as given, with no null check.
		 */
		public Alert(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
