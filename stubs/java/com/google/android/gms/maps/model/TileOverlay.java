/*
 * Stand-in for the Maps SDK's TileOverlay: a tile layer that a map keeps until it is removed (the
 * stand-in map draws no tiles).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;

    public TileOverlay(List<TileOverlay> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
