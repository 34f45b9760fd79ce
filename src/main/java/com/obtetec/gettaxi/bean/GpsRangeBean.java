/*
 * A longitude/latitude box in which a condition or an auto-selected coupon applies. isInArea
 * tests a position against it with inclusive bounds; a null position is never inside.
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class GpsRangeBean implements Serializable {
    private double lngMax;
    private double lngMin;
    private double latMax;
    private double latMin;

    public GpsRangeBean(double lngMax, double lngMin, double latMax, double latMin) {
        this.lngMax = lngMax;
        this.lngMin = lngMin;
        this.latMax = latMax;
        this.latMin = latMin;
    }

    /**
     * Text bounds that are not numbers count as 0.
     */
    public GpsRangeBean(String lngMax, String lngMin, String latMax, String latMin) {
        this(parse(lngMax), parse(lngMin), parse(latMax), parse(latMin));
    }

    /**
     * Reads lng_max, lng_min, lat_max and lat_min; a null object gives an empty box.
     */
    public GpsRangeBean(JSONObject obj) {
        this(obj == null ? 0d : obj.optDouble("lng_max", 0d), obj == null ? 0d : obj.optDouble("lng_min", 0d),
                obj == null ? 0d : obj.optDouble("lat_max", 0d), obj == null ? 0d : obj.optDouble("lat_min", 0d));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public boolean isInArea(LatLng point) {
        if (point == null) return false;
        return point.longitude <= lngMax && point.longitude >= lngMin
                && point.latitude <= latMax && point.latitude >= latMin;
    }

    public double getLngMax() {
        return lngMax;
    }

    public double getLngMin() {
        return lngMin;
    }

    public double getLatMax() {
        return latMax;
    }

    public double getLatMin() {
        return latMin;
    }
}
