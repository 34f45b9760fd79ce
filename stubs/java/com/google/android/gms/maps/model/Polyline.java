/*
 * Stand-in for the Maps SDK's Polyline: a line through points on a map, with its stroke. It tells
 * its map when it is changed or removed.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    /** The map a polyline lives on. */
    public interface Host {
        void onPolylineRemoved(Polyline polyline);

        void onPolylineChanged(Polyline polyline);
    }

    private final String id;
    private final Host host;
    private List<LatLng> points;
    private int color;
    private float width;
    private float zIndex;
    private boolean geodesic;
    private boolean visible;
    private List<PatternItem> pattern;
    private Object tag;

    public Polyline(String id, PolylineOptions options, Host host) {
        this.id = id;
        this.host = host;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
        geodesic = options.geodesic;
        visible = options.visible;
        pattern = options.pattern;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        host.onPolylineChanged(this);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        host.onPolylineChanged(this);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        host.onPolylineChanged(this);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.onPolylineChanged(this);
    }

    /**
     * There is no setGeodesic in this stub, unlike the SDK's Polyline, so geodesic keeps the value
     * the options gave it.
     */
    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.onPolylineChanged(this);
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        host.onPolylineChanged(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        host.onPolylineRemoved(this);
    }
}
