/*
 * Stand-in for Firebase Crashlytics (the served SDK needs a google-services configuration and
 * Google's servers): keeps the log lines, custom keys and recorded exceptions it is given for this
 * process and writes them to Logcat; nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> keys = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
