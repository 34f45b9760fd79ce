/*
 * A sender or receiver of a courier order: company, contact person, address, office phone with
 * extension, and mobile phone. The id tells where it came from (an order id with "Pickup" or
 * "Delivery", or empty for the account's own and hand-typed ones).
 */
package com.obtetec.gettaxi.callcase.data;

import java.io.Serializable;

public class CallCaseAddress implements Serializable {
    private String id;
    private String company;
    private String contact;
    private String address;
    private String tel;
    private String extension;
    private String phoneNum;

    public CallCaseAddress(String id, String company, String contact, String address, String tel, String extension, String phoneNum) {
        this.id = id;
        this.company = company;
        this.contact = contact;
        this.address = address;
        this.tel = tel;
        this.extension = extension;
        this.phoneNum = phoneNum;
    }

    public String getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public String getExtension() {
        return extension;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
