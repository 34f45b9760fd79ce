/*
 * Stand-in for the Maps SDK's MapsInitializer. The stand-in maps need no Google Play services, so
 * initializing always succeeds and reports the renderer that was asked for (LATEST by default).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;
    private static Renderer renderer;

    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return initialize(context, null, null);
    }

    public static synchronized int initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        if (renderer == null) {
            renderer = preferred == null ? Renderer.LATEST : preferred;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        return SUCCESS;
    }
}
