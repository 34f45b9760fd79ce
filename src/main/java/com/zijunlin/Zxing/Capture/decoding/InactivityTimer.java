/*
 * Closes a scanner screen that has been left alone for five minutes. onActivity restarts the
 * count after each scan; shutdown stops it when the screen is destroyed.
 */
package com.zijunlin.Zxing.Capture.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

    public static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    public final Activity activity;
    public final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor();
    public ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        cancel();
        if (!inactivityTimer.isShutdown()) {
            inactivityFuture = inactivityTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    public void shutdown() {
        cancel();
        inactivityTimer.shutdownNow();
    }

    private void cancel() {
        if (inactivityFuture != null) {
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }
}
