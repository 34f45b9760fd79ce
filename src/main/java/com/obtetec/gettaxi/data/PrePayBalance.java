/*
 * The older form of a prepaid balance reply: whether it succeeded, the balance and the amount of
 * options not yet validated (still pending).
 */
package com.obtetec.gettaxi.data;

import org.json.JSONObject;

public class PrePayBalance {
    private boolean success = false;
    private int balance = 0;
    private int unalidated_opts = 0;
    private String msg = "";

    public PrePayBalance(JSONObject obj) {
        this.success = "OK".equals(obj.optString("status"));
        this.balance = obj.optInt("balance");
        this.unalidated_opts = obj.optInt("unalidated_opts");
        this.msg = obj.optString("msg");
    }

    public boolean isSuccess() {
        return success;
    }

    public int getBalance() {
        return balance;
    }

    public int getUnalidated_opts() {
        return unalidated_opts;
    }

    public String getMsg() {
        return msg;
    }
}
