/*
 * One car shown on the map screen: its position and its state ("1" available, "2" and "8" not).
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class GmapMainBean {
    private LatLng latLng;
    private String carState = "";

    public GmapMainBean(LatLng latLng, String carState) {
        this.latLng = latLng;
        this.carState = carState == null ? "" : carState;
    }

    public GmapMainBean(JSONObject obj) {
        this(new LatLng(obj.optDouble("lat", 0), obj.optDouble("lng", 0)), obj.optString("state"));
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getCarState() {
        return carState;
    }
}
