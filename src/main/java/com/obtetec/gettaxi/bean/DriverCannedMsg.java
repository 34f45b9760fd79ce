/*
 * One canned message for the driver (such as "有行李" or "有寵物"), with its id and its text.
 * Picked messages travel between screens in a HashMap keyed by id, so it is serializable; its
 * text is its string form.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DriverCannedMsg implements Serializable {
    private String cannedId = "";
    private String cannedName = "";

    public DriverCannedMsg(JSONObject obj) {
        this.cannedId = obj.optString("cannedId", obj.optString("id"));
        this.cannedName = obj.optString("cannedName", obj.optString("name"));
    }

    public String getCannedId() {
        return cannedId;
    }

    public String getCannedName() {
        return cannedName;
    }

    @Override
    public String toString() {
        return cannedName;
    }
}
