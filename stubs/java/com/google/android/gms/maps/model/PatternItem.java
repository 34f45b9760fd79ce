/*
 * Stand-in for the Maps SDK's PatternItem: one piece (dash, gap) of a stroke pattern, with its
 * length in pixels.
 */
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
