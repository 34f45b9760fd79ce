/*
 * One place near a position from the place service: its name, address, position and the url that
 * fetches its full Address. initByJsonArray reads the service's Results array, skipping entries
 * that are not objects or lack a position.
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyResult {
    private String name = "";
    private String address = "";
    private LatLng location = null;
    private String nextUrl = "";

    public NearbyResult(JSONObject obj) {
        this.name = obj.optString("Name");
        this.address = obj.optString("Address");
        this.nextUrl = obj.optString("NextUrl");
        JSONObject loc = obj.optJSONObject("Location");
        if (loc != null && loc.has("Lat") && loc.has("Lng")) {
            this.location = new LatLng(loc.optDouble("Lat"), loc.optDouble("Lng"));
        }
    }

    public static ArrayList<NearbyResult> initByJsonArray(JSONArray arr) {
        ArrayList<NearbyResult> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            NearbyResult result = new NearbyResult(obj);
            if (result.location != null) list.add(result);
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
