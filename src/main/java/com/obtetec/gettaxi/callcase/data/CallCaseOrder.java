/*
 * One past courier order of the account: its id, date and state, the goods, and the sender
 * (pickup) and receiver (delivery) with their addresses and phones.
 */
package com.obtetec.gettaxi.callcase.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * All fields are final Strings set once in the constructor, so an order cannot change after it is
 * built and can pass through Java serialization as it is.
 */
public class CallCaseOrder implements Serializable {
    private final String id;
    private final String createTime;
    private final String status;
    private final String caseCategoryShow;
    private final String caseNum;
    /**
     * Pickup fields read JSON keys of the same name, except the phone and cellphone, which read
     * pickupTel and pickupPhoneNum.
     */
    private final String pickupCompany, pickupContact, pickupAddress, pickupPhone, pickupExtension, pickupCellphone;
    /**
     * Delivery fields read keys prefixed "send" rather than "deliver": for example deliverAddress
     * comes from sendAddress and deliverCellphone from sendPhoneNum.
     */
    private final String deliverCompany, deliverContact, deliverAddress, deliverPhone, deliverExtension, deliverCellphone;

    /**
     * Every value is read with optString, so a missing key leaves an empty string instead of
     * throwing, and an incomplete order still builds.
     */
    public CallCaseOrder(JSONObject json) {
        id = json.optString("id");
        createTime = json.optString("createTime");
        status = json.optString("status");
        caseCategoryShow = json.optString("caseCategoryShow");
        caseNum = json.optString("caseNum");
        pickupCompany = json.optString("pickupCompany");
        pickupContact = json.optString("pickupContact");
        pickupAddress = json.optString("pickupAddress");
        // The landline and the cellphone come from different keys (pickupTel and pickupPhoneNum),
        // and the extension is kept apart, so callers join them for display.
        pickupPhone = json.optString("pickupTel");
        pickupExtension = json.optString("pickupExtension");
        pickupCellphone = json.optString("pickupPhoneNum");
        deliverCompany = json.optString("sendCompany");
        deliverContact = json.optString("sendContact");
        deliverAddress = json.optString("sendAddress");
        deliverPhone = json.optString("sendTel");
        deliverExtension = json.optString("sendExtension");
        deliverCellphone = json.optString("sendPhoneNum");
    }

    public String getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public String getCaseCategoryShow() {
        return caseCategoryShow;
    }

    public String getCaseNum() {
        return caseNum;
    }

    public String getPickupCompany() {
        return pickupCompany;
    }

    public String getPickupContact() {
        return pickupContact;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public String getPickupExtension() {
        return pickupExtension;
    }

    public String getPickupCellphone() {
        return pickupCellphone;
    }

    public String getDeliverCompany() {
        return deliverCompany;
    }

    public String getDeliverContact() {
        return deliverContact;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public String getDeliverPhone() {
        return deliverPhone;
    }

    public String getDeliverExtension() {
        return deliverExtension;
    }

    public String getDeliverCellphone() {
        return deliverCellphone;
    }
}
