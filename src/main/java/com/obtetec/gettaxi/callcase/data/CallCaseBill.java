/*
 * A courier bill found by its receipt number: the number, its state, the date, the sender's and
 * receiver's addresses and the fee.
 */
package com.obtetec.gettaxi.callcase.data;

import org.json.JSONObject;

public class CallCaseBill {
    private final String billNo;
    private final String status;
    private final String date;
    private final String pickupAddress;
    private final String sendAddress;
    private final String fee;

    public CallCaseBill(JSONObject json) {
        billNo = json.optString("billNo");
        status = json.optString("status");
        date = json.optString("date");
        pickupAddress = json.optString("pickupAddress");
        sendAddress = json.optString("sendAddress");
        fee = json.optString("fee");
    }

    public String getBillNo() {
        return billNo;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public String getFee() {
        return fee;
    }
}
