/*
 * The reply of a call-case (courier) account login: whether the account, password and extension
 * were accepted ("Status" OK), and the account's company, contact, invoice address and phones,
 * used as the "same as me" sender or receiver of an order.
 */
package com.obtetec.gettaxi.callcase.data;

import org.json.JSONObject;

import java.io.Serializable;

public class CallCaseLoginState implements Serializable {
    private final boolean correct;
    private final String company;
    private final String contact;
    private final String invoiceAddress;
    private final String phone;
    private final String cellPhone;

    public CallCaseLoginState(JSONObject json) {
        correct = "OK".equals(json.optString("Status"));
        JSONObject data = json.optJSONObject("Data");
        if (data == null) {
            data = new JSONObject();
        }
        company = data.optString("companyName");
        contact = data.optString("contact");
        invoiceAddress = data.optString("invoiceAddress");
        phone = data.optString("phone");
        cellPhone = data.optString("cellPhone");
    }

    public boolean isCorrect() {
        return correct;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public String getPhone() {
        return phone;
    }

    public String getCellPhone() {
        return cellPhone;
    }
}
