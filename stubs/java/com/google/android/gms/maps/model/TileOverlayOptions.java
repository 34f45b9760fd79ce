/* Stand-in for the Maps SDK's TileOverlayOptions: the tile provider and z-index of a tile overlay. */
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK's class, there are no fade-in or transparency settings. Visibility starts true.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private float zIndex;
    private boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.tileProvider = provider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
