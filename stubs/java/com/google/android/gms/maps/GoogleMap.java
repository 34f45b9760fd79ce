/*
 * Stand-in for the Maps SDK's GoogleMap (its work happens in Google Play services, which this host
 * lacks). It keeps the camera position, markers, polylines, tile overlays, style and listeners;
 * camera moves change the position at once and call the move-started listener before returning,
 * then the move and idle listeners on the main thread; taps and drags on its MapView click
 * markers (showing their info windows through the InfoWindowAdapter) or the map, and pan the
 * camera. No tiles are drawn.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * All state stays in this object and nothing reaches Google Play services, so the map type, the
 * style, tile overlays and the my-location flag change stored values only, unlike the SDK, where
 * each of them changes what is drawn.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private int nextId;
    private int moveCount;
    private CancelableCallback pendingCallback;
    private Marker infoWindowMarker;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerRemoved(Marker marker) {
            onInfoWindow(marker, false);
            markers.remove(marker);
            view.invalidate();
        }

        @Override
        public void onMarkerChanged(Marker marker) {
            view.invalidate();
        }

        @Override
        public void onInfoWindow(Marker marker, boolean show) {
            if (show && markers.contains(marker)) {
                infoWindowMarker = showInfoWindowOf(marker) ? marker : null;
            } else if (!show && marker == infoWindowMarker) {
                infoWindowMarker = null;
                view.showInfoWindow(null, false);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    private final Polyline.Host polylineHost = new Polyline.Host() {
        @Override
        public void onPolylineRemoved(Polyline polyline) {
            polylines.remove(polyline);
            view.invalidate();
        }

        @Override
        public void onPolylineChanged(Polyline polyline) {
            view.invalidate();
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.resolve(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update.resolve(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /**
     * The duration is ignored and the camera jumps as for a move, where the SDK animates over that
     * many milliseconds.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /**
     * Sets the new position at once and tells the move's start before returning, as the SDK does;
     * the move and idle listeners hear of it later on the main thread, idle after the last of
     * several moves.
     */
    private void changeCamera(CameraPosition next, final int reason, final CancelableCallback callback) {
        CancelableCallback previous = pendingCallback;
        pendingCallback = callback;
        if (previous != null) {
            previous.onCancel();
        }
        camera = next;
        view.onCameraChanged();
        final int move = ++moveCount;
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
        handler.post(() -> {
            if (moveListener != null) {
                moveListener.onCameraMove();
            }
            if (move == moveCount) {
                if (callback != null && pendingCallback == callback) {
                    pendingCallback = null;
                    callback.onFinish();
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        maxZoom = Math.max(maxZoom, zoom);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        minZoom = Math.min(minZoom, zoom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.onCameraChanged();
    }

    int[] padding() {
        return padding;
    }

    int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), density(), padding);
    }

    // ---- gestures from the MapView ----

    void onDragStarted() {
        if (pendingCallback != null) {
            CancelableCallback previous = pendingCallback;
            pendingCallback = null;
            previous.onCancel();
        }
        moveCount++;
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    void onDrag(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy)));
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        view.onCameraChanged();
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
    }

    void onDragEnded() {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    void onTap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerBounds(marker, projection).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    // The tapped marker is centred at once here, where the SDK animates the camera
                    // to it.
                    changeCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing),
                            OnCameraMoveStartedListener.REASON_API_ANIMATION, null);
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /** Where a marker's icon lies in the view (a 40 dp square when it has no image). */
    android.graphics.Rect markerBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = markerIcon(marker);
        int w = icon != null ? icon.getWidth() : Math.round(40 * density());
        int h = icon != null ? icon.getHeight() : Math.round(40 * density());
        int left = Math.round(p.x - marker.getAnchorU() * w);
        int top = Math.round(p.y - marker.getAnchorV() * h);
        return new android.graphics.Rect(left, top, left + w, top + h);
    }

    Bitmap markerIcon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(view.getContext());
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    /**
     * The loaded callback is posted after the first layout with a nonzero size, where the SDK
     * waits until the map has finished rendering.
     */
    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        if (callback != null) {
            loadedCallback = null;
            handler.post(callback::onMapLoaded);
        }
    }

    void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    // ---- shapes ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markerHost);
        int at = markers.size();
        while (at > 0 && markers.get(at - 1).getZIndex() > marker.getZIndex()) {
            at--;
        }
        markers.add(at, marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylineHost);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /**
     * The options are ignored and no tiles are fetched or drawn, where the SDK draws the tiles of
     * the options' provider.
     */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
        view.invalidate();
    }

    /** The adapter's window, else its contents in a frame, else a frame with the title and snippet. */
    private boolean showInfoWindowOf(Marker marker) {
        View window = null;
        boolean framed = true;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) {
                framed = false;
            } else {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && (marker.getTitle() != null || marker.getSnippet() != null)) {
            window = view.defaultInfoContents(marker.getTitle(), marker.getSnippet());
        }
        view.showInfoWindow(window, framed);
        return window != null;
    }

    // ---- settings and listeners ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        // The type is only stored, and every type draws the same plain background, unlike the SDK.
        mapType = type;
        view.invalidate();
    }

    /** Takes the style if it is a JSON array of style rules, as the SDK does; false (style kept) otherwise. */
    public boolean setMapStyle(MapStyleOptions options) {
        if (options != null) {
            try {
                new JSONArray(options.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        // A valid style is kept but never applied when drawing, where the SDK restyles the map.
        style = options;
        return true;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only the flag changes; no location dot or my-location button appears, unlike the SDK.
        myLocationEnabled = enabled;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
