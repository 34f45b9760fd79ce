/*
 * The member's M-point balance from the points service. A reply whose status is 100 carries the
 * balance; any other reply keeps its message as the error, and the balance stays 0.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MPointBalance implements Serializable {
	private int balance = 0;
	private String errMsg = "";

	public MPointBalance() {
	}

	public MPointBalance(JSONObject obj) {
		if (obj.optInt("status") == 100) {
			this.balance = obj.optInt("balance");
		} else {
			this.errMsg = obj.optString("msg");
		}
	}

	public int getBalance() {
		return balance;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
