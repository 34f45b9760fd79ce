/*
 * One social-welfare ride program the user may pay with: its id, name, icon url and where it is
 * run.
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class Welfare implements Serializable {
    private String id = "";
    private String name = "";
    private String url = "";
    private boolean hasLocation = false;
    private double lat = 0d;
    private double lng = 0d;

    public Welfare(JSONObject obj) {
        this.id = obj.optString("Id");
        this.name = obj.optString("Name");
        this.url = obj.optString("Url");
        if (obj.has("Lat") && obj.has("Lng")) {
            this.hasLocation = true;
            this.lat = obj.optDouble("Lat");
            this.lng = obj.optDouble("Lng");
        }
    }

    /**
     * The program a work's pay state names, by its name and icon url.
     */
    public Welfare(String name, String url) {
        this.id = name == null ? "" : name;
        this.name = this.id;
        this.url = url == null ? "" : url;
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

    /**
     * Where the program is run, used to list the nearest first; null when unknown.
     */
    public LatLng getLocation() {
        return hasLocation ? new LatLng(lat, lng) : null;
    }
}
