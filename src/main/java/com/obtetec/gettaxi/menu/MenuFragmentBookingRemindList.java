/*
 * Lists the user's booking reminders and saves a new reminder passed in through the fragment
 * arguments. init checks calendar permissions, takes a pending BookingRemind out of the arguments
 * and sets up the list adapter. onResume then either sends that pending reminder with
 * DoBookingRemind or fetches the list with GetBookingRemindList. When a send succeeds,
 * doBookingRemindHandler reloads the list, stores the returned serial number on the reminder and
 * writes a matching event into the device calendar. It then clears the pending reminder, so the
 * next resume only refreshes the list.
 */
package com.obtetec.gettaxi.menu;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingRemindListAdapter;
import com.obtetec.gettaxi.asynctask.DoBookingRemind;
import com.obtetec.gettaxi.asynctask.GetBookingRemindList;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MenuFragmentBookingRemindList extends BaseFragment {
    public View root;
    public ClickableRecyclerView clickableRecyclerView;
    public MtaxiButton btnAdd;
    public GetBookingRemindList getBookingRemindList;
    public SharedPreferences pickTeamSetting;
    public BookingRemindListAdapter bookingRemindListAdapter;
    public BookingRemind bookingRemind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_menu_booking_remind_list, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null reminder means one is waiting to be saved. The early return skips the list
        // fetch here because the success handler fetches the list itself.
        if (bookingRemind != null) {
            //檢查提醒時間是否小於現在時間
            checkNotifyDate();

            // The reminder's name is overwritten with the fixed reminder label before sending, and
            // that name also appears in the calendar event title.
            bookingRemind.setName(app.getString(R.string.menu_history_tab_booking_remind));
            DoBookingRemind doBookingRemind = new DoBookingRemind(app, doBookingRemindHandler);
            doBookingRemind.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    doBookingRemind.new Request(bookingRemind)
            );
            return;
        }

        getBookingRemindList();
    }

    private void findView() {
        clickableRecyclerView = (ClickableRecyclerView) root.findViewById(R.id.recyclerView);
        btnAdd = (MtaxiButton) root.findViewById(R.id.btn_add);
    }

    private void setListener() {
        // The edit screen gets an empty BookingRemind to fill in as a new reminder.
        btnAdd.setOnClickListener(v -> {
            Fragment fragment = new MenuFragmentBookingRemindEdit();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bookingRemind", new BookingRemind());
            fragment.setArguments(bundle);
            startFragment(fragment, "menuFragmentBookingRemindEdit");
            ((MenuFragmentBookingRemindEdit) fragment).setCallback(this::getBookingRemindList);
        });
    }

    private void init() {
        pickTeamSetting = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        // The prompt appears only when write permission is missing and the user has not chosen to
        // skip it; the preference defaults to true, so the first run always asks.
        if (! activity.checkWriteCalendarPermission() && pickTeamSetting.getBoolean("isRequestCalendarPermission", true)) {
            // On Android 13 and later the user is pointed to the app's settings page instead of a
            // runtime request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                JDialog.showDialog
                    (
                        activity,
                        app.getString(R.string.note),
                        app.getString(R.string.menu_history_booking_remind_calendar_alert_msg),
                        -1,
                        new Object[]{
                            app.getString(R.string.skip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // commit() writes the flag at once, so the prompt stays hidden
                                    // on later visits to this screen.
                                    pickTeamSetting.edit().putBoolean("isRequestCalendarPermission", false).commit();
                                    dialog.dismiss();
                                }
                            },
                            app.getString(R.string.to_setting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any failure to open the settings screen is swallowed and the
                                    // dialog is left open.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                        startActivity(intent);
                                    }catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    );
            } else {
                activity.requestWriteCalendarPermission();
            }
        }
        // Below Android 13, read permission is also requested whenever write permission is still
        // missing at this point; insertCalendarEvent needs both.
        if (! activity.checkWriteCalendarPermission() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            activity.requestReadCalendarPermission();
        }

        Bundle bundle = getArguments();
        // The key is removed after reading so that the same reminder is not submitted again if
        // init runs with the same arguments.
        if (bundle != null && bundle.containsKey("bookingRemind")) {
            bookingRemind = (BookingRemind) bundle.getSerializable("bookingRemind");
            bundle.remove("bookingRemind");
        }
        initBookingListAdapter();
    }
    private void initBookingListAdapter() {
        bookingRemindListAdapter = new BookingRemindListAdapter(app, this, activity);
        clickableRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        clickableRecyclerView.setAdapter(bookingRemindListAdapter);
    }
    public void getBookingRemindList() {
        if (activity != null) {
            // A request still running is cancelled before a new one starts, so that only the
            // latest list fills the adapter.
            if (getBookingRemindList != null &&
                getBookingRemindList.getStatus() == AsyncTask.Status.RUNNING) {
                getBookingRemindList.cancel(true);
            }
            getBookingRemindList = new GetBookingRemindList(app, getBookingRemindHandler);;
            getBookingRemindList.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    getBookingRemindList.new Request(
                        app.getString(R.string.appTypeNew)//custom
                    )
            );
        }
    }
    public OnTaskCompleted<ArrayList<BookingRemind>> getBookingRemindHandler = new OnTaskCompleted<ArrayList<BookingRemind>>() {
        @Override
        public void onTaskCompleted(ArrayList<BookingRemind> bookingReminds) {
            // The adapter is always cleared first, so a null or empty result leaves an empty list
            // rather than stale rows.
            if (bookingRemindListAdapter != null) {
                bookingRemindListAdapter.clear();
                if (bookingReminds != null && bookingReminds.size() > 0) {
                    bookingRemindListAdapter.addAll(bookingReminds);
                }
            }
        }
    };
    public final OnTaskCompleted<Integer> doBookingRemindHandler = new OnTaskCompleted<Integer>() {
        @Override
        public void onTaskCompleted(Integer sn) {
            JDialog.cancelLoading();
            // A non-null serial number means the save succeeded; null is treated as no response
            // from the server.
            if (sn != null){
                getBookingRemindList();

                // The serial number is set before the calendar insert because the event values are
                // built from it.
                if (bookingRemind != null) {
                    bookingRemind.setSn(sn);
                    insertCalendarEvent();
                }

                // Clearing the reminder after the insert stops onResume from sending it a second
                // time.
                bookingRemind = null;
            } else {
                if (isAdded()) {
                    JDialog.showDialog(
                            activity,
                            app.getString(R.string.note),
                            app.getString(R.string.no_resp),
                            -1,
                            new Object[]{
                                    app.getString(R.string.understand),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            }
                    );
                }
            }
        }
    };
    /**
     * Moves a notify time that is already in the past up to the current minute. A notify time that
     * cannot be parsed throws a RuntimeException.
     */
    public final void checkNotifyDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date dateAfter;
        Date dateBefore;
        try {
            dateBefore = dateFormat.parse(bookingRemind.getNotifyTime());
            dateAfter = Calendar.getInstance().getTime();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        long difference = dateBefore.getTime() - dateAfter.getTime();
        // Integer division truncates toward zero. A time 30 s in the past gives -30000 / 60 / 1000
        // = 0 and is kept, while 90 s in the past gives -1 and is replaced with now.
        int minSinceBetween = (int) (difference / 60 / 1000);
        if(minSinceBetween < 0){
            bookingRemind.setNotifyTime(dateFormat.format(dateAfter));
        }
    }

    //插入app行事曆事件
    private void insertCalendarEvent() {
        // Without both read and write calendar permission, no calendar event is written and no
        // message is shown.
        if (activity.checkReadCalendarPermission() && activity.checkWriteCalendarPermission()) {
            activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, getCalendarEventValue());
        }
    }
    /**
     * Builds the calendar event that goes with a saved reminder. It starts at the parsed notify
     * time and lasts one hour, so a 10:15 reminder spans 10:15 to 11:15 in the default time zone.
     * The title holds the label and name, the call time, the origin, any midway stops and the
     * destination, one per line.
     */
    private ContentValues getCalendarEventValue() {
        Calendar beginTime = Calendar.getInstance();  // 建立行事曆的開始時間
        Calendar endTime = Calendar.getInstance(); // 建立行事曆的結束時間
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            beginTime.setTime(dateFormat.parse(bookingRemind.getNotifyTime()));
            endTime.setTime(dateFormat.parse(bookingRemind.getNotifyTime()));
            endTime.add(Calendar.MINUTE, 60);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        //處理中途站詳細資料字串
        StringBuilder endStrMidways = new StringBuilder();
        // Each midway stop adds a label, a colon and its display text. A single line break is
        // added only after the whole midway block, and only when it is non-empty.
        if (bookingRemind.getMidwayAddress() != null && bookingRemind.getMidwayAddress().size() > 0) {
            for (Address midway : bookingRemind.getMidwayLocation()) {
                endStrMidways.append(app.getString(R.string.booking_title_midway));
                endStrMidways.append("：");
                endStrMidways.append(midway.getDisplay());
            }
        }

        //詳細資料
        StringBuilder endStr = new StringBuilder()
                .append(app.getString(R.string.menu_history_tab_booking_remind))//預約指定時間提醒
                .append("，")
                .append(bookingRemind.getName())//顯示輸入名字
                .append('\n')

                .append(app.getString(R.string.menu_history_tab_booking_remind_call_car))//召車時間
                .append("：")
                .append(bookingRemind.getNotifyTime())//當地時間
                .append('\n')

                .append(app.getString(R.string.booking_title_origin))//出發地
                .append("：")
                .append(bookingRemind.getOnLocation().getDisplay())
                .append('\n')

                .append(endStrMidways)//中途站資訊
                .append(endStrMidways.length() > 0 ? '\n' : "")

                .append(app.getString(R.string.booking_title_destination))//目的地
                .append("：")
                .append(bookingRemind.getOffLocation().getDisplay());

        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());// 行事曆的開始時間
        contentValues.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis()); // 行事曆的結束時間
        contentValues.put(CalendarContract.Events.TITLE, endStr.toString());  // 行事曆的標題
        contentValues.put(CalendarContract.Events.CALENDAR_ID, getCalendar());   // 日曆行（行事曆）的id
        contentValues.put(CalendarContract.Events._ID, (bookingRemind.getSn() + bookingRemind.getSn()));   // eventId
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        contentValues.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY); //狀態

        return contentValues;
    }
    @SuppressLint("Range")
    public int getCalendar() {
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cursor = activity.getContentResolver().query(
                calendarUri,
                null,
                CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + " = 1",
                null,
                null);
        long calendarId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            calendarId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        // The long id is narrowed to int to match the value stored in CALENDAR_ID.
        return (int) calendarId;
    }
}
