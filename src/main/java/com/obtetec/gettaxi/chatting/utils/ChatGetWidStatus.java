/*
 * Polls the server for the state of the app's focused work while a chat screen is open, and tells
 * that screen when the work reaches state 6. startPollingWorkState schedules a self-reposting
 * Runnable on a Handler; each tick runs GetWorkIdState on a shared three-thread pool, and the
 * result returns through getWorkStateHandler to onGetState. The singleton holds the current
 * Activity, and stopPollingWorkState must run before polling can start again.
 */
package com.obtetec.gettaxi.chatting.utils;

import android.app.Activity;
import android.os.Handler;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.GetWorkIdState;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.activity.ChatPhotoActivity;
import com.obtetec.gettaxi.chatting.activity.ChatRoomListActivity;
import com.obtetec.gettaxi.data.Work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatGetWidStatus {

    public Handler mHandler = null;
    public Runnable mRunnable;
    public TaxiApp app = (TaxiApp) TaxiApp.getAppContext();
    public Activity mActivity;

    public static ChatGetWidStatus sInstance;
    public static ExecutorService executorService;

    /**
     * get instance
     *
     * @return
     */
    public static ChatGetWidStatus getInstance() {
        if (sInstance == null) {
            sInstance = new ChatGetWidStatus();
        }
        return sInstance;
    }

    /**
     * Start polling the state of the focused work
     *
     * @param activity
     */
    public void startPollingWorkState(Activity activity) {
        // The activity is replaced even while polling already runs, so results go to whichever
        // screen called last.
        mActivity = activity;

        if (app.getFocusWork() == null) {
            return;
        }

        final String workId = app.getFocusWork().getWorkId();
        // A non-null handler means polling is active, so a second call adds no second loop; the
        // work id is captured once, and later focus changes are not followed until a stop and
        // restart.
        if (mHandler == null && workId != null && workId.length() > 0) {
            // Seconds from the dispatch settings become milliseconds, e.g. 5 gives a 5000 ms
            // period.
            final long delayMillis = app.getDispatchSettings().getRideCepDuration() * 1000;
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one, such as the main thread.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    getWorkState(workId);
                    mHandler.postDelayed(this, delayMillis);
                }
            };

            // The first query fires after 100 ms; each run then reposts itself with the full
            // period.
            mHandler.postDelayed(mRunnable, 100L);
        }
    }

    /**
     * stop
     */
    public void stopPollingWorkState() {
        mActivity = null;
        if (null != mHandler) {
            if (null != mRunnable) {
                mHandler.removeCallbacks(mRunnable);
                // Clearing both fields lets the next startPollingWorkState create a fresh handler
                // and loop.
                mRunnable = null;
                mHandler = null;
            }
        }
    }

    public final void getWorkState(String workId) {
        // Reuse one pool so repeated polling does not leave idle threads behind
        if (executorService == null) {
            // Created once and static, so every instance and every tick share the same three
            // threads.
            executorService = Executors.newFixedThreadPool(3);
        }
        // Passes the work id and 0 to the task; its results arrive on the two handlers below.
        new GetWorkIdState(app, getWorkStateHandler, getWorkDetailHandler).executeOnExecutor(executorService, workId, "0");
    }

    public OnTaskCompleted<Work> getWorkStateHandler = new OnTaskCompleted<Work>() {
        @Override
        public void onTaskCompleted(Work work) {
            if (work != null) {
                onGetState(work);
            }
        }
    };

    public OnTaskCompleted<Work> getWorkDetailHandler = new OnTaskCompleted<Work>() {
        @Override
        public void onTaskCompleted(Work work) {
        }
    };

    public final void onGetState(Work work) {
        if (work != null) {
            // State 6 triggers getOffNotify on whichever of the three chat screens is held; any
            // other activity type or state is ignored.
            if (work.getState() == 6) {
                if (mActivity instanceof ChatActivity) {
                    ((ChatActivity) mActivity).getOffNotify();
                } else if (mActivity instanceof ChatRoomListActivity) {
                    ((ChatRoomListActivity) mActivity).getOffNotify();
                } else if (mActivity instanceof ChatPhotoActivity) {
                    ((ChatPhotoActivity) mActivity).getOffNotify();
                }
            }
        }
    }
}
