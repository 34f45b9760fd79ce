/* Stand-in for the Maps SDK's Gap: an empty piece of a stroke pattern. */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(Math.max(0f, length));
    }
}
