/*
 * Who is contacted for a booking: name and phone. Passed between the booking screens as an extra.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

public class BookingContact implements Serializable {
	private String name;
	private String phone;

	public BookingContact(String name, String phone) {
		this.name = name == null ? "" : name;
		this.phone = phone == null ? "" : phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
