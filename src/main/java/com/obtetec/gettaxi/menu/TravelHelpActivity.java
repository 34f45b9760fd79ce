/*
 * Shows the help screen for one past ride, which arrives as a serialized History extra, and offers
 * these actions: contact the driver, report a lost item, complain, commend, view the rating
 * record, and reach customer service. onCreate binds the views, then attaches the click handlers,
 * then loads the ride and fills in the date, time and route. The complain and commend handlers
 * reload the ride from HistoryDb and open a TravelHelpFragment only inside a short window after
 * the ride and only if the ride is unrated. setSelectId and setUnSelectId track a type id and a
 * recall id and unlock the fragment's complete step only when both are set. The driver's phone
 * number is fetched once by work id and cached for later taps.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ZendeskManager;
import com.obtetec.gettaxi.asynctask.WorkIdBookCall;
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery;
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields;
import com.obtetec.gettaxi.callcar.RatingRecordActivity;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TravelHelpActivity extends BaseActivity {

    public LinearLayout layoutFindLostContactDriver;
    public LinearLayout layoutFindLostContactCS;
    public LinearLayout layoutComplain;
    public LinearLayout layoutCommend;
    public LinearLayout layoutCall;
    public LinearLayout layoutCallCS;
    public LinearLayout layoutPoint;

    public MtaxiButton btnBack;
    public MtaxiButton btnRecord;
    public TextView textDate;
    public TextView textTime;
    public TextView textCallCS;

    /**
     * The ride being shown. It is set in init from the intent, and the complain and commend
     * handlers replace it with a fresh database copy.
     */
    public History history;
    /**
     * Cached after the first successful WorkIdBookCall lookup, so later taps dial without a
     * network round trip.
     */
    public String driverPhoneNum;
    /**
     * Together with selectRecallId, this decides whether the fragment's complete lock is released.
     * An empty string means nothing is selected.
     */
    public String selectTypeId;
    public String selectRecallId;

    public TravelHelpFragment travelHelpFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findView must run before setListener because the listeners are attached to the fields it
        // assigns. init runs last so the views already exist when setDetail fills them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_help);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnRecord = findViewById(R.id.btn_record);
        textDate = findViewById(R.id.text_date);
        textTime = findViewById(R.id.text_time);
        textCallCS = findViewById(R.id.text_call_cs);
        layoutFindLostContactDriver = findViewById(R.id.layout_find_lost_contact_driver);
        layoutFindLostContactCS = findViewById(R.id.layout_find_lost_contact_cs);
        layoutComplain = findViewById(R.id.layout_complain);
        layoutCommend = findViewById(R.id.layout_commend);
        layoutCall = findViewById(R.id.layout_call);
        layoutCallCS = findViewById(R.id.layout_call_cs);
        layoutPoint = findViewById(R.id.layout_point);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when no ride was loaded. Otherwise it passes the ride to
                // RatingRecordActivity under the same "history" key that init reads.
                if (history != null){
                    Intent intent = new Intent(TravelHelpActivity.this, RatingRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("history", history);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        layoutFindLostContactDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callDriverPhone();
            }
        });

        layoutFindLostContactCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fragment
                travelHelpFragment = new TravelHelpFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", app.getString(R.string.travel_help_find_lost_contact_cs));
                bundle.putString("workId", history.getWorkId());

                travelHelpFragment.setArguments(bundle);
                startFragment(travelHelpFragment, "travelHelpFragment", true);

                // Presets the type id after the fragment starts, so only a recall selection
                // through setSelectId is still needed to unlock completion.
                selectTypeId = "65";
            }
        });

        layoutComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads the ride by work id so the rating check below sees a rating recorded
                // after this screen's extra was read.
                HistoryDb historyDb = new HistoryDb(TravelHelpActivity.this);
                historyDb.open();
                history = historyDb.getByWorkId(history.getWorkId());
                historyDb.close();

                // calculatorDays returns truncated whole days, so adding 1 counts the ride day as
                // day 1. For example, 6 days 23 hours gives 6 + 1 = 7 and passes, while exactly 7
                // days gives 8 and fails. The ride must also still have rating 0. Unlike commend,
                // no type id is preset here.
                if (calculatorDays() + 1 <= 7 && history.getRating() == 0) {

                    travelHelpFragment = new TravelHelpFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", app.getString(R.string.travel_help_rating_complain));
                    bundle.putString("workId", history.getWorkId());

                    travelHelpFragment.setArguments(bundle);
                    startFragment(travelHelpFragment, "travelHelpFragment", true);
                }
                else {
                    JDialog.showDialog(TravelHelpActivity.this, app.getString(R.string.note), app.getString(R.string.travel_help_rating_complain_hint), -1,
                            new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
                }
            }
        });

        layoutCommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HistoryDb historyDb = new HistoryDb(TravelHelpActivity.this);
                historyDb.open();
                history = historyDb.getByWorkId(history.getWorkId());
                historyDb.close();

                // Uses the same window and unrated rule as complain. On success it presets the
                // type id to "59" for the commend flow.
                if (calculatorDays() + 1 <= 7 && history.getRating() == 0){

                    travelHelpFragment = new TravelHelpFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", app.getString(R.string.travel_help_rating_commend));
                    bundle.putString("workId", history.getWorkId());

                    travelHelpFragment.setArguments(bundle);
                    startFragment(travelHelpFragment, "travelHelpFragment", true);

                    selectTypeId = "59";
                }
                else{
                    // Uses the same hint text as the complain branch when the window has passed or
                    // the ride is already rated.
                    JDialog.showDialog(TravelHelpActivity.this, app.getString(R.string.note), app.getString(R.string.travel_help_rating_complain_hint), -1,
                            new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
                }
            }
        });

        layoutCallCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With Zendesk enabled, this opens messaging with the work id and the first route
                // point's display text. It passes null when the point list or its first entry is
                // null. It then looks up the ticket in the background to attach the work id to it.
                if (app.getDispatchSettings().isZendeskEnable()) {

                    ZendeskManager.Companion.showMessaging(
                        TravelHelpActivity.this,
                        app,
                        history.getWorkId(),
                        history.getPoint() != null && history.getPoint().get(0) != null
                            ? history.getPoint().get(0).getDisplay()
                            : null
                    );
                    ZendeskGetTicketIdByQuery getTicketIdByQuery = new ZendeskGetTicketIdByQuery(
                        app,
                        new OnTaskCompleted<Integer>() {
                            @Override
                            public void onTaskCompleted(Integer ticketId) {

                                // A null or non-positive id means no ticket was found, so the
                                // field update is skipped.
                                if (ticketId != null && ticketId > 0) {

                                    ZendeskUpdateFields zendeskUpdateFields = new ZendeskUpdateFields(app);
                                    zendeskUpdateFields.executeOnExecutor(
                                        Executors.newSingleThreadExecutor(),
                                        zendeskUpdateFields.new Request(history.getWorkId(), ticketId));
                                }
                            }
                        });
                    // Each background task in this class gets its own new single-thread executor.
                    getTicketIdByQuery.executeOnExecutor(Executors.newSingleThreadExecutor());
                }
                else {

                    // call phone number
                    if (checkPhonePermission()) {
                        // Dials the customer service number from the dispatch settings. If
                        // permission is missing it only requests it, and the dial is not retried
                        // here.
                        UiHelper.doDialAction(TravelHelpActivity.this, app.getDispatchSettings().getCsPhone(), "9");
                    }
                    else {
                        requestPhonePermission();
                    }
                }
            }
        });
    }

    private void init() {

        // setDetail dereferences this without a null check, so the launching intent must supply
        // the "history" extra.
        history = (History) getIntent().getSerializableExtra("history");

        setDetail();
    }

    //----------

    private void setDetail() {

        // appType 173 隱藏撥打客服btn
        layoutCall.setVisibility("173".equals(app.getString(R.string.appTypeNew)) ? View.GONE : View.VISIBLE);

        // Both texts come from the same createTime, formatted in the Taiwan locale and the
        // device's default time zone.
        textDate.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(history.getCreateTime()));
        textTime.setText(new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(history.getCreateTime()));
        // The label follows the same Zendesk switch that layoutCallCS uses, so the text matches
        // the action taken on tap.
        textCallCS.setText(app.getDispatchSettings().isZendeskEnable()
            ? app.getString(R.string.menu_help_online)
            : app.getString(R.string.travel_help_call));
        // Clears the old rows first so that calling this again does not append duplicate route
        // points.
        layoutPoint.removeAllViews();
        UiHelper.setLayoutPoint(layoutPoint, history.getPoint(), false, null, false);

        // One Animation instance drives both layouts, and reset rewinds it before both start
        // together.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_top);
        animation.reset();
        layoutComplain.clearAnimation();
        layoutComplain.startAnimation(animation);
        layoutCommend.clearAnimation();
        layoutCommend.startAnimation(animation);
    }

    //----------

    public void setSelectId(String type, String id){

        // Only "type" and "recall" store the id. Any other type string skips straight to the
        // unlock check. For example, after setSelectId("type","59") and then
        // setSelectId("recall","x"), both ids are non-empty and the lock is released.
        // travelHelpFragment must already exist, which it does once one of the help fragments has
        // been started.
        if (type.equals("type")){

            selectTypeId = id;
        }
        else if (type.equals("recall")){

            selectRecallId = id;
        }

        if (selectTypeId != null && selectTypeId.length() > 0 &&
                selectRecallId != null && selectRecallId.length() > 0){

            travelHelpFragment.setLockComplete(false);
        }
    }

    public void setUnSelectId(String type, String id){

        // Clears a selection only when the id matches the stored one, so unselecting an id that is
        // not current leaves the lock unchanged.
        if (type.equals("type") && id.equals(selectTypeId)){

            selectTypeId = "";
            travelHelpFragment.setLockComplete(true);
        }
        else if (type.equals("recall") && id.equals(selectRecallId)){

            selectRecallId = "";
            travelHelpFragment.setLockComplete(true);
        }
    }

    //----------

    public void setSelectTypeId(String typeId){

        // Unlike setSelectId, these setters store the value without updating the fragment's lock.
        selectTypeId = typeId;
    }

    public void setSelectRecallId(String id){

        selectRecallId = id;
    }

    //----------

    public final void callDriverPhone(){

        // A cached number dials right away. Otherwise it shows a loading dialog and fetches the
        // number by work id, and workIdBookCallHandler then caches it and calls callAction.
        if (driverPhoneNum != null && driverPhoneNum.length() > 0){

            callAction();
        }
        else {

            JDialog.showLoading(TravelHelpActivity.this);
            WorkIdBookCall workIdBookCall = new WorkIdBookCall(app, workIdBookCallHandler);
            workIdBookCall.executeOnExecutor(Executors.newSingleThreadExecutor(), workIdBookCall.new Request(history.getWorkId()));
        }
    }

    public final void callAction(){

        // ACTION_CALL places the call directly, so it needs the phone permission. Without it, the
        // permission is requested with code 1, and this method does not place the call after the
        // grant.
        if (checkPhonePermission()) {

            if (driverPhoneNum != null && driverPhoneNum.length() > 0) {

                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverPhoneNum)));
            }
        }
        else {
            requestPhonePermission(1);
        }
    }

    //----------

    public OnTaskCompleted<String> workIdBookCallHandler = new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String result) {

            // The loading dialog from callDriverPhone is cancelled first, whatever the result.
            JDialog.cancelLoading();

            // On a null or empty result the cache stays unset, so the next tap repeats the lookup.
            if (result != null && result.length() > 0){

                driverPhoneNum = result;
                callAction();
            }
            else {

                JDialog.showDialog(TravelHelpActivity.this, app.getString(R.string.note), app.getString(R.string.travel_help_find_lost_contact_driver_error), -1,
                        new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
            }
        }
    };

    //----------

    private long calculatorDays(){

        // Stays 0 when no ride is loaded, so the window check in the complain and commend handlers
        // then depends only on the rating.
        long result = 0L;

        if (history != null){

            long createTime = history.getCreateTime();
            Date date = new Date(createTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar currentTime = Calendar.getInstance();

            // The difference between now and createTime in milliseconds. toDays truncates toward
            // zero, so 47 hours gives 1 day, and a createTime in the future gives 0 or a negative
            // count.
            long diff = currentTime.getTimeInMillis() - calendar.getTimeInMillis();
            result = TimeUnit.MILLISECONDS.toDays(diff);
        }

        return result;
    }
}
