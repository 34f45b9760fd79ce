/*
 * Runs as a foreground service that keeps a notification updated with how far away the assigned
 * car is. onCreate and every onStartCommand put the service in the foreground, falling back to a
 * minimal notification and stopping the service if neither can be posted. The first start
 * schedules routeRunnable on a private HandlerThread, and it calls fetchRoute and reposts itself
 * every intervalMs. fetchRoute finds the focus work, fetches its latest state, requests a route
 * from the car to the pickup position and rebuilds the notification from the route's duration and
 * distance. The service stops once there is no focus work in state 2, and onDestroy ends the loop,
 * the thread and the notification.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.GetTMCRoute;
import com.obtetec.gettaxi.asynctask.GetWorkIdState;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.data.DispatchSettings;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.WorkDb;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CarComingService extends Service {

    public TaxiApp app;

    public HandlerThread handlerThread;
    public Handler handler;
    public Runnable routeRunnable;

    /**
     * Polling period in milliseconds, replaced on the first start from the dispatch settings.
     */
    public long intervalMs = 15_000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both branches use the same notification id, so each later call replaces the notification
     * already shown instead of adding another; Android 10 (API 29) and later also get the
     * data-sync foreground service type.
     */
    public final void callStartForeground(Notification n) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                    CarComingStatusHelper.NOTIFICATION_ID,
                    n,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            );
        } else {
            startForeground(CarComingStatusHelper.NOTIFICATION_ID, n);
        }
    }

    /**
     * Returns true as soon as either notification reaches startForeground; false means the service
     * has already asked to stop itself.
     */
    public final boolean startForegroundSafe() {

        try {
            CarComingStatusHelper.ensureChannel(this);

            Notification n = CarComingStatusHelper.buildNotification(
                    this,
                    1,
                    0,
                    null
            );

            callStartForeground(n);
            return true;

        } catch (Exception e) {
            e.getMessage();
        }

        // Fall back to a minimal notification when the full one cannot be built
        try {
            CarComingStatusHelper.ensureChannel(this);

            Notification n = CarComingStatusHelper.buildMinimalNotification(this);

            callStartForeground(n);
            return true;

        } catch (Exception e) {
            e.getMessage();
        }

        stopSelf();
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app = (TaxiApp) getApplication();

        // When the foreground start fails, onCreate returns before the handler thread is created.
        if (!startForegroundSafe()) return;

        handlerThread = new HandlerThread("CarComingServiceThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called on every start, not only in onCreate; a failure returns START_NOT_STICKY so the
        // system does not recreate the service.
        if (!startForegroundSafe()) return START_NOT_STICKY;

        // A loop that is already running is left alone, so repeated starts neither add a second
        // loop nor change intervalMs.
        if (routeRunnable != null) return START_STICKY;

        DispatchSettings ds = app.getDispatchSettings();
        int liveActSec = (ds != null) ? ds.getLiveActUpt() : 0;
        // Example: a live update setting of 10 gives 10 * 1000L = 10,000 ms, while 0, a negative
        // value or missing settings keep 15,000 ms; the long literal keeps the product from
        // overflowing int.
        intervalMs = liveActSec > 0 ? liveActSec * 1000L : 15_000;

        routeRunnable = new Runnable() {
            @Override
            public void run() {
                fetchRoute();
                // Reposts as soon as the fetch has been started, not finished, because fetchRoute
                // hands its work to background tasks and returns.
                handler.postDelayed(this, intervalMs);
            }
        };

        handler.post(routeRunnable);

        return START_STICKY;
    }

    /**
     * Prefers the focus work the app already holds; otherwise it loads every stored work, sets
     * that map as the app's work list and makes the first work in state 2 the focus. HashMap order
     * is unspecified, so when several works are in state 2 any of them may be picked. Returns null
     * when storage is empty or holds no state-2 work.
     */
    public final Work getOrLoadFocusWork() {

        Work fw = app.getFocusWork();
        if (fw != null) return fw;

        WorkDb dbw = new WorkDb(app);
        dbw.open();
        HashMap<String, Work> wl = dbw.getAll();
        dbw.close();

        if (wl.isEmpty()) return null;

        app.setWorkList(wl);

        for (Work w : wl.values()) {
            if (w.getState() == 2) {
                app.setFocusWork(w);
                w.getWorkId();
                return w;
            }
        }

        return null;
    }

    public final void fetchRoute() {

        Work work = getOrLoadFocusWork();
        // Stopping the service here also ends polling, because onDestroy removes routeRunnable
        // from the handler.
        if (work == null || work.getState() != 2) {
            (work != null ? work.getState() : "null").toString();
            stopSelf();
            return;
        }

        LatLng origPos = (work.getDispatchState() != null)
                ? work.getDispatchState().getOrigPosition()
                : null;

        // Without a pickup position this tick is skipped, but the loop keeps running.
        if (origPos == null) return;

        String workId = work.getWorkId();
        // Falls back to "0" when the dispatch state carries no read-only value.
        String readOnly = (work.getDispatchState().getReadOnly() != null)
                ? work.getDispatchState().getReadOnly()
                : "0";

        GetWorkIdState gws = new GetWorkIdState(app, new OnTaskCompleted<Work>() {
            @Override
            public void onTaskCompleted(Work uWork) {

                if (uWork == null) return;
                // Only a refreshed work still in state 2 with a known car location goes on to the
                // route request; otherwise this tick leaves the notification unchanged.
                if (uWork.getState() != 2) return;

                LatLng carPos = (uWork.getCarInfo() != null)
                        ? uWork.getCarInfo().getLocation()
                        : null;

                if (carPos == null) return;

                origPos.toString();
                carPos.toString();

                GetTMCRoute gtr = new GetTMCRoute(app, false, new OnTaskCompleted<DirectionBean>() {
                    @Override
                    public void onTaskCompleted(DirectionBean r) {

                        if (r == null) return;

                        r.getDurationInMin();
                        r.getDistance();

                        try {
                            // Reposting the foreground notification under the same id updates the
                            // time and distance shown; a failure to build it is caught so the
                            // polling loop goes on.
                            callStartForeground(
                                    CarComingStatusHelper.buildNotification(
                                            CarComingService.this,
                                            r.getDurationInMin(),
                                            r.getDistance(),
                                            uWork.getCarInfo()
                                    )
                            );
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });

                // The route is requested from the car position to the pickup position, in that
                // order.
                ExecutorService gtrExecutor = Executors.newSingleThreadExecutor();
                gtr.executeOnExecutor(
                        gtrExecutor,
                        carPos,
                        origPos
                );
                gtrExecutor.shutdown();
            }
        }, null);

        ExecutorService gwsExecutor = Executors.newSingleThreadExecutor();
        gws.executeOnExecutor(
                gwsExecutor,
                workId,
                readOnly
        );
        gwsExecutor.shutdown();
    }

    @Override
    public void onDestroy() {

        // Removing the callback before quitting the thread keeps any queued tick from running.
        if (handler != null && routeRunnable != null) {
            handler.removeCallbacks(routeRunnable);
            routeRunnable = null;
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }

        // Removes the status notification once polling has ended.
        CarComingStatusHelper.cancel(this);

        super.onDestroy();
    }
}
