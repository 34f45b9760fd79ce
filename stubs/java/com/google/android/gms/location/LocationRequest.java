/* Stand-in for Google Play services' LocationRequest: how accurate and how often location updates are wanted. */
package com.google.android.gms.location;

/**
 * Builds a request fluently; setPriority here accepts any int, unlike Play services, which rejects
 * unknown priorities with IllegalArgumentException.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
