/*
 * A balance from the redeem service: a signing company's prepaid balance or the member's
 * discount balance, with the amount still pending, the status code and message of the reply.
 * The status "Success" marks a good reply.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PrePayBalanceP2 implements Serializable {
    private int balance = 0;
    private int pendingBalance = 0;
    private String status = "";
    private String statusMessage = "";

    public PrePayBalanceP2() {
    }

    public PrePayBalanceP2(JSONObject obj) {
        this.balance = obj.optInt("Balance");
        this.pendingBalance = obj.optInt("PendingBalance");
        this.status = obj.optString("Status");
        this.statusMessage = obj.optString("StatusMessage");
    }

    public int getBalance() {
        return balance;
    }

    public int getPendingBalance() {
        return pendingBalance;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return "Success".equalsIgnoreCase(status);
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
