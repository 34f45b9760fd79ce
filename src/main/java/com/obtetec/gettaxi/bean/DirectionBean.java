/*
 * A route from the routing service: its points, the points of each leg when known, the travel
 * time in seconds, the distance in metres and the route's northern, southern, eastern and western
 * extremes. initByTMCApi reads one route of the service's reply, whose geometry is an encoded
 * polyline (precision 5).
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionBean implements Serializable {
    private transient ArrayList<LatLng> route = new ArrayList<>();
    private transient ArrayList<ArrayList<LatLng>> routeList = null;
    private int duration = 0;	//秒
    private int distance = 0;	//公尺
    private transient LatLng northLatLng, southLatLng, eastLatLng, westLatLng;

    public DirectionBean() {
    }

    public static DirectionBean initByTMCApi(JSONObject routeObj) {
        DirectionBean bean = new DirectionBean();
        bean.duration = (int) Math.round(routeObj.optDouble("duration", 0));
        bean.distance = (int) Math.round(routeObj.optDouble("distance", 0));
        Object geometry = routeObj.opt("geometry");
        if (geometry instanceof String) {
            bean.setRoute(decodePolyline((String) geometry));
        }
        // Legs carry their own geometry only when the service gives it
        JSONArray legs = routeObj.optJSONArray("legs");
        if (legs != null && legs.length() > 0) {
            ArrayList<ArrayList<LatLng>> list = new ArrayList<>();
            for (int i = 0; i < legs.length(); i++) {
                JSONObject leg = legs.optJSONObject(i);
                if (leg == null || !(leg.opt("geometry") instanceof String)) {
                    list = null;
                    break;
                }
                list.add(decodePolyline(leg.optString("geometry")));
            }
            bean.routeList = list;
        }
        return bean;
    }

    /**
     * Decodes an encoded polyline with five decimals of precision.
     */
    public static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, value = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    value |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < encoded.length());
                result[k] = ((value & 1) != 0) ? ~(value >> 1) : (value >> 1);
            }
            lat += result[0];
            lng += result[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Sets the points and works out the four extremes from them.
     */
    public void setRoute(ArrayList<LatLng> route) {
        this.route = route == null ? new ArrayList<>() : route;
        northLatLng = southLatLng = eastLatLng = westLatLng = null;
        for (LatLng p : this.route) {
            if (northLatLng == null || p.latitude > northLatLng.latitude) northLatLng = p;
            if (southLatLng == null || p.latitude < southLatLng.latitude) southLatLng = p;
            if (eastLatLng == null || p.longitude > eastLatLng.longitude) eastLatLng = p;
            if (westLatLng == null || p.longitude < westLatLng.longitude) westLatLng = p;
        }
    }

    public ArrayList<LatLng> getRoute() {
        return route;
    }

    public ArrayList<ArrayList<LatLng>> getRouteList() {
        return routeList;
    }

    public void setRouteList(ArrayList<ArrayList<LatLng>> routeList) {
        this.routeList = routeList;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The travel time in whole minutes, rounded up.
     */
    public int getDurationInMin() {
        return (duration + 59) / 60;
    }

    /**
     * The distance in whole kilometres, rounded to the nearest.
     */
    public int getDistanceInKm() {
        return Math.round(distance / 1000f);
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public LatLng getNorthLatLng() {
        return northLatLng;
    }

    public LatLng getSouthLatLng() {
        return southLatLng;
    }

    public LatLng getEastLatLng() {
        return eastLatLng;
    }

    public LatLng getWestLatLng() {
        return westLatLng;
    }
}
