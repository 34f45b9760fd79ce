/*
 * As activity-lifecycle and component callbacks, forces every newly created activity into portrait
 * and remembers it in a static field. The memory-pressure callbacks later use that field to find a
 * context for trimming or clearing Glide's memory caches. Only onActivityCreated and the two
 * memory callbacks do any work.
 */
package com.obtetec.gettaxi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bumptech.glide.Glide;

public class BkgndFrgndHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public final String TAG = getClass().getSimpleName();

    public BkgndFrgndHandler(BkgndFrgndDelegate mDelegate){
        this.mDelegate = mDelegate;
    }

    public BkgndFrgndDelegate mDelegate;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Holds the most recently created activity; no callback here resets it.
        mActivity = activity;
        try {
            // Orientation failures are ignored so they cannot stop activity creation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Returns null until the first activity has been created, which is why both memory callbacks
     * check for null before touching Glide.
     */
    public static Context getCurrentContext(){
        if( mActivity != null ) return mActivity.getApplicationContext();
        else return null;
    }

    public static Activity mActivity;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onTrimMemory(int level) {
        Context context = getCurrentContext();
        if( context != null ) Glide.get(context).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Context context = getCurrentContext();
        if( context != null ) Glide.get(context).clearMemory();
    }
}
