/*
 * Stand-in for Google Play services' fused location client, whose work happens in Play services'
 * own app (not on this host). It answers from Android's LocationManager through the served Tasks
 * API: the newest last-known fix of the enabled providers, one fresh fix, or updates from each
 * enabled provider. Without a location permission the tasks fail with a SecurityException.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes fixes straight from Android's LocationManager instead of fusing them across sources. The
 * last location is the newest fix any enabled provider knows, and updates come from each enabled
 * provider separately, so callbacks may alternate between providers.
 */
public final class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final Context context;
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static SecurityException noPermission() {
        return new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
    }

    /** The enabled providers, GPS first when high accuracy is asked for. */
    private List<String> providers(int priority) {
        List<String> result = new ArrayList<>();
        for (String name : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(name)) {
                result.add(name);
            }
        }
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && result.remove(LocationManager.GPS_PROVIDER)) {
            result.add(0, LocationManager.GPS_PROVIDER);
        }
        return result;
    }

    public Task<Location> getLastLocation() {
        if (!permitted()) {
            return Tasks.forException(noPermission());
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        if (!permitted()) {
            return Tasks.forException(noPermission());
        }
        final TaskCompletionSource<Location> source = token == null ? new TaskCompletionSource<>() : new TaskCompletionSource<>(token);
        List<String> providers = providers(priority);
        if (providers.isEmpty()) {
            source.trySetResult(null);
            return source.getTask();
        }
        CancellationSignal signal = new CancellationSignal();
        if (token != null) {
            token.onCanceledRequested(signal::cancel);
        }
        // Only one provider answers here, the first one chosen, whereas the library fuses what it
        // has.
        manager.getCurrentLocation(providers.get(0), signal, context.getMainExecutor(), source::trySetResult);
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (!permitted()) {
            return Tasks.forException(noPermission());
        }
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        for (String provider : providers(request.getPriority())) {
            // Only the request's priority and interval count here, whereas the library also
            // honours its fastest interval, smallest displacement and number of updates.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper != null ? looper : Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
