/*
 * One line of a points or discount record: date, type, title, memo, the points it moved (quota),
 * the balance left on its ticket and the ticket id.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointRecord implements Serializable {
    private String date = "";
    private String type = "";
    private String title = "";
    private String memo = "";
    private int quota = 0;
    private int balance = 0;
    private String ticketId = "";

    public PointRecord(JSONObject obj) {
        this.date = obj.optString("date");
        this.type = obj.optString("type");
        this.title = obj.optString("title");
        this.memo = obj.optString("memo");
        this.quota = obj.optInt("quota");
        this.balance = obj.optInt("balance");
        this.ticketId = obj.optString("ticket_id");
    }

    /**
     * Entries that are not objects are skipped; a null array gives an empty list.
     */
    public static ArrayList<PointRecord> initByJsonArray(JSONArray arr) {
        ArrayList<PointRecord> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) list.add(new PointRecord(obj));
            }
        }
        return list;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public int getQuota() {
        return quota;
    }

    public int getBalance() {
        return balance;
    }

    public String getTicketId() {
        return ticketId;
    }
}
