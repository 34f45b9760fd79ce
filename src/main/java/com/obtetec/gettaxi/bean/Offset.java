/*
 * One fare offset (a subsidy coupon such as a county's pregnancy ride coupon): its id, name,
 * icon url, the alert shown before calling with it and the corner of its area (lat_max,
 * lng_max) that the pay settings sort offsets by.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Offset implements Serializable {
    private String id = "";
    private String name = "";
    private String url = "";
    private String callCarAlert = "";
    private double lat_max = 0d;
    private double lng_max = 0d;

    public Offset(String name, String id, String url) {
        this.name = name;
        this.id = id;
        this.url = url;
    }

    public Offset(JSONObject obj) {
        this.id = obj.optString("Id");
        this.name = obj.optString("Name");
        this.url = obj.optString("Url");
        this.callCarAlert = obj.optString("CallCarAlert").replace("\\n", "\n");
        this.lat_max = obj.optDouble("lat_max", 0d);
        this.lng_max = obj.optDouble("lng_max", 0d);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCallCarAlert() {
        return callCarAlert;
    }

    public double getLat_max() {
        return lat_max;
    }

    public double getLng_max() {
        return lng_max;
    }
}
