/*
 * Stand-in for the Maps SDK's CameraUpdateFactory: camera moves to a point at a zoom, or to the
 * largest zoom that shows given bounds inside the map view less a padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(GoogleMap map) {
                return new CameraPosition(latLng, map.clampZoom(zoom), 0f, 0f);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(GoogleMap map) {
                return fit(map, bounds, map.viewWidth(), map.viewHeight(), padding);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(GoogleMap map) {
                return fit(map, bounds, width, height, padding);
            }
        };
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        int[] mapPadding = map.padding();
        double w = width - mapPadding[0] - mapPadding[2] - 2.0 * padding;
        double h = height - mapPadding[1] - mapPadding[3] - 2.0 * padding;
        double x1 = Projection.worldX(bounds.southwest.longitude);
        double x2 = Projection.worldX(bounds.northeast.longitude);
        if (x2 < x1) {
            x2 += 1;
        }
        double y1 = Projection.worldY(bounds.northeast.latitude);
        double y2 = Projection.worldY(bounds.southwest.latitude);
        double tile = Projection.worldPixels(0, map.density());
        double zoom = Double.MAX_VALUE;
        if (x2 > x1) {
            zoom = Math.log(Math.max(1, w) / ((x2 - x1) * tile)) / Math.log(2);
        }
        if (y2 > y1) {
            zoom = Math.min(zoom, Math.log(Math.max(1, h) / ((y2 - y1) * tile)) / Math.log(2));
        }
        LatLng center = Projection.fromWorld(((x1 + x2) / 2) % 1.0, (y1 + y2) / 2);
        return new CameraPosition(center, map.clampZoom((float) Math.min(zoom, 21.0)), 0f, 0f);
    }
}
