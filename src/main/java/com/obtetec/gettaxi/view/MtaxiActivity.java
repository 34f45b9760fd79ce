/*
 * Keeps the user's ongoing ride works in step with the server for every screen that extends this
 * activity, and moves the user to the right screen when a work's state changes. onResume replays
 * cached works, limits the work-list fetch to once every five minutes, and starts one
 * self-rescheduling Handler per work id. Each poll result goes through getWorkStateHandler into
 * onGetState, which sends the focus work to navigation, pay or dialog handlers and removes
 * finished background works. Static fields (pollingPool, executorService, isFromBackground,
 * dismissedPayWorkId) are shared by all instances. Pay screens are de-duplicated through
 * lastOnPayProcessKey, isPaySelectActive and dismissedPayWorkId.
 */
package com.obtetec.gettaxi.view;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ZendeskManager;
import com.obtetec.gettaxi.asynctask.AdClickEvent;
import com.obtetec.gettaxi.asynctask.GetWorkIdDetail;
import com.obtetec.gettaxi.asynctask.GetWorkIdList;
import com.obtetec.gettaxi.asynctask.GetWorkIdState;
import com.obtetec.gettaxi.asynctask.GetWorkPayFare;
import com.obtetec.gettaxi.asynctask.OnCarToDriver;
import com.obtetec.gettaxi.asynctask.TwddGetWorkIdDetail;
import com.obtetec.gettaxi.asynctask.TwddGetWorkIdState;
import com.obtetec.gettaxi.asynctask.TwddGetWorkList;
import com.obtetec.gettaxi.asynctask.WidMqttChatTopicGet;
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery;
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields;
import com.obtetec.gettaxi.bean.PayBasicBean;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.callcar.AutocompleteAddress;
import com.obtetec.gettaxi.callcar.CarComing;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.chatting.api.DoChatAnswer;
import com.obtetec.gettaxi.chatting.api.GetMqttInfo;
import com.obtetec.gettaxi.chatting.item.ChatAnsResult;
import com.obtetec.gettaxi.chatting.item.ChatRxRingItem;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayMpayConfirmV2;
import com.obtetec.gettaxi.pay.PayMpaySelectPaymethod;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Subclasses get polling and navigation from the lifecycle overrides below. An override that skips
 * super loses that wiring: polling starts only in onResume and stops only in onPause.
 */
public abstract class MtaxiActivity extends BaseActivity {

    /**
     * Set to true once changeView or changePage has launched a screen, and reset only in onResume.
     * While true, every later navigation request from poll callbacks is ignored, so a burst of
     * state updates opens at most one new screen.
     */
    public boolean isChangingView = false;
    public AppUpdateManager appUpdateManager;
    public SharedPreferences businessSetting;

    /**
     * Maps a work id to the Handler whose repeating runnable polls that work. Because the map is
     * static, onPause of any instance clears the polls of all instances. A key being present is
     * the only thing that stops startPollingWorkState from starting a second chain for the same
     * id. The capacity of 3 is only an initial size.
     */
    public static HashMap<String, android.os.Handler> pollingPool = new HashMap<>(3);
    /**
     * A fixed pool of three threads that runs only the state polls in getWorkState. Every other
     * task in this class gets its own new single-thread executor instead.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Created in onStart and set to null in onStop, so it is non-null only between those two
     * calls.
     */
    public Handler syncHandler;

    /**
     * Set to true in onStop and to false in onPause. When onResume runs after the activity came
     * back from the stopped state, resumeFromBackground therefore sees true and resyncs. Because
     * the field is static, the most recent onPause or onStop of any instance decides its value.
     */
    public static boolean isFromBackground = false;
    /**
     * Mirrors the "autoOnCarCount" preference. calculateAutoOnCarCount reloads it on every call,
     * and setAutoOnCar reads it.
     */
    public int autoOnCarCount;

    public WidMqttChatTopicGet widMqttChatTopicGet;

    /**
     * Holds a key in the form workId#stateTime for the last pay-state-9 event that was handled or
     * seen while the selection screen was open. For example, work "A1" with stateTime "T5" gives
     * "A1#T5". A later poll carrying the same key is not processed again.
     */
    public String lastOnPayProcessKey = "";
    /**
     * The one work id for which pay screens are suppressed. It is written by onActivityResult,
     * changePageToMPay and markPayWorkDismissed, and cleared to "" only by resumeFromBackground.
     * Because it holds a single id, marking a second work replaces the first.
     */
    public static String dismissedPayWorkId = "";

    public final String TAG = this.toString();

    /**
     * Set to true just before a pay selection or pay page is launched, and reset in onResume after
     * resumeState has run. While true, onPayProcess is not started again and new pay keys are only
     * recorded.
     */
    public boolean isPaySelectActive = false;

    public Context ccc = this;

    /**
     * Turns a connectivity broadcast into a true or false call to onNetWorkConcretionChange. A
     * missing ConnectivityManager, no active network, or a network that is not connected all count
     * as disconnected.
     */
    public BroadcastReceiver netWorkStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    onNetWorkConcretionChange(true);
                    return;
                }
            }
            onNetWorkConcretionChange(false);
        }
    };

    public static void markPayWorkDismissed(String workId) {
        // Overwrites any earlier dismissed id. The next state poll for this work then skips
        // onPayProcess and changePageToMPay.
        dismissedPayWorkId = workId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same "BusSetting" file that other methods open. This instance is
        // used for the auto on-car counters.
        businessSetting = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);

        // Without a successful login, the team picker is opened and finishAffinity finishes this
        // activity and the ones below it in the task. The method still returns normally, so a
        // subclass's onCreate continues after super.
        if (!app.isLoginSuccess()) {
            Intent i = new Intent(this, PickTeam.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            finishAffinity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh main-looper handler is made on each start, because onStop clears and discards
        // the previous one.
        syncHandler = new Handler(Looper.getMainLooper());

        // Subject to the five-minute throttle in syncWorkList, so a quick stop and start does not
        // fetch again.
        syncWorkList(null);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs first so that navigation triggered by the replay in resumeState is not blocked
        // by a flag left over from the launch that paused this screen.
        isChangingView = false;
        resumeState();
        isPaySelectActive = false;
        resumeFromBackground();
        // Starts polls only for work ids that are not already in pollingPool. onPause cleared the
        // pool, so normally every cached work is polled again.
        startPollingAllWorkState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is static and cancels the polls of every work, not only those this instance
        // started.
        stopPollingAllWorkState();
        isFromBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending callbacks are removed before the reference is dropped, so no queued message runs
        // after the activity is stopped.
        syncHandler.removeCallbacksAndMessages(null);
        syncHandler = null;
        isFromBackground = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is what onPayProcess uses for the pay-method selection screen, and
        // startUpdateFlowForResult in setPageIdAction passes 0 too, so both results end up here.
        // Every work still in pay state 9 gets its key recorded and is marked dismissed, so the
        // next poll does not reopen the selection. With several such works, the one iterated last
        // in HashMap order stays dismissed.
        switch (requestCode) {
            case 0: {
                HashMap<String, Work> workMap = app.getWorkList();

                if (workMap != null) {
                    for (Map.Entry<String, Work> workEntry : workMap.entrySet()) {
                        Work work = workEntry.getValue();

                        if (work != null && work.getPayState() != null && work.getPayState().getState() == 9) {
                            lastOnPayProcessKey = work.getWorkId() + "#" + work.getPayState().getStateTime();
                            dismissedPayWorkId = work.getWorkId();
                        }
                    }
                }

                // Saving the focus work's push timestamp makes changePageToMPay see an unchanged
                // timestamp, so the same push does not open the pay page again.
                if (app.getFocusWork() != null && app.getFocusWork().getPayState() != null && app.getFocusWork().getPayState().getPayPushTimeStamp() != null) {
                    getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit().putString("PayPushTimeStamp", app.getFocusWork().getPayState().getPayPushTimeStamp()).apply();
                }
            }
            break;
            case 11: {
                // The designated-driver page asks for the stop "target" of the order's points: the
                // address picker answers under the same code with the address, and the page opens
                // again with it; a pick that gives none leaves the stops as they were, without the
                // empty slot the page added. (Other screens' results under 11 carry no target.)
                if (DispatchActivity.dispatchInfo == null) break;
                if (DispatchActivity.dispatchInfo.getDestination() == null && (resultCode != RESULT_OK || data == null || data.hasExtra("address") && data.getSerializableExtra("address") == null)) {
                    DispatchActivity.dispatchInfo.setDestination(null);
                }
                if (resultCode != RESULT_OK || data == null || !data.hasExtra("target")) break;
                int target = data.getIntExtra("target", 1);
                if (data.hasExtra("address")) {
                    if (data.getSerializableExtra("address") != null) DispatchActivity.dispatchInfo.getPoint().set(target, (Address) data.getSerializableExtra("address"));
                    // opened straight: changePage stays held by the flag that its first opening set
                    Bundle page = new Bundle();
                    page.putString("page", "twdd");
                    Page.PAGE_CALL_DRV.goTo(this, page, 11);
                } else {
                    Intent intent = new Intent(this, AutocompleteAddress.class);
                    intent.putExtra("target", target);
                    intent.putExtra("isDest", true);
                    startActivityForResult(intent, 11);
                }
            }
        }
    }

    /**
     * A static guard, so only one work-list fetch runs across all instances. lastWidListGetTime
     * belongs to each instance and starts at 0, so the first call on a new instance passes the
     * time check.
     */
    public static boolean isWidListGetRunnung;
    public long lastWidListGetTime;

    public void syncWorkList(Work work) {
        // Fetches only when more than 300,000 ms (five minutes) have passed since the last
        // completed fetch and no fetch is running. For example, a last fetch at 1,000,000 ms and a
        // call at 1,200,000 ms differ by 200,000 ms, so the call is skipped. onGetState sets the
        // timestamp to 0 to force a fetch.
        if (System.currentTimeMillis() - lastWidListGetTime > 5 * 60 * 1000 && !isWidListGetRunnung) {
            isWidListGetRunnung = true;
            // The regular list and the Twdd list are fetched at the same time, each on its own new
            // executor. Only this first callback clears the running guard and stamps the time, so
            // the throttle tracks the regular list alone.
            new GetWorkIdList(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean result) {
                    isWidListGetRunnung = false;
                    lastWidListGetTime = System.currentTimeMillis();
                    // When called from onGetState with a work that names a redo work id, the focus
                    // moves to that redo work and the original work is dropped before the view
                    // refreshes.
                    if (work != null && work.getDispatchState().getRedoWid().length() > 0 && !app.isSyncRedoWid) {
                        app.setSyncRedoWid(false);
                        syncWorkRedoAck(work);
                        onWorkListChange();
                    }

                    // Only a true result refreshes the view and starts polls. Ids that are already
                    // being polled are skipped inside startPollingWorkState, so only newly listed
                    // works gain a poll.
                    if (result) {
                        onWorkListChange();
                        startPollingAllWorkState();
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor());
            new TwddGetWorkList(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean result) {
                    // The Twdd result may be null, so it is checked before unboxing.
                    if (result != null && result) {
                        onWorkListChange();
                        startPollingAllWorkState();
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Iterates over a copy because removeWorkByWorkId removes from app.getWorkList(). Changing the
     * live map while iterating it would throw ConcurrentModificationException. The work whose id
     * matches the redo id becomes the focus, and the original work stops polling and is deleted
     * from memory and from WorkDb.
     */
    private void syncWorkRedoAck(Work workFocus) {
        Map<String, Work> workMap = new HashMap<>();
        workMap.putAll(app.getWorkList());

        for (Map.Entry<String, Work> workEntry : workMap.entrySet()) {
            if (workEntry.getValue().getWorkId().equals(workFocus.getDispatchState().getRedoWid())) {
                app.setFocusWork(workEntry.getValue());
                removeWorkByWorkId(workFocus.getWorkId());
            }
        }
    }

    @Override
    public void onWorkListChange() {
        // Each work that is read-only ("1"), or every work when call-more-car is not verified,
        // becomes the focus. Only the first match actually navigates, because changeView then sets
        // isChangingView. Later matches still replace the focus, so it ends on the last match in
        // map order.
        if (app.getWorkList() != null) {
            for (Work work : app.getWorkList().values()) {
                if (work.getDispatchState().getReadOnly().equals("1") || !app.isCallMoreCarVerify) {
                    app.setFocusWork(work);
                    changeView();
                }
            }
        }
    }

    @Override
    public void changeView() {
        changeView(null);
    }

    /**
     * Sends the current focus work to Controller as the serializable extra "work". CLEAR_TOP
     * removes the screens above an existing Controller.
     */
    @Override
    public void changeView(Bundle data) {
        try {
                // A RuntimeException from building or starting the intent is swallowed before
                // isChangingView is set, so a later call can try again.
                if (!isChangingView) {
                    Intent intent = new Intent(this, Controller.class);

                    if (data == null) {
                        data = new Bundle();
                    }

                    data.putSerializable("work", app.getFocusWork());

                    intent.putExtras(data);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    isChangingView = true;
                }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void changePage(Page page, Bundle data, Integer requestCode) {
        if (isChangingView) return;

        // Page.goTo reports whether it navigated. Storing that result means a failed page change
        // does not block later navigation.
        isChangingView = page.goTo(this, data, requestCode);
    }

    /**
     * In normal mode, before a new call the user must retype the phone number already on file. The
     * dialog's input is found by view id 1001. A match stores the verified flag in the "PickTeam"
     * preferences and starts from an empty Work. In call-car mode, or once verified, the check is
     * skipped and "call_more" is passed to the next screen.
     */
    public void callMoreCar() {
        if (!app.isCallMoreCarVerify && !TaxiApp.isCallCar()) {
            JDialog.showEditPhoneDialog(this, app.getString(R.string.note), app.getString(R.string.call_more_car_msg), -1,
                    app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String phone = ((EditText) ((Dialog) dialogInterface).findViewById(1001)).getText().toString();
                            if (phone.equals(app.getPhone())) {
                                SharedPreferences sp = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                                sp.edit().putBoolean("isCallMoreCarVerify", true).apply();
                                app.isCallMoreCarVerify = true;
                                app.setFocusWork(new Work());
                                changeView();
                            } else {
                                JDialog.showDialog(MtaxiActivity.this, null, app.getString(R.string.call_more_car_verify_fail_msg), -1,
                                        app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                            }
                        }
                    });
        } else {
            SharedPreferences sp = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
            sp.edit().putBoolean("isCallMoreCarVerify", true).apply();
            app.isCallMoreCarVerify = true;
            app.setFocusWork(new Work());
            Bundle bundle = new Bundle();
            bundle.putBoolean("call_more", true);
            changeView(bundle);
        }
    }

    /**
     * A null read-only flag is sent as "0" so the state request always has a value.
     */
    public void startPollingAllWorkState() {
        if (app.getWorkList() != null && app.getWorkList().entrySet() != null) {
            for (Map.Entry<String, Work> workEntry : app.getWorkList().entrySet()) {
                startPollingWorkState(workEntry.getValue().getWorkId(), workEntry.getValue().getDispatchState().getReadOnly() != null ? workEntry.getValue().getDispatchState().getReadOnly() : "0");
            }
        }
    }

    /**
     * Cancels every queued poll on every stored handler before clearing the map. Without the
     * cancel, the runnables would keep rescheduling themselves even though their ids were gone
     * from the pool.
     */
    public static void stopPollingAllWorkState() {
        for (Map.Entry<String, Handler> entries : pollingPool.entrySet()) {
            entries.getValue().removeCallbacksAndMessages(null);
        }
        pollingPool.clear();
    }

    /**
     * At most one chain per work id exists. With no focus work, nothing starts because the delay
     * depends on the focus work.
     */
    public void startPollingWorkState(final String workId, final String readOnly) {
        if (pollingPool.containsKey(workId)) {
            return;
        }
        if (app.getFocusWork() == null) {
            return;
        }

        // new Handler() binds to the calling thread's looper, so the polls run on the thread that
        // started them, which is the main thread when called from lifecycle methods.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the focus work disappears, the chain ends without rescheduling. The id stays
                // in pollingPool until a stop call removes it, so startPollingWorkState will not
                // restart it before then.
                if (app.getFocusWork() == null) {
                    return;
                }
                getWorkState(workId, readOnly);
                // once on car (state >= 5) with a single work, poll at the on-car interval
                int delay = (app.getFocusWork().getState() >= 5 && app.getWorkList().size() == 1) ? app.getDispatchSettings().getRideCepDurationOnCar() : app.getDispatchSettings().getRideCepDuration();
                // The settings give the interval in seconds, so multiplying by 1000 gives ms. For
                // example, a duration of 10 gives a 10,000 ms wait. The interval depends on the
                // focus work's state, not on the state of the work being polled.
                handler.postDelayed(this, delay * 1000);
            }
        });
        // The map entry is added after the first post. Because both happen on the same thread
        // before the runnable can run, the entry exists before the first poll.
        pollingPool.put(workId, handler);
    }

    public static void stopPollingWorkState(String workId) {
        // Removing an id that is not in the pool does nothing.
        Handler handler = pollingPool.remove(workId);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void removeWorkByWorkId(String workId) {
        // Polling stops first so that no in-flight chain reschedules a poll for a work that no
        // longer exists in memory or in WorkDb.
        stopPollingWorkState(workId);
        app.getWorkList().remove(workId);

        WorkDb workDb = new WorkDb(this);
        workDb.open();
        workDb.deleteByWorkId(workId);
        workDb.close();
    }

    @Override
    public void getWorkState(String workId, String readOnly) {

        // Only a cached work flagged as Twdd uses the Twdd request. An id missing from the list
        // falls through to the regular request, which also carries the read-only flag. Both run on
        // the shared three-thread pool and report to the same state handler.
        Work work = app.getWorkList().get(workId);
        if (work != null && work.getDispatchState().isTwdd()) {
            new TwddGetWorkIdState(app, getWorkStateHandler, getTwddWorkDetailHandler).executeOnExecutor(executorService, workId);
        } else {
            new GetWorkIdState(app, getWorkStateHandler, getWorkDetailHandler).executeOnExecutor(executorService, workId, readOnly);
        }
    }

    /**
     * Every poll result and every replay from resumeState goes through here. Only the first ring
     * item of a work is passed to ChatManager on each pass.
     */
    public OnTaskCompleted<Work> getWorkStateHandler = new OnTaskCompleted<Work>() {
        @Override
        public void onTaskCompleted(Work work) {
            if (work != null) {
                onGetState(work);
                ArrayList<ChatRxRingItem> mRingList = work.getRingList();

                if(mRingList != null && mRingList.size() > 0){

                    ChatRxRingItem item = mRingList.get(0);

                    ChatManager.getInstance().parseRingMessage(item);
                }
            }

        }
    };

    /**
     * The Twdd and regular detail handlers act the same way: they update from the fetched detail,
     * then make sure chat topics are set up for the focus work.
     */
    public OnTaskCompleted<Work> getTwddWorkDetailHandler = new OnTaskCompleted<Work>() {
        @Override
        public void onTaskCompleted(Work work) {
            if (work != null) {
                onDetailUpdate(work);
                getMqttInfo();
            }

        }
    };

    public OnTaskCompleted<Work> getWorkDetailHandler = new OnTaskCompleted<Work>() {
        @Override
        public void onTaskCompleted(Work work) {
            if (work != null) {
                onDetailUpdate(work);
                getMqttInfo();
            }
        }
    };

    /**
     * Handles only detail for the focus work that has a pending pre-fare update, then decides
     * whether to navigate based on the focus work's state.
     */
    public void onDetailUpdate(Work work) {
        if (work != null) {
            if (app.getFocusWork() != null && work.getWorkId().equals(app.getFocusWork().getWorkId())) {
                if (work.isPrefareUpdate()) {

                    StringBuilder msg = new StringBuilder();

                    // Equal old and new fares use the template without a discount, replacing only
                    // @fare. Otherwise both @oldfare and @fare are filled in.
                    if (work.getDispatchState().getPreFare().getOldFare() == work.getDispatchState().getPreFare().getFare()) {
                        msg.append(app.getString(R.string.car_coming_pre_fare_alert_price_no_discount)
                                .replace("@fare", String.valueOf(work.getDispatchState().getPreFare().getFare())));
                    } else {
                        msg.append(app.getString(R.string.car_coming_pre_fare_alert_price)
                                .replace("@oldfare", String.valueOf(work.getDispatchState().getPreFare().getOldFare()))
                                .replace("@fare", String.valueOf(work.getDispatchState().getPreFare().getFare())));
                    }

                    msg.append('\n').append('\n');

                    ArrayList<Address> points = work.getDispatchState().getPoint();

                    // Labels use each point's index in the whole list, and hidden points still
                    // take their index. So a hidden last point leaves no point with the end label.
                    for (int i = 0; i<points.size(); i++) {
                        if (points.get(i).isVisible()) {
                            if (i == 0) {
                                msg.append("起: ");
                            } else if (i == (points.size()-1)){
                                msg.append("迄: ");
                            } else {
                                msg.append("中: ");
                            }

                            msg.append(points.get(i).getDisplay()).append("\n");
                        }
                    }

                    SpannableString msgSb = new SpannableString(msg);

                    // The strikethrough runs from index 6 up to, but not including, the old fare's
                    // length plus 7. For an old fare of 250 that is 6 to 10. It is applied only
                    // when the fares differ, which is the same test that chose the template.
                    if (work.getDispatchState().getPreFare().getOldFare() != work.getDispatchState().getPreFare().getFare()) {
                        msgSb.setSpan(new StrikethroughSpan(), 6,
                                String.valueOf(work.getDispatchState().getPreFare().getOldFare()).length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    Dialog dialog = JDialog.showSpannableStringDialog(this, app.getString(R.string.on_car_pre_fare_title), msgSb, -1,
                            app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                    // The message view is found only after the dialog has been shown, so that the
                    // left, vertically centered alignment applies to the multi-line route text.
                    TextView msgView = dialog.findViewById(R.id.msg);

                    msgView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }

            if (app.getFocusWork() != null) {
                // When processState is already in the same group as state (2 to 4, or 5), nothing
                // is launched. Otherwise a work with a non-empty detail opens Controller, and
                // state 5 with processState 5 goes to the pay page.
                switch (app.getFocusWork().getState()) {
                    case 2:
                    case 3:
                    case 4:
                        switch (app.getFocusWork().getProcessState()) {
                            case 2:
                            case 3:
                            case 4:
                                break;
                            default:
                                if (app.getFocusWork().getDetail().length() > 0) {
                                    changeView();
                                }
                        }
                        break;
                    case 5:
                        if (app.getFocusWork().getProcessState() == 5) {
                            changePageToMPay();
                        } else if (app.getFocusWork().getDetail().length() > 0) {
                            changeView();
                        }
                }
            }
        }
    }

    @Override
    public void onPayProcess(Work workTask) {
        // A Twdd work has its detail fetched once per Work object, guarded by a flag on its
        // dispatch state. Its result is not used, and no pay selection is opened for Twdd works
        // here.
        if (workTask.getDispatchState().isTwdd()) {
            if (workTask.getDispatchState().isTwddDetailFetched()) {
                return;
            } else {
                workTask.getDispatchState().setTwddDetailFetched(true);
                new TwddGetWorkIdDetail(app, new OnTaskCompleted<Work>() {
                    @Override
                    public void onTaskCompleted(Work result) {
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(),
                        workTask.getWorkId());
                return;
            }
        }

        // Records the state time being processed on the work before the detail, fare and
        // selection-screen steps run one after another.
        workTask.setProcessPayState(workTask.getPayState().getStateTime());

        String workId = workTask.getWorkId();

        new GetWorkIdDetail(app, new OnTaskCompleted<Work>() {
            @Override
            public void onTaskCompleted(Work detailWork) {
                    if (detailWork != null) {

                        new GetWorkPayFare(app, new OnTaskCompleted<HashMap<String, String>>() {

                            @Override
                            public void onTaskCompleted(HashMap<String, String> paymap) {
                                PayDB payDB = new PayDB(MtaxiActivity.this);
                                payDB.open();
                                PayBasicBean thirdPaySelected = null;
                                try {
                                    // A failed lookup of the selected third-party payment is
                                    // logged and treated as no selection, so the flow continues.
                                    thirdPaySelected = payDB.getThirdPayByPayId(workTask.getPayState().getPaymethodV2());
                                } catch (Exception e) {
                                    CrashUtil.logException(e);
                                }
                                payDB.close();

                                String mvpn = workTask.getCarInfo().getCarNo5();
                                String qrId = workTask.getWorkId();
                                String sid = mvpn;

                                // The session id is the car number, or the work id when the car
                                // number is null or empty.
                                if ((sid == null) || sid.isEmpty()) {
                                    sid = qrId;
                                }

                                app.mTmpMpayBean = new TmpMpayBean();
                                app.mTmpMpayBean.setSid(sid);
                                app.mTmpMpayBean.setEncode("3");
                                app.mTmpMpayBean.setQrId(qrId);
                                app.mTmpMpayBean.setOldFare("");
                                app.mTmpMpayBean.setTip("");
                                app.mTmpMpayBean.setDphwid(workId);
                                app.mTmpMpayBean.setMvpn(mvpn);

                                // A fare returned by GetWorkPayFare sets the amount first. An
                                // amount in PayStart overrides it if present. The pre-fare mark is
                                // set only when the fetched fare is non-empty and the dynamic flag
                                // passes isLockDiscountPay.
                                if (paymap != null && paymap.get("amt") != null && !paymap.get("amt").isEmpty()) {
                                    app.mTmpMpayBean.setAmt(paymap.get("amt"));
                                    if (isLockDiscountPay(workTask.getDispatchState().getDynamicFlag())) {
                                        app.mTmpMpayBean.setPreFare(true);
                                    }
                                }

                                if (workTask.getPayState().getPayStart() != null) {
                                    if(workTask.getPayState().getPayStart().getEcid() != null)
                                        app.mTmpMpayBean.setEcid(workTask.getPayState().getPayStart().getEcid());

                                    if(workTask.getPayState().getPayStart().getAmt() != null)
                                        app.mTmpMpayBean.setAmt(workTask.getPayState().getPayStart().getAmt());
                                }

                                if (thirdPaySelected != null) {
                                    getSharedPreferences("BankSetting", Context.MODE_PRIVATE).edit().putString("id", thirdPaySelected.getId()).apply();
                                }

                                // commit writes synchronously, so the pay UI mode is stored before
                                // the selection activity below is started.
                                getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit().putInt("MPayUi", workTask.getPayState().getPaymethod()).commit();

                                // Opens the selection at most once. It is skipped while a
                                // selection or another navigation is pending, or for the work
                                // marked dismissed. Request code 0 routes the result to
                                // onActivityResult.
                                if (!isPaySelectActive && !isChangingView && !workId.equals(dismissedPayWorkId)) {
                                    isPaySelectActive = true;
                                    isChangingView = true;
                                    startActivityForResult(new Intent(MtaxiActivity.this, PayMpaySelectPaymethod.class), 0);
                                }

                            }
                        }).executeOnExecutor(Executors.newSingleThreadExecutor(), workId);
                    }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(),
                workTask.getWorkId(), null, workTask.getDispatchState().getReadOnly() != null ? workTask.getDispatchState().getReadOnly() : "0");
    }

    @Override
    public void onGetState(Work work) {
        // In call-car mode with on-car expiry enabled, a work that reaches state 5, 6 or -1 is
        // dropped at once instead of going through the normal transitions.
        if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null && app.getDispatchSettings().getCallCarInfo().isOnCarExpire() && (work.getState() == 5 || work.getState() == 6 || work.getState() == -1)) {
            app.getWorkList().remove(work.getWorkId());
            stopPollingWorkState(work.getWorkId());
            onWorkListChange();

            // Only when the dropped work was the focus, or no focus exists, is a replacement focus
            // picked from the remaining works before navigating.
            if (app.getFocusWork() == null || work.getWorkId().equals(app.getFocusWork().getWorkId())) {
                for (Work workTmp : app.getWorkList().values()) {
                    if (work.getWorkId().equals(workTmp.getWorkId()) && work.getDispatchState().getReadOnly().equals("1")
                            || !app.isCallMoreCarVerify) {
                        app.setFocusWork(workTmp);
                    }

                }

                changeView();
            }
        } else {
            // Pay state 9 is ignored while the current screen is itself in the pay package, which
            // avoids stacking pay screens.
            if (work.getPayState().getState() == 9 && !getClass().getName().contains("com.obtetec.gettaxi.pay")) {

                if (!work.getWorkId().equals(dismissedPayWorkId)) {
                    // For example, work "W1" with stateTime "T" gives the key "W1#T". A second
                    // poll with the same key is skipped. If the selection screen is already open,
                    // the key is still recorded so the event is not handled again once the screen
                    // closes.
                    String payProcessKey = work.getWorkId() + "#" + work.getPayState().getStateTime();
                    if (!isPaySelectActive && !payProcessKey.equals(lastOnPayProcessKey)) {
                        lastOnPayProcessKey = payProcessKey;
                        onPayProcess(work);
                    } else {
                        if (isPaySelectActive) {
                            lastOnPayProcessKey = payProcessKey;
                        }
                    }
                }
            }

            try {
                // A redo work id makes the list fetch happen now by clearing the throttle
                // timestamp, so the redo work can become the focus.
                if (work.getDispatchState().getRedoWid().length() > 0 && !app.isSyncRedoWid) {
                    lastWidListGetTime = 0L;
                    syncWorkList(work);
                }

                if(work.getDispatchState().getOnCarAskTime().length() > 0
                        //只有接車視為賓客上車
                        && (work.getState() == 2 || work.getState() == 3)){
                    calculateAutoOnCarCount();
                }

                // With no focus work, Controller is opened to choose a screen, and the rest is
                // skipped.
                if (app.getFocusWork() == null) {
                    changeView();
                    return;
                }

                if (work.getWorkId().equals(app.getFocusWork().getWorkId())) {
                    // The focus is replaced only when the polled state differs, so field changes
                    // that arrive without a state change do not replace the focus object.
                    if (work.getState() != app.getFocusWork().getState()) {
                        app.setFocusWork(work);
                    }

                    onFocusWorkGetState();
                } else {
                    onBackgroundWorkGetState(work);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onFocusWorkGetState() {
        if (app.getFocusWork() != null && app.getFocusWork().getDispatchState() != null) {
            // Navigation happens only when processState does not already match the new state
            // group, so repeated polls of an unchanged state do not relaunch screens.
            switch (app.getFocusWork().getState()) {
                case 0:
                    switch (app.getFocusWork().getProcessState()) {
                        case 0:
                            break;
                        default:
                            changeView();
                    }
                    break;
                case 1:
                    onFocusWorkSearchFail();
                    break;
                case 2:
                case 3:
                case 4:
                    // For the waiting and on-car states, chat topics are made sure of before the
                    // screen changes.
                    getMqttInfo();
                    switch (app.getFocusWork().getProcessState()) {
                        case 2:
                        case 3:
                        case 4:
                            break;
                        default:
                            if (!app.getFocusWork().getWorkId().isEmpty()) {
                                changeView();
                            }

                            break;
                    }

                    break;
                case 5:
                    getMqttInfo();
                    switch (app.getFocusWork().getProcessState()) {
                        case 5:
                            changePageToMPay();

                            break;
                        default:
                            // A Twdd work navigates even with an empty detail, while other works
                            // wait for their detail to arrive.
                            if (app.getFocusWork().getDetail().length() > 0 || app.getFocusWork().getDispatchState().isTwdd()) {
                                changeView();
                            }
                    }
                    break;
                case 7:
                    onFocusWorkCarAbort();
                    break;
                case 9:
                    onFocusWorkAbort();
                    break;
                // The position of the default label among the cases does not change matching.
                // States with no case, such as 8, do nothing.
                default:
                    break;
                case 100:
                    // A cancelled work that names a redo work is left in place, so syncWorkRedoAck
                    // can move the focus to the redo work instead of showing a cancel.
                    if (app.getFocusWork().getDispatchState().getRedoWid().length() == 0) {
                        onFocusWorkCancel();
                    }
                    break;
                case 6:
                case -1:
                    switch (app.getFocusWork().getProcessState()) {
                        case 6:
                        case -1:
                            break;
                        default:
                            // The cached coupon list is cleared when a ride ends, before the next
                            // screen is opened.
                            if (app.getCouponList() != null) {
                                app.setCouponList(null);
                            }
                            changeView();
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackgroundWorkGetState(final Work backGroundWork) {
        // Only a failed search (state 1) affects a background work. In call-car mode, polling
        // stops now and the work is removed 60,000 ms later on a new main-looper handler. That
        // handler is not syncHandler, so onStop does not cancel it.
        switch (backGroundWork.getState()) {
            case 1:
                if (TaxiApp.isCallCar()) {
                    stopPollingWorkState(backGroundWork.getWorkId());
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        removeWorkByWorkId(backGroundWork.getWorkId());
                        onWorkListChange();
                    }, 1 * 60 * 1000);
                } else {
                    removeWorkByWorkId(backGroundWork.getWorkId());
                }
                break;
        }
    }

    @Override
    public void onFocusWorkSearchFail() {
        // The dialog is skipped on a destroyed activity, but the work is still removed and the
        // focus reset.
        if (!isDestroy()) {
            JDialog.showDialog(this, null, "叫車失敗", -1);
        }
        removeWorkByWorkId(app.getFocusWork().getWorkId());

        app.setFocusWork(new Work());
        changeView();
    }

    @Override
    public void onFocusWorkAbort() {
        // The dialog's button calls changeView later. By then the focus has already been reset to
        // an empty Work below.
        JDialog.showDialog(this, null, "叫車失敗", -1,
                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        changeView();
                        dialogInterface.dismiss();
                    }
                });

        String workId = app.getFocusWork().getWorkId();

        HistoryDb db = new HistoryDb(this);
        db.open();
        // The abort is recorded with the work's state at that moment, before removal clears the
        // work.
        db.setAbort(workId, app.getFocusWork().getState());
        db.close();
        removeWorkByWorkId(workId);

        app.setFocusWork(new Work());
    }

    @Override
    public void onFocusWorkCancel() {
        JDialog.showDialog(this, null, "取消叫車", -1,
                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        changeView();
                        dialogInterface.dismiss();
                    }
                });

        // The work id is captured before the focus is replaced, so the cancel record below still
        // refers to the cancelled work.
        String workId = app.getFocusWork().getWorkId();
        removeWorkByWorkId(workId);
        app.setFocusWork(new Work());
        HistoryDb db = new HistoryDb(this);
        db.open();
        db.setCancel(workId);
        db.close();
    }

    public void resumePayState() {
        SharedPreferences sp = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        // "transProcess" names a second key that holds the saved pay JSON. Both keys are removed
        // before the check, so a saved pay state is resumed at most once.
        String transProcess = sp.getString("transProcess", "");
        String jsonStr = sp.getString(transProcess, "");

        sp.edit().remove("transProcess").remove(transProcess).apply();

        // Only a non-empty saved state reopens the pay confirmation, which is told that it is
        // resuming.
        if(!"".equals(jsonStr)){
            Intent i= new Intent(this, PayMpayConfirmV2.class);
            Bundle bundle = new Bundle();
            bundle.putString("instance", jsonStr);
            bundle.putBoolean("isResumePayState", true);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    public void resumeState() {
        try {
            // Each cached work is handled as if it had just been polled, so navigation is based on
            // cached state before the network answers. If the list is null, the resulting
            // exception is logged.
            for (HashMap.Entry<String, Work> workEntry : new ArrayList<>(app.getWorkList().entrySet())) {
                getWorkStateHandler.onTaskCompleted(workEntry.getValue());
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
    }

    public void resumeFromBackground() {
        if (isFromBackground) {
            // Coming back from the background allows pay screens again for any work dismissed
            // earlier.
            dismissedPayWorkId = "";
            syncWorkList(null);
            resumePayState();

            // On return, connectivity is checked directly and the banner is shown if there is no
            // network or it is not connected.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (!activeNetwork.isConnected()) {
                        onNetWorkConcretionChange(false);
                    }
                } else {
                    onNetWorkConcretionChange(false);
                }
            }

            if (app.getWorkList() == null && app.getFocusWork() == null) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                if (am != null) {
                    List<ActivityManager.AppTask> amTasks = am.getAppTasks();
                    if (amTasks != null && !amTasks.isEmpty()) {
                        String topActivityName = amTasks.get(0).getTaskInfo().topActivity.getClassName();
                        if (topActivityName.equals(CarComing.class.getName()) || topActivityName.equals(OnCar.class.getName())) {
                            changeView();
                        }
                    }
                }
            }
        }
    }

    public void registerLocationListener(LocationListener locationListener) {
        // Nothing happens without location permission. The best enabled provider that supplies a
        // bearing is asked for updates at least 3,000 ms apart, with no minimum distance. If there
        // is no provider, a toast is shown.
        if (checkLocationPermission()) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (locationManager != null) {
                Criteria criteria = new Criteria();
                criteria.setBearingRequired(true);
                String provider = locationManager.getBestProvider(criteria, true);

                if (provider != null) {
                    locationManager.requestLocationUpdates(provider, 3000, 0, locationListener);
                } else {
                    Toast.makeText(this, app.getString(R.string.gps_provider_fail), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void unregisterLocationListener(LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locationManager != null) {
            // Removes the given listener from whichever provider registerLocationListener chose.
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onNetWorkConcretionChange(boolean isConnected) {
        if (!isConnected) {
            if (findViewById(R.id.btn_network_error) != null) return;
            ViewGroup content = findViewById(android.R.id.content);
            // The banner's text is the message, a space, and a help word shown in the link color.
            // EXCLUSIVE_INCLUSIVE makes text appended after the help word take the same color.
            TextView netWorkErrorAlert = (TextView) LayoutInflater.from(this).inflate(R.layout.item_network_error_alert, null);
            SpannableStringBuilder sb = new SpannableStringBuilder(app.getString(R.string.net_work_is_not_connected_msg)).append(" ");
            int startHelp = sb.length();
            sb.append(app.getString(R.string.help));
            sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link)), startHelp, sb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            netWorkErrorAlert.setText(sb);
            // Tapping the banner opens a help dialog whose second button leads to the wireless
            // settings.
            netWorkErrorAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JDialog.showDialog(MtaxiActivity.this, null, app.getString(R.string.login_first_no_binding_prompt_help), -1,
                            app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }, app.getString(R.string.to_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                }
            });
            // The banner spans the full width at its natural height and is added on top of the
            // content layout.
            netWorkErrorAlert.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            content.addView(netWorkErrorAlert);
        } else {
            // Reconnecting after a background period retries the work-list sync, which is still
            // subject to the five-minute throttle.
            if (isFromBackground) {
                syncWorkList(null);
            }
            ViewGroup content = findViewById(android.R.id.content);
            // The banner is found by R.id.btn_network_error. If it is missing, nothing is removed.
            TextView netWorkErrorAlert = findViewById(R.id.btn_network_error);

            if (content != null && netWorkErrorAlert != null) {
                content.removeView(netWorkErrorAlert);
            }
        }
    }


    public final void changePageToMPay() {
        // Nothing happens on a pay-package screen, so the pay page is never stacked on itself.
        if (getClass().getName().contains("com.obtetec.gettaxi.pay")) {
            return;
        }
        Work focusWork = app.getFocusWork();
        PayState payState = focusWork.getPayState();
        CarInfo carInfo = focusWork.getCarInfo();
        // The pay page needs per-work pay enabled on the car, a pay page of "mpay", and a push
        // timestamp, amount and car number that are not empty strings.
        if (carInfo.isWidPay() && payState.getPage() != null && "mpay".equals(payState.getPage()) &&
                !"".equals(payState.getPayPushTimeStamp()) && !"".equals(payState.getAmt()) && !"".equals(carInfo.getCarNo5())) {
            SharedPreferences businessSet = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
            String pushTime = businessSet.getString("PayPushTimeStamp", "");

            // A push opens the page only once. The stored timestamp must differ from this push's
            // timestamp and the work must not be dismissed. The new timestamp is saved before
            // navigating, so the next poll with the same push is skipped.
            if (!isChangingView && !pushTime.equals(payState.getPayPushTimeStamp()) && !focusWork.getWorkId().equals(dismissedPayWorkId)) {
                businessSet.edit().putString("PayPushTimeStamp", payState.getPayPushTimeStamp()).apply();
                Bundle bundle = new Bundle();
                bundle.putString("mvpn", carInfo.getCarNo5());
                bundle.putString("encode", payState.getEncode());
                bundle.putString("qrid", carInfo.getMid());
                bundle.putString("amt", payState.getAmt());
                bundle.putString("dphwid", focusWork.getWorkId());
                bundle.putSerializable("dynamicParamMap", payState.getDynamicParamMap());

                changePage(Page.PAGE_MPAY, bundle, null);
                // After this, the work is marked dismissed and pay is marked active, which blocks
                // onPayProcess for it until resumeFromBackground clears the mark.
                isPaySelectActive = true;
                dismissedPayWorkId = focusWork.getWorkId();
            }
        }
    }

    // type 2: page is an internal page tag; types 3 and 4: page is a link opened in Chrome or in the web view
    public void setPageIdAction(BaseActivity mActivity, int type, String page, String title) {
        switch (type) {
            // Type 2 pages that open work-bound features need a focus work with a non-empty id.
            // Without one, the travel detail page opens and the method returns before the
            // analytics log.
            case 2:
                // internal page tag
                if (!"".equals(page)) {
                    switch (page) {
                        case "my":
                            UiHelper.toMy(app, mActivity);
                            break;
                        case "wid_call_cs":
                            if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null && app.getFocusWork().getWorkId().length() > 0) {
                                app.setPage("wid_call_cs");
                            } else {
                                changePage(Page.PAGE_TRAVEL_DETAIL, null, null);
                                return;
                            }
                            break;
                        case "wid_call_driver":
                            if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null && app.getFocusWork().getWorkId().length() > 0) {
                                app.setPage("wid_call_driver");
                            } else {
                                changePage(Page.PAGE_TRAVEL_DETAIL, null, null);
                                return;
                            }
                            break;
                        case "twdd":
                            Bundle data = new Bundle();
                            data.putString("page", "twdd");
                            // The Twdd page is opened with request code 11, so its result comes
                            // back to onActivityResult, which picks the stop it asks for.
                            changePage(Page.PAGE_CALL_DRV, data, 11);
                            break;
                        case "mpay":
                            UiHelper.toMPay(app, mActivity, null);
                            break;
                        case "voucherCharge":
                            UiHelper.toPrePaySigning(app, mActivity);
                            break;
                        case "setemail":
                            UiHelper.toSetEmail(app, mActivity);
                            break;
                        case "setcredit":
                            UiHelper.toSetCredit(app, mActivity);
                            break;
                        case "blacklist_drv":
                            changePage(Page.PAGE_BLACKLIST_DRV, null, null);
                            break;
                        case "wid_chatroom":
                            if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null && app.getFocusWork().getWorkId().length() > 0) {
                                app.setPage("wid_chatroom");
                            } else {
                                changePage(Page.PAGE_TRAVEL_DETAIL, null, null);
                                return;
                            }
                            break;
                        case "favoriteaddress":
                            changePage(Page.PAGE_FAVORITE_ADDRESS, null, null);
                            break;
                        case "csr_entry":
                            changePage(Page.PAGE_HELP, null, null);
                            break;
                        case "refer_reward": {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "refer_reward");
                            UiHelper.toMenuShareCoupon(app, mActivity, bundle);
                        }
                        break;
                        case "pushRecord":
                            changePage(Page.PAGE_PUSH_RECORD, null, null);
                            break;
                        case "bookingairportpickup": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "AirportPickUp");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;
                        case "bookingairportseeoff": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "AirportSeeOff");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;
                        case "taxi_order_detail":
                            changePage(Page.PAGE_TRAVEL_DETAIL, null, null);
                            break;
                        case "bookingdelivery": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "Delivery");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;
                        case "bookingstatelist": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "General");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;
                        case "bookingtour": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "Tour");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;
                        case "traveltour": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "TourList");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;
                        case "bookinggeneral": {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "General");
                            changePage(Page.PAGE_BOOKING, bundle, null);
                        }
                        break;

                        case "webcallcar":
                            changePage(Page.PAGE_WEB_CALL_CAR, null, null);
                            break;

                        case "callcase":
                            changePage(Page.PAGE_CALL_CASE, null, null);
                            break;

                        case "168rent": {
                            Bundle bundle = new Bundle();
                            bundle.putString("page", "168rent");
                            changePage(Page.PAGE_168_RENT, bundle, null);
                        }
                        break;
                        case "chkcoupon":
                            UiHelper.toMenuEnterCoupon(app, mActivity, 1, "");
                            break;
                        case "opencoupon":
                            UiHelper.toMenuEnterCoupon(app, mActivity, 0, "");
                            break;
                        case "mpayvoucher":
                            changePage(Page.PAGE_MPAYVOUCHER, null, null);
                            break;
                        case "chatroom":
                            changePage(Page.PAGE_CHATROOM, null, null);
                            break;
                        case "csphone":
                            if ("173".equals(app.getString(R.string.appTypeNew)) || "123".equals(app.getString(R.string.appTypeNew))) {
                                break;
                            }
                            if (checkPhonePermission()) {
                                // The customer service number is dialed with the extra argument
                                // "9" once phone permission is granted. Otherwise permission is
                                // requested and nothing is dialed in this call.
                                UiHelper.doDialAction(mActivity, app.getDispatchSettings().getCsPhone(), "9");
                            } else {
                                requestPhonePermission();
                            }
                            break;
                        case "discount_record":// 使用記錄
                            changePage(Page.PAGE_DISCOUNTRECORD, null, null);
                            break;
                        case "discount_usable":
                            changePage(Page.PAGE_DISCOUNTUSABLEPOINT, null, null);
                            break;
                        case "discount_add":
                            changePage(Page.PAGE_DISCOUNTADD, null, null);
                            break;
                        case "mpoint_record":
                            changePage(Page.PAGE_MPOINTRECORD, null, null);
                            break;
                        case "mpoint_add":
                            changePage(Page.PAGE_MPOINT_ADD, null, null);
                            break;
                        case"referpage":
                            UiHelper.toMenuShareCoupon(app,mActivity,null);
                            break;
                        default:
                            // unknown page tag: offer an immediate app update when one is available
                            appUpdateManager = AppUpdateManagerFactory.create(mActivity);
                            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.menu_main_update_msg), -1,
                                            app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, app.getString(R.string.map_main_update_now), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        appUpdateManager.startUpdateFlowForResult(
                                                                appUpdateInfo,
                                                                AppUpdateType.IMMEDIATE,
                                                                mActivity,
                                                                0);
                                                    } catch (IntentSender.SendIntentException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            });
                            break;
                        case "help_cs":
                        case "help_find_lost":
                        case "help_chatroom": {
                            Bundle bundle = new Bundle();
                            bundle.putString("page", page);
                            changePage(Page.PAGE_HELP_PAGE_ID, bundle, null);
                        }
                        break;
                        case "zendesk":
                            // Messaging opens first. Then the user's ticket is looked up, and its
                            // fields are updated only for a positive ticket id.
                            if (app.getDispatchSettings() != null && app.getDispatchSettings().isZendeskEnable()) {
                                ZendeskManager.Companion.showMessaging(mActivity, app, null, null);
                                new ZendeskGetTicketIdByQuery(app, new OnTaskCompleted<Integer>() {
                                    @Override
                                    public void onTaskCompleted(Integer result) {
                                        if (result != null && result > 0) {
                                            ZendeskUpdateFields updateFields = new ZendeskUpdateFields(app);
                                            updateFields.executeOnExecutor(Executors.newSingleThreadExecutor(),
                                                    updateFields.new Request("", result));
                                        }
                                    }
                                }).executeOnExecutor(Executors.newSingleThreadExecutor());
                            }
                            break;
                    }

                    // Logs the analytics event for every type 2 tag, including unknown ones, but
                    // not for the work-bound tags that returned early.
                    UiHelper.FirebaseLog(app, "login_ad", "07", page);
                }
                break;
            case 3:
                // Links that match the FAQ host check get the app id, member name, phone, mail,
                // app version and OS appended as query parameters. The link opens only when the
                // Chrome package can handle it; otherwise nothing happens.
                if (page.length() > 0) {
                    String url = page;
                    if (page.contains("faq.mtaxi")) {
                        Uri.Builder builder = Uri.parse(page).buildUpon();
                        builder.appendQueryParameter("AppId", app.getString(R.string.appTypeNew));
                        builder.appendQueryParameter("Name", app.getMemberProfile().getName());
                        builder.appendQueryParameter("Phone", app.getPhone());
                        builder.appendQueryParameter("Mail", app.getMemberProfile().getMail());
                        builder.appendQueryParameter("Version", app.getVersionName());
                        builder.appendQueryParameter("Os", "android");
                        url = builder.toString();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 4:
                // Uses the same FAQ parameters as type 3, but the page opens in the in-app web
                // view with the given title.
                if (page.length() > 0) {
                    if (page.contains("faq.mtaxi")) {
                        Uri.Builder builder = Uri.parse(page).buildUpon();
                        builder.appendQueryParameter("AppId", app.getString(R.string.appTypeNew));
                        builder.appendQueryParameter("Name", app.getMemberProfile().getName());
                        builder.appendQueryParameter("Phone", app.getPhone());
                        builder.appendQueryParameter("Mail", app.getMemberProfile().getMail());
                        builder.appendQueryParameter("Version", app.getVersionName());
                        builder.appendQueryParameter("Os", "android");
                        MWebView.open(mActivity, title, builder.toString());
                    } else {
                        MWebView.open(mActivity, title, page);
                    }
                }
                break;
        }
    }

    public void sendAdEvent(String url, String id, String city, String event) {
        // The test groups as event equals Click, or (the city has a set and that set lacks the
        // url). So every click is sent, while other events are sent only for a city that already
        // has a set. A "Show" then adds the url, so each ad url is shown-reported once per city
        // set.
        if (event.equals("Click") || app.getAdClickEventMap().get(city) != null && !app.getAdClickEventMap().get(city).contains(url)) {
            AdClickEvent adClickEvent = new AdClickEvent(app);
            adClickEvent.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    adClickEvent.new Request(url, id, city, event));
            if (event.equals("Show")) {
                app.getAdClickEventMap().get(city).add(url);
            }
        }
    }

    public final void calculateAutoOnCarCount(){
        autoOnCarCount = businessSetting.getInt("autoOnCarCount", 0);

        // Assumes the focus work has car info with a location. onGetState reaches this method only
        // for states 2 and 3.
        LatLng  carLatLng = app.getFocusWork().getCarInfo().getLocation();

        // On the first call the car's position is stored as the origin, so the distance is
        // measured from where counting began.
        if (!businessSetting.contains("originCarLat")){
            businessSetting.edit().putFloat("originCarLat",(float)carLatLng.latitude).apply();
            businessSetting.edit().putFloat("originCarLng",(float)carLatLng.longitude).apply();
        }

        LatLng  lastLatLng = new LatLng(
                businessSetting.getFloat("originCarLat",0.0f),businessSetting.getFloat("originCarLng",0.0f));

        double distance = LocationUtil.getDistance(carLatLng,lastLatLng);

        // the car moved more than 50 m and is now within 50 m of the passenger
        if (distance > 50 &&
                LocationUtil.getDistance(LocationUtil.getCurrentLatLng(this), carLatLng) < 50){
            autoOnCarCount = autoOnCarCount + 1;
            businessSetting.edit().putInt("autoOnCarCount", autoOnCarCount).apply();
            businessSetting.edit().putFloat("originCarLat",(float)carLatLng.latitude).apply();
            businessSetting.edit().putFloat("originCarLng",(float)carLatLng.longitude).apply();
        }

        setAutoOnCar();
    }

    public final void setAutoOnCar(){
        // At three detections the counter and origin are removed from preferences, so the next
        // calculation reloads a count of 0 and a new origin. The on-car report is then sent for
        // the focus work.
        if (autoOnCarCount >= 3) {
            businessSetting.edit().remove("autoOnCarCount").apply();
            businessSetting.edit().remove("originCarLat").apply();
            businessSetting.edit().remove("originCarLng").apply();

            // send to server
            OnCarToDriver onCarToDriver = new OnCarToDriver(app,new OnTaskCompleted<OnCarToDriver.Response>() {
                @Override
                public void onTaskCompleted(OnCarToDriver.Response result) {

                    closeOnCarDialog();

                }
            });
            onCarToDriver.executeOnExecutor(Executors.newSingleThreadExecutor(), onCarToDriver.new Request(app.getFocusWork().getWorkId()));
        }
    }

    public void getMqttInfo(){
        if(!MqttManager.getInstance().isConnected() && ChatManager.getInstance().getMqttInfoItem() != null && ChatManager.getInstance().getMqttInfoItem().get_topic_list() != null){

            MqttManager.getInstance();
        }

        // Chat server info is fetched only once and cached, and only when it lists at least one
        // topic. With cached info, the topic setup runs right away.
        if(ChatManager.getInstance().getMqttInfoItem() == null){

            new GetMqttInfo(new OnTaskCompleted<MqttInfoItem>() {
                @Override
                public void onTaskCompleted(MqttInfoItem result) {

                    if(result != null && result.get_topic_list() != null && result.get_topic_list().size() > 0) {

                        ChatManager.getInstance().setMqttInfoItem(result);

                        getMqttChatTopic();
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor());
        } else {

            getMqttChatTopic();
        }
    }

    private void getMqttChatTopic(){

        // Chat setup needs a focus work whose car has a non-empty number.
        if(app.getFocusWork() == null || app.getFocusWork().getCarInfo() == null || app.getFocusWork().getCarInfo().getCarNo5().length() <= 0) return;

        final String workId;

        // A booked ride uses its booking work id as the chat key. Otherwise the focus work id is
        // used.
        if(app.getFocusWork().getDispatchState() != null && app.getFocusWork().getDispatchState().getBookWid() != null && app.getFocusWork().getDispatchState().getBookWid().length() > 0) {
            workId = app.getFocusWork().getDispatchState().getBookWid();
        } else {

            workId = app.getFocusWork().getWorkId();
        }

        // At most one topic request runs at a time. A request is made when no publish topic is
        // stored for the key, or when the first stored topic lacks the current car's mid. For
        // example, a reassigned car with a new mid triggers a new request.
        if ((widMqttChatTopicGet == null || widMqttChatTopicGet.getStatus() != AsyncTask.Status.RUNNING) &&
                (workId != null && ChatPreferences.getPublishTopicWithWid(workId) == null || workId != null &&
                        app.getFocusWork().getCarInfo() != null && ChatPreferences.getPublishTopicWithWid(workId) != null &&
                        ChatPreferences.getPublishTopicWithWid(workId).size() > 0 && !ChatPreferences.getPublishTopicWithWid(workId).get(0).contains(app.getFocusWork().getCarInfo().getMid()))) {

            widMqttChatTopicGet = new WidMqttChatTopicGet(app, new OnTaskCompleted<WidMqttChatTopicGet.Result>() {

                @Override
                public void onTaskCompleted(WidMqttChatTopicGet.Result result) {
                    // Set the topics when none is stored for this work or the stored one belongs to another car.
                    if (workId != null && ChatPreferences.getPublishTopicWithWid(workId) == null || workId != null &&
                            app.getFocusWork().getCarInfo() != null && ChatPreferences.getPublishTopicWithWid(workId) != null &&
                            ChatPreferences.getPublishTopicWithWid(workId).size() > 0 && !ChatPreferences.getPublishTopicWithWid(workId).get(0).contains(app.getFocusWork().getCarInfo().getMid())) {

                        // The same test is repeated on completion because the stored topics may
                        // have changed while the request was running.
                        ChatManager.getInstance().subscribeFromAnswer();

                        // Stores the publish and subscribe topics under the work key, together
                        // with the origin and destination addresses, using "" when either address
                        // is missing.
                        ChatPreferences.setChatInfoWithWid(workId,3,result.getPublish(),result.getSubscribe());
                        ChatPreferences.setAddressWithWid(workId,app.getFocusWork().getDispatchState() != null && app.getFocusWork().getDispatchState().getOrigAddr() != null ? app.getFocusWork().getDispatchState().getOrigAddr():"",
                                app.getFocusWork().getDispatchState() != null && app.getFocusWork().getDispatchState().getDestination() != null ? app.getFocusWork().getDispatchState().getDestination().getDisplay():"");

                        if(app.getFocusWork().getDispatchState() != null && app.getFocusWork().getDispatchState().getBookWid() != null && app.getFocusWork().getDispatchState().getBookWid().length() > 0){
                            ChatPreferences.setIsBookWithWid(workId, app.getFocusWork().getDispatchState().getBookId(),"", app.getFocusWork().getDispatchState().getOrigAddr());
                        }

                        // parse subscribe topic
                        if(result.getSubscribe() != null && result.getSubscribe().size() > 0){

                            // Each returned subscribe topic is subscribed on the shared MQTT
                            // client.
                            for(String topic : result.getSubscribe()) {

                                MqttManager.getInstance().subscribe(topic);
                            }
                        }
                        try {
                            // Sends the chat answer to the car identified by "mid." plus its mid,
                            // and closes any loading indicator when the request completes. A
                            // JSONException from building the request is rethrown unchecked.
                            new DoChatAnswer(workId, "mid." + app.getFocusWork().getCarInfo().getMid(), new OnTaskCompleted<ChatAnsResult>() {
                                @Override
                                public void onTaskCompleted(ChatAnsResult result) {
                                    JDialog.cancelLoading();
                                }
                            }).executeOnExecutor(Executors.newSingleThreadExecutor());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                    }
                }
            });

            widMqttChatTopicGet.executeOnExecutor(Executors.newSingleThreadExecutor(), widMqttChatTopicGet.new Request(workId));
        }
    }
}
