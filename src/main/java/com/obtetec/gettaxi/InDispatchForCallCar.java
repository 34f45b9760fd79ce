/*
 * Shows the call-car dispatch screen: a three-column grid of the app's current works, a serial
 * number for the focused work, and buttons to cancel, add another car or leave. The screen reads
 * and writes the shared focus work and work list on `app`, and redraws the grid whenever the base
 * activity reports list, state or detail changes. `onStart` arms a 250-second timer that calls
 * `cancelDispatch`, and `onStop` disarms it, so the countdown restarts each time the screen
 * becomes visible. Cancelling sends the focus work's id to `WorkIdCancel`, whose handler closes
 * the screen with `RESULT_CANCELED` and resets the focus work.
 */
package com.obtetec.gettaxi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.obtetec.gettaxi.adapter.WorkRecyclerAdapter;
import com.obtetec.gettaxi.asynctask.DoDispatch;
import com.obtetec.gettaxi.asynctask.WorkIdCancel;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InDispatchForCallCar extends MtaxiActivity {
    public MtaxiButton
            btnHelp,
            btnMenu,
            btnPay,
            btnOther,
            btnCancel,
            btnMoreWork;

    public ClickableRecyclerView listWork;

    public TextView textWorkId;

    public WorkRecyclerAdapter adapter;

    /**
     * Timer for the dispatch timeout. It is rebuilt in every `onStart` and cleared in `onStop`, so
     * a stopped screen never cancels the dispatch.
     */
    public Handler dispatchTimeOutHandler;
    public Runnable dispatchTimeOutRunnable;

    /**
     * Focus work captured by `initInfo`. After a pending work is re-dispatched from the grid, it
     * becomes the focus again.
     */
    public Work work;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_dispatch_for_call_car);

        // Without a login the views are never found, wired or filled, so the layout stays empty.
        if (!app.isLoginSuccess()) {
            return;
        }

        findView();
        setListener();
        init();
    }

    @Override
    public void onWorkListChange() {
        super.onWorkListChange();
        setWorkList();
    }

    @Override
    public void onGetState(Work work) {
        super.onGetState(work);

        adapter.notifyDataSetChanged();

        // Switches only when the polled work has state 2 and process state 0 while the current
        // focus still has state 0. It then promotes that work to focus and changes view.
        if (work.getState() == 2 && work.getProcessState() == 0 &&
                app.getFocusWork().getState() == 0) {
            app.setFocusWork(work);
            changeView();
        }
    }

    @Override
    public void onDetailUpdate(Work work) {
        super.onDetailUpdate(work);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFocusWorkSearchFail() {
        // The failed work is dropped from the list. A fresh `Work` built from the same
        // `DispatchInfo` becomes the focus, and the `search_fail` flag travels to the next view in
        // the bundle.
        removeWorkByWorkId(app.getFocusWork().getWorkId());
        Work work = new Work(app.getFocusWork().getDispatchInfo());

        app.setFocusWork(work);

        Bundle bundle = new Bundle();
        bundle.putBoolean("search_fail", true);
        changeView(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending callback and message, including the timeout runnable.
        dispatchTimeOutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new handler and runnable are made on each start. Example: stop at 100 s, start again,
        // and the full 250 s (250 * 1000 ms) begins anew.
        dispatchTimeOutHandler = new Handler();
        dispatchTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                cancelDispatch();
            }
        };

        dispatchTimeOutHandler.postDelayed(dispatchTimeOutRunnable, 250 * 1000);
    }

    /**
     * Runs when `WorkIdCancel` completes. The caller receives `RESULT_CANCELED` and the focus work
     * is reset to an empty `Work`.
     */
    public OnTaskCompleted<WorkIdCancel.Response> cancelWorkIdHandler = new OnTaskCompleted<WorkIdCancel.Response>() {
        @Override
        public void onTaskCompleted(WorkIdCancel.Response response) {
            setResult(RESULT_CANCELED);
            finish();
            app.setFocusWork(new Work());
        }
    };

    private void findView() {
        btnHelp = findViewById(R.id.btn_help);
        btnMenu = findViewById(R.id.btn_personal);
        btnPay = findViewById(R.id.btn_pay);
        btnOther = findViewById(R.id.btn_other);
        btnCancel = findViewById(R.id.btn_cancel);
        listWork = findViewById(R.id.list_work);
        textWorkId = findViewById(R.id.text_work_id);
        btnMoreWork = findViewById(R.id.btn_more_work);
    }

    private void setListener() {
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the focus to an empty work before asking the base class to switch view.
                app.setFocusWork(new Work());
                changeView();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MENU, null, null);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation using the server's abort message. Only the positive button
                // goes on to `cancelDispatch`, and the other only dismisses the dialog.
                JDialog.showDialog(InDispatchForCallCar.this,
                        null,
                        app.getDispatchSettings().getAbortMsg(),
                        -1,
                        app.getString(R.string.call_car_call_taxi_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelDispatch();
                            }
                        },
                        app.getString(R.string.call_car_call_taxi_no_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        listWork.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int section) {
                // Section 0 is a work cell, and section 1 leads to the same `callMoreCar` path as
                // the more-work button.
                switch (section) {
                    case 0:
                        final Work work = adapter.getItem(position);

                        // A work in state 1 is re-sent through `DoDispatch` with its stored
                        // dispatch info. If it has no info, a new car is requested instead.
                        if (work.getState() == 1) {
                            DispatchInfo dispatchInfo = work.getDispatchInfo();

                            if (dispatchInfo == null) {
                                callMoreCar();
                                return;
                            }

                            // On success the focus goes back to the screen's own `work`, the
                            // re-sent entry is removed by id, polling restarts and the grid is
                            // rebuilt.
                            DoDispatch task = new DoDispatch(app, response -> {
                                app.setFocusWork(InDispatchForCallCar.this.work);
                                removeWorkByWorkId(work.getWorkId());
                                startPollingAllWorkState();
                                setWorkList();
                            }, 1);

                            // A single-thread executor runs one task. `shutdown` lets that task
                            // finish and then frees the thread.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            task.executeOnExecutor(executor, dispatchInfo);
                            executor.shutdown();
                        } else {
                            // Any other state makes the clicked work the focus. A work in state 0
                            // is shown here again by `initInfo`, while other states change view.
                            app.setFocusWork(work);
                            if (app.getFocusWork().getState() == 0) {
                                initInfo();
                            } else {
                                changeView();
                            }
                        }
                        break;

                    case 1:
                        callMoreCar();
                        break;
                }
            }
        });

        btnMoreWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMoreCar();
            }
        });
    }

    private void init() {
        btnPay.setVisibility(View.GONE);
        btnOther.setVisibility(View.GONE);

        adapter = new WorkRecyclerAdapter(this, false);

        listWork.setLayoutManager(new GridLayoutManager(this, 3));
        listWork.setAdapter(adapter);
        initInfo();
    }

    public final void initInfo() {
        // The more-work button is hidden once the list reaches the configured maximum: with
        // `getMaxCar()` 3 and three works it is `GONE`, and with two works it is `VISIBLE`. With
        // no call-car info it always stays visible.
        btnMoreWork.setVisibility(app.getDispatchSettings().getCallCarInfo() != null && app.getWorkList().size()
                >= app.getDispatchSettings().getCallCarInfo().getMaxCar()
                ? View.GONE
                : View.VISIBLE);

        work = app.getFocusWork();

        // With no focus work nothing can be shown here, so the view is changed instead.
        if (work == null) {
            app.setFocusWork(null);
            changeView();
            return;
        }

        // Shows only the last four characters of the work id, so the id must have at least four
        // characters.
        textWorkId.setText(String.format("序號：%s",
                work.getWorkId().substring(work.getWorkId().length() - 4)));

        setWorkList();
    }

    public final void cancelDispatch() {
        // Always cancels the current focus work's id, whether this is reached from the dialog or
        // from the timeout.
        WorkIdCancel task = new WorkIdCancel(app, this, cancelWorkIdHandler);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(executor, app.getFocusWork().getWorkId());
        executor.shutdown();
    }

    private void setWorkList() {
        ArrayList<Work> list = new ArrayList<>();

        // A null work list leaves the grid with an empty list.
        if (app.getWorkList() != null) {
            if (app.getDispatchSettings().getCallCarInfo() != null
                    && app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
                Iterator<Map.Entry<String, Work>> iterator = app.getWorkList().entrySet().iterator();
                while (iterator.hasNext()) {
                    Work work = iterator.next().getValue();
                    int workState = work.getState();

                    // When expiry is enabled, works in state 5 or 6 are removed from the shared
                    // map through the iterator. Removing them this way avoids a
                    // concurrent-modification error during the loop, and `removeWorkByWorkId` is
                    // called as well.
                    if (workState == 5 || workState == 6) {
                        iterator.remove();

                        removeWorkByWorkId(work.getWorkId());
                    }
                }
            }

            // The adapter gets a copy of the map's values, so later map changes show only after
            // the next `setWorkList`.
            list = new ArrayList<>(app.getWorkList().values());
        }

        adapter.setList(list);
    }
}
