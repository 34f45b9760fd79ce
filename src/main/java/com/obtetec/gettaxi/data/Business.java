/*
 * One business type (a fleet) of the call screen: its bfleet id, its fleets, tab title, an optional GPS range
 * where it is offered and its conditions. The default business carries one default Condition.
 * initByJsonArray reads the dispatch settings' business array; an entry that does not parse is
 * skipped, and an empty result becomes the default business.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.GpsRangeBean;
import com.obtetec.util.CrashUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Business implements Serializable {
    private String bfleetId = "";
    private String fleetId = "";
    private String title = "叫車";
    private boolean gps = false;
    private GpsRangeBean range = new GpsRangeBean(0d, 0d, 0d, 0d);
    private ArrayList<Condition> condition;

    public Business() {
        condition = new ArrayList<>(1);
        condition.add(new Condition());
    }

    /**
     * Copies the business with copies of its conditions.
     */
    public Business(Business b) {
        this.bfleetId = b.bfleetId;
        this.fleetId = b.fleetId;
        this.title = b.title;
        this.gps = b.gps;
        this.range = b.range;
        this.condition = new ArrayList<>(b.condition.size());
        for (Condition c : b.condition) {
            this.condition.add(new Condition(c));
        }
    }

    public Business(JSONObject obj) throws Exception {
        this.bfleetId = obj.getString("bfleet_id");
        this.fleetId = obj.optString("fleet_id");
        this.title = obj.optString("title", title);
        JSONObject rangeObj = obj.optJSONObject("range");
        if (rangeObj != null) {
            this.gps = "Y".equals(rangeObj.optString("on"));
            this.range = new GpsRangeBean(rangeObj);
        }
        JSONArray arr = obj.optJSONArray("condition");
        this.condition = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    this.condition.add(new Condition(arr.getJSONObject(i)));
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }
        }
    }

    /**
     * The same business with an empty condition list.
     */
    public static Business copyWithoutCondition(Business b) {
        Business copy = new Business();
        copy.bfleetId = b.bfleetId;
        copy.fleetId = b.fleetId;
        copy.title = b.title;
        copy.gps = b.gps;
        copy.range = b.range;
        copy.condition = new ArrayList<>();
        return copy;
    }

    public static ArrayList<Business> initByJsonArray(JSONArray arr) {
        ArrayList<Business> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    list.add(new Business(arr.getJSONObject(i)));
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }
        }
        if (list.isEmpty()) list.add(new Business());
        return list;
    }

    public String getBfleetId() {
        return bfleetId;
    }

    /**
     * The fleets whose cars the map shows for this business.
     */
    public String getFleetId() {
        return fleetId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGps() {
        return gps;
    }

    public GpsRangeBean getRange() {
        return range;
    }

    public ArrayList<Condition> getCondition() {
        return condition;
    }

    public Condition getCondition(int index) {
        return condition.get(index);
    }
}
