/* Stand-in for Google Play services' LocationCallback: receives the fixes of a location-updates request. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
