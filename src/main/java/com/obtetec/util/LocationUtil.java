/*
 * Location helpers: the phone's last known position (from Android's location providers), the
 * fallback point the app uses when there is none (Taipei Main Station), and the distance in
 * metres between two points.
 */
package com.obtetec.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;

public class LocationUtil {

    private static final LatLng DEFAULT_LAT_LNG = new LatLng(25.047924, 121.517081);

    /**
     * The newest last-known fix of any provider, or null without one or without permission.
     */
    public static Location getCurrentLocation(Context context) {
        if (!PermissionTool.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionTool.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            CrashUtil.logException(e);
        }
        return best;
    }

    public static LatLng getCurrentLatLng(Context context) {
        return locationToLatLng(getCurrentLocation(context));
    }

    public static LatLng getCurrentLatLngOrDefault(Context context) {
        LatLng latLng = getCurrentLatLng(context);
        return latLng != null ? latLng : getDefaultLatLng();
    }

    public static LatLng locationToLatLng(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Where the map opens and what is searched around when the phone's position is unknown.
     */
    public static LatLng getDefaultLatLng() {
        return DEFAULT_LAT_LNG;
    }

    /**
     * The point a call starts from when the member has not set one of their own
     * (default_latitude/default_longitude in "PickTeam" override it).
     */
    public static LatLng getSettingLatLng() {
        return DEFAULT_LAT_LNG;
    }

    public static Address getDefaultAddr() {
        return new Address(TaxiApp.getAppContext().getString(R.string.default_address), getDefaultLatLng());
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Metres between two points along the earth's surface; an unknown point (null, such as a
     * device position not yet had) is as far as can be.
     */
    public static double getDistance(LatLng from, LatLng to) {
        if (from == null || to == null) return Double.MAX_VALUE;
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
