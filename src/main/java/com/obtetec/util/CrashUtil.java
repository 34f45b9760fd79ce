/*
 * Reports a caught exception: writes it to the log and hands it to Crashlytics, with optional
 * key/value pairs (key, value, key, value ...) that say what the code was working on.
 */
package com.obtetec.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtil {

    private static final String TAG = "CrashUtil";

    public static void logException(Throwable e, Object... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(keyValues[i]).append('=').append(keyValues[i + 1]).append(' ');
        }
        Log.e(TAG, sb.toString(), e);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            crashlytics.setCustomKey(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        crashlytics.recordException(e);
    }
}
