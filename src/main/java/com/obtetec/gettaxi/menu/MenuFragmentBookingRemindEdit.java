/*
 * Lets the user create, edit or delete a ride reminder and mirrors it as an event in the device
 * calendar. The fragment is built from the serialized "bookingRemind" argument, and the route
 * lives in the point list, which PlaceActivity edits and returns through onActivityResult. Saving
 * first validates the form, then sends a create or update request. That request's handler writes
 * the calendar event and closes the screen. Calendar rows are keyed by twice the reminder's sn, so
 * insert, update, exists-check and delete all address the same event.
 */
package com.obtetec.gettaxi.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.BookingRemindDelete;
import com.obtetec.gettaxi.asynctask.BookingRemindPut;
import com.obtetec.gettaxi.asynctask.DoBookingRemind;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class MenuFragmentBookingRemindEdit extends BaseFragment {
    public View root;
    public MtaxiButton btnBack;
    public MtaxiButton btnComplete;
    public EditText editOrigin;
    public MtaxiButton btnAddPoint;
    public LinearLayout layoutPoint;
    public EditText editDestination;
    public MtaxiButton btnDelete;
    public EditText editTopic;
    public EditText editNotifyDate;
    public BookingRemind bookingRemind;
    public Calendar calendar;
    /**
     * Route points in order: index 0 is the origin, the last index is the destination and anything
     * between is a midway stop. Null entries are placeholders for slots the user has not filled
     * yet.
     */
    public ArrayList<Address> point = new ArrayList<>();
    /**
     * Hour and minute last picked in the time dialog; they are only written, never read back
     * elsewhere in this class.
     */
    public int timeMinute = 0;
    public int timeHour;
    public AlertDialog alertDialog;
    public TextView dialogTitle;
    public MtaxiButton btnDialogOk;
    public LinearLayout dialogLayout;
    /**
     * Date last chosen in the date picker, with month 0-based as Calendar and DatePicker use it.
     * It seeds the picker the next time it opens.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Upper limit on midway stops. setPoint hides the add button once it is reached, and it is
     * also passed to PlaceActivity.
     */
    public int midWaysCount = 2;
    public SharedPreferences pickTeamSetting;
    /**
     * Optional listener told after a successful create, update or delete so the caller can
     * refresh.
     */
    public Callback callback;

    public interface Callback {
        void callback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 pairs with startActivityForResult in toEditAddress. A cancelled result
        // with no data only drops empty midway placeholders from the point list.
        if (requestCode == 7 && data == null) {
            for (int i = point.size() - 2; i > 0; i--) {
                if (point.get(i) == null) {
                    point.remove(i);
                }
            }
        }
        if (requestCode == 7 && data != null) {
            point = (ArrayList<Address>) data.getSerializableExtra("point");
            // Pads a one-entry list so it still has a separate destination slot. For example,
            // [origin] becomes [origin, null], and setPoint then clears the destination field.
            if (point.size() < 2) {
                point.add(null);
            }
            setPoint();
        }
    }

    // 刪除訂單提醒
    public final OnTaskCompleted<Boolean> bookingRemindDeleteHandler = success -> {
        JDialog.cancelLoading();

        // The task reports a Boolean. True ends the screen after notifying the caller, and any
        // other result only shows a no-response dialog, keeping the form open for a retry.
        if (success) {
            deleteCalendarEvent();
            if (callback != null) {
                callback.callback();
            }

            finish();
        } else {
            String title = app.getString(R.string.note);
            String content = app.getString(R.string.no_resp);
            JDialog.showDialog(activity, title, content, -1,
                    new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
        }
    };

    // 編輯訂單提醒
    public final OnTaskCompleted<Boolean> bookingRemindPutHandler = success -> {
        JDialog.cancelLoading();

        if (success) {
            // The calendar event is refreshed only after the server accepted the change, so a
            // failed update leaves the old event in place.
            updateCalendarEvent();

            if (callback != null) {
                callback.callback();
            }

            finish();
        } else {
            String title = app.getString(R.string.note);
            String content = app.getString(R.string.no_resp);
            JDialog.showDialog(activity, title, content, -1,
                    new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
        }
    };

    // 建立訂單提醒
    public final OnTaskCompleted<Integer> doBookingRemindHandler = success -> {
        JDialog.cancelLoading();

        // A non-null result is the serial number the server assigned. It is stored before
        // insertCalendarEvent because the event id is derived from it. The failure dialog is
        // skipped when the fragment is no longer attached.
        if (success != null) {
            bookingRemind.setSn(success);
            insertCalendarEvent();
            if (callback != null) {
                callback.callback();
            }
            finish();
        } else if (isAdded()) {
            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.no_resp), -1,
                    new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_menu_booking_remind_edit, container, false);

        // Order matters: listeners need the views found first, and init fills those views and
        // loads bookingRemind.
        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        btnComplete = root.findViewById(R.id.btn_complete);
        editOrigin = root.findViewById(R.id.edit_origin);
        btnAddPoint = root.findViewById(R.id.btn_add_point);
        layoutPoint = root.findViewById(R.id.point_layout);
        editDestination = root.findViewById(R.id.edit_destination);
        btnDelete = root.findViewById(R.id.btn_delete);
        editTopic = root.findViewById(R.id.edit_topic);
        editNotifyDate = root.findViewById(R.id.edit_remind);
    }

    private void setListener() {
        btnBack.setOnClickListener(v -> finish());

        // 編輯訂單
        btnComplete.setOnClickListener(v -> {
            // Checks run in order and stop at the first failure, so the user sees one message at a
            // time: topic, reminder time present, reminder time in the future, then addresses.
            if (editTopic.getText().length() == 0) {
                showInvalidDialog(app.getString(R.string.menu_history_booking_remind_topic_hint));
            } else if (editNotifyDate.getText().length() == 0) {
                showInvalidDialog(app.getString(R.string.menu_history_booking_remind_remind_hint));
            } else if (!checkNotifyTimeValid()) {
                showInvalidDialog(app.getString(R.string.menu_history_booking_remind_notify_date_invalid));
            } else if (editOrigin.getText().length() == 0 || editDestination.getText().length() == 0 || point.get(0) == null || point.get(point.size() - 1) == null
                    || (point.get(0) != null && point.get(0).getLocation() == null)
                    || (point.get(point.size() - 1) != null && point.get(point.size() - 1).getLocation() == null)
            ) {
                showInvalidDialog(app.getString(R.string.booking_note_error_address));
            } else {
                bookingRemind.setName(editTopic.getText().toString());
                JDialog.showLoading(activity);

                // A positive sn means the reminder already exists on the server and is updated.
                // Zero or less means it is new and gets created, and the handler receives the new
                // sn.
                if (bookingRemind.getSn() > 0) {
                    // 編輯訂單提醒
                    BookingRemindPut put = new BookingRemindPut(app, bookingRemindPutHandler);
                    // Each request runs on its own new single-thread executor, so saves are not
                    // queued behind other tasks.
                    put.executeOnExecutor(Executors.newSingleThreadExecutor(), put.new Request(bookingRemind));
                } else {
                    // 建立訂單提醒
                    DoBookingRemind remind = new DoBookingRemind(app, doBookingRemindHandler);
                    remind.executeOnExecutor(Executors.newSingleThreadExecutor(), remind.new Request(bookingRemind));
                }
            }
        });

        // 刪除訂單
        btnDelete.setOnClickListener(v -> {
            String title = app.getString(R.string.note);
            String content = app.getString(R.string.menu_history_tab_booking_remind_delete_msg);
            JDialog.showDialog(activity, title, content, -1, new Object[]{
                    app.getString(R.string.back), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss(),
                    app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                        // 刪除訂單提醒
                        BookingRemindDelete delete = new BookingRemindDelete(bookingRemindDeleteHandler);
                        // The delete request is only sent after the user confirms with the ok
                        // button; the back button just closes the dialog.
                        delete.executeOnExecutor(Executors.newSingleThreadExecutor(), delete.new Request(bookingRemind.getSn()));
                    }
            });
        });

        editOrigin.setOnClickListener(v -> setAddress(0));

        btnAddPoint.setOnClickListener(v -> {
            // New midway slots are inserted just before the destination and the picker opens on
            // that slot. For example, [o, d] becomes [o, null, d] and PlaceActivity targets index
            // 1.
            if (point.size() >= 2) {
                point.add(point.size() - 1, null);
                setAddress(point.size() - 2);
            }
        });

        // The destination is always the last index, so its target moves as midway stops are added.
        editDestination.setOnClickListener(v -> setAddress(point.size() - 1));

        editNotifyDate.setOnClickListener(v -> setSelectDialog("Remind"));
    }

    private void init() {
        pickTeamSetting = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        // Asks for calendar access only while the stored "isRequestCalendarPermission" flag is
        // still true. Choosing skip on Android 13 and later stores false, so the prompt is not
        // shown again.
        if (!activity.checkWriteCalendarPermission()) {
            // 是否需要權限
            if (pickTeamSetting.getBoolean("isRequestCalendarPermission", true)) {
                // 權限警告
                String title = app.getString(R.string.note);
                String content = app.getString(R.string.menu_history_booking_remind_calendar_alert_msg);
                // From Android 13 the user is sent to the app's system settings page to grant
                // access. Older versions request the permission directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    JDialog.showDialog(activity, title, content, -1, new Object[]{
                        app.getString(R.string.skip), (DialogInterface.OnClickListener) (dialog, which) -> {
                            pickTeamSetting.edit().putBoolean("isRequestCalendarPermission", false).commit();
                            dialog.dismiss();
                        },
                        app.getString(R.string.to_setting), (DialogInterface.OnClickListener) (dialog, which) -> {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                startActivity(intent);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    activity.requestWriteCalendarPermission();
                }
            }
        }
        // On versions before Android 13, read permission is also requested whenever write
        // permission is still missing after the block above.
        if (!activity.checkWriteCalendarPermission() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            activity.requestReadCalendarPermission();

        // Without notification permission the reminder cannot alert the user, so a dialog offers
        // the app's notification settings. Failures to open that screen are ignored.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            // 權限警告
            String title = app.getString(R.string.note);
            String content = app.getString(R.string.menu_history_booking_remind_alert_msg);
            JDialog.showDialog(activity, title, content, -1, new Object[]{
                    app.getString(R.string.skip), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss(),
                    app.getString(R.string.to_setting), (DialogInterface.OnClickListener) (dialog, which) -> {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
            });
        }
        // Reads the reminder after the permission prompts. setDetail and every save path rely on
        // it being non-null.
        bookingRemind = (BookingRemind) getArguments().getSerializable("bookingRemind");
        setDetail();
    }

    private void setDetail() {
        // Uses one minute from now as the reference time, so the date picker defaults to that day.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        // Builds the point list as origin, any midway stops, then destination, each only if
        // present. setPoint then redraws the views and writes the list back into bookingRemind.
        if (bookingRemind != null) {
            editTopic.setText(bookingRemind.getName());
            editNotifyDate.setText(bookingRemind.getNotifyTime());

            if (bookingRemind.getOnLocation() != null) {
                editOrigin.setText(bookingRemind.getOnLocation().getDisplay());
                point.add(new Address(bookingRemind.getOnLocation().getDisplay(), bookingRemind.getOnLocation().getLocation()));
            }

            if (bookingRemind.getMidwayLocation() != null) {
                for (Address address : bookingRemind.getMidwayLocation()) {
                    point.add(address);
                }
            }

            if (bookingRemind.getOffLocation() != null) {
                editDestination.setText(bookingRemind.getOffLocation().getDisplay());
                point.add(new Address(bookingRemind.getOffLocation().getDisplay(), bookingRemind.getOffLocation().getLocation()));
            }
            setPoint();
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    // 年月日選擇
    @SuppressLint({"DefaultLocale", "InflateParams"})
    private void setSelectDialog(String selectTag) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.picker_dialog);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.item_booking_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogTitle = dialogView.findViewById(R.id.dialog_title);
        btnDialogOk = dialogView.findViewById(R.id.btn_dialog_ok);
        dialogLayout = dialogView.findViewById(R.id.layout_dialog);
        // Only "Remind" and "Date" are accepted; any other tag throws. "Date" makes the same
        // dialogs but does not write the result into the form.
        switch (selectTag) {
            case "Remind":
            case "Date":
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + selectTag);
        }
        dialogTitle.setText(app.getString(R.string.booking_dialog_date));
        btnDialogOk.setTag("date");
        btnDialogOk.setText(app.getString(R.string.next));
        final DatePicker datePicker = new DatePicker(new ContextThemeWrapper(activity, R.style.date_picker));
        datePicker.updateDate(year, month, day);
        // Days before today cannot be chosen, and the picker starts at the last chosen date or at
        // the date from setDetail.
        datePicker.setMinDate(System.currentTimeMillis());
        dialogLayout.addView(datePicker);
        // Recomputed each time the dialog opens so the time picker's default and minimum are one
        // minute from the moment of opening.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        btnDialogOk.setOnClickListener(v -> {
            alertDialog.dismiss();
            String pickerKind = btnDialogOk.getTag().toString();
            btnDialogOk.setText(app.getString(R.string.complete));
            year = datePicker.getYear();
            month = datePicker.getMonth();
            day = datePicker.getDayOfMonth();
            // Builds the text as a leading space, the year, the 1-based month and the day
            // zero-padded with slashes, then a space. The time picker later appends HH:mm in
            // 24-hour form to give the yyyy/MM/dd HH:mm text that checkNotifyTimeValid and
            // getCalendarEventValue parse.
            StringBuilder builder = new StringBuilder().append(" ")
                    .append(String.format("%d/%02d/%02d",
                            datePicker.getYear(),
                            datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()))
                    .append(" ");
            TimePickerDialog pickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {
                timeHour = hourOfDay;
                timeMinute = minute;
                builder.append(String.format("%02d:%02d", timeHour, timeMinute));
                if (!selectTag.equals("Date")) {
                    editNotifyDate.setText(builder.toString());
                    bookingRemind.setNotifyTime(editNotifyDate.getText().toString());
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            pickerDialog.setAccentColor(activity.getResources().getColor(R.color.main_style));
            pickerDialog.setTitle(app.getString(R.string.booking_dialog_time));

            // When the picked date matches the reference date, times earlier than one
            // minute from now are blocked. For example, at 14:04 the earliest selectable time is
            // 14:05; other days allow any time from 00:00.
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                    && day == calendar.get(Calendar.DAY_OF_MONTH)) {
                pickerDialog.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
            } else {
                pickerDialog.setMinTime(0, 0, 0);
            }
            switch (pickerKind) {
                case "date":
                    // The date picker is removed from the dialog layout before the time dialog is
                    // shown.
                    dialogLayout.removeAllViews();
                    pickerDialog.show(activity.getSupportFragmentManager(), "");
                    break;
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public final void setAddress(int index) {
        activity.hideKeyboard();
        toEditAddress(index);
    }

    /**
     * Redraws midway rows from the point list, fills or clears the origin and destination fields,
     * and then copies the list back into bookingRemind. Null midway slots get no row and are left
     * out of the midway list sent to the server.
     */
    public void setPoint() {
        if (layoutPoint != null) {
            layoutPoint.removeAllViews();
        }

        // The number of midway slots is the size minus the two ends. With midWaysCount 2, a list
        // of four points hides the add button and three keeps it visible.
        if (point.size() - 2 >= midWaysCount) {
            btnAddPoint.setVisibility(View.GONE);
        } else {
            btnAddPoint.setVisibility(View.VISIBLE);
        }

        ArrayList<Address> midPoints = new ArrayList<>();
        for (int i = 0; i < point.size(); i++) {
            if (i != 0 && i != point.size() - 1) {
                if (point.get(i) != null) {
                    midPoints.add(point.get(i));
                    View midView = LayoutInflater.from(activity).inflate(R.layout.item_booking_point, null);
                    TextView textPoint = midView.findViewById(R.id.edit_midway);
                    textPoint.setText(point.get(i).getDisplay());
                    layoutPoint.addView(midView);

                    final int index = i;
                    textPoint.setOnClickListener(v -> setAddress(index));
                }
            } else {
                if (point.get(i) != null) {
                    updateAddress(point.get(i), i);
                } else if (i == 0) {
                    editOrigin.setText("");
                } else if (i == point.size() - 1) {
                    editDestination.setText("");
                }
            }
        }

        // An empty list leaves the stored locations unchanged. Otherwise the first and last
        // entries become origin and destination even when they are null placeholders.
        if (point.size() > 0) {
            bookingRemind.setOnLocation(point.get(0));
            bookingRemind.setOffLocation(point.get(point.size() - 1));
            bookingRemind.setMidwayLocation(midPoints);
        }
    }

    /**
     * Sets the field text only for the two end indexes; midway rows are drawn by setPoint itself.
     */
    private void updateAddress(Address address, int index) {
        if (address != null) {
            if (index == 0) {
                editOrigin.setText(address.getDisplay());
            } else if (index == point.size() - 1) {
                editDestination.setText(address.getDisplay());
            }
            point.set(index, address);
        }
    }

    public final void toEditAddress(int index) {
        Intent intent = new Intent(activity, PlaceActivity.class);
        Bundle data = new Bundle();
        // Sends the whole list plus the target index so PlaceActivity can return an edited list,
        // which onActivityResult receives under request code 7.
        data.putSerializable("point", point);
        data.putInt("midWaysCount", midWaysCount);
        data.putInt("target", index);
        intent.putExtras(data);
        startActivityForResult(intent, 7);
    }

    private void showInvalidDialog(String message) {
        String title = app.getString(R.string.note);
        JDialog.showDialog(activity, title, message, -1,
                new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
    }

    /**
     * Calendar writes need read permission as checked here. Any failure from the provider is
     * swallowed, so saving the reminder never fails because of the calendar.
     */
    public final void insertCalendarEvent() {
        try {
            if (activity.checkReadCalendarPermission()) {
                activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, getCalendarEventValue());
            }
        } catch (Exception exception) {
        }
    }

    public void updateCalendarEvent() {
        if (activity.checkReadCalendarPermission()) {
            ContentResolver contentResolver = activity.getContentResolver();
            // Updates the row keyed by twice the sn when it exists and inserts a fresh one
            // otherwise. For example, sn 15 maps to event id 30.
            if (checkEventExist()) {
                contentResolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                                bookingRemind.getSn() + bookingRemind.getSn()), getCalendarEventValue(),
                        null, null);
            } else {
                insertCalendarEvent();
            }
        }
    }

    /**
     * Deletes the event keyed by twice the sn with the same derived id used when inserting. Errors
     * are ignored.
     */
    public final void deleteCalendarEvent() {
        try {
            if (activity.checkReadCalendarPermission()) {
                activity.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                        bookingRemind.getSn() + bookingRemind.getSn()), null, null);
            }
        } catch (Exception exception) {
        }
    }

    // 設定行事曆詳細
    public final ContentValues getCalendarEventValue() {
        // The event starts at the reminder time parsed from the form and lasts 60 minutes. A parse
        // failure is rethrown as an unchecked exception, which is then caught by the caller's
        // exception handler.
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        try {
            beginTime.setTime(dateFormat.parse(editNotifyDate.getText().toString()));
            endTime.setTime(dateFormat.parse(editNotifyDate.getText().toString()));
            endTime.add(Calendar.MINUTE, 60);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        StringBuilder address = new StringBuilder();
        if (bookingRemind.getMidwayAddress() != null && bookingRemind.getMidwayAddress().size() > 0) {
            for (Address mid : bookingRemind.getMidwayLocation()) {
                address.append(app.getString(R.string.booking_title_midway)).append("：").append(mid.getDisplay());
            }
        }

        // The event title holds the whole reminder as lines: the reminder label and topic, the
        // call time, the origin, midway stops when present and the destination.
        StringBuilder detail = new StringBuilder();
        detail.append(app.getString(R.string.menu_history_tab_booking_remind)).append("，")
                .append(bookingRemind.getName()).append('\n')
                .append(app.getString(R.string.menu_history_tab_booking_remind_call_car)).append("：")
                .append(bookingRemind.getNotifyTime()).append('\n')
                .append(app.getString(R.string.booking_title_origin)).append("：")
                .append(bookingRemind.getOnLocation().getDisplay()).append('\n')
                .append(address).append(address.length() > 0 ? '\n' : "")
                .append(app.getString(R.string.booking_title_destination)).append("：")
                .append(bookingRemind.getOffLocation().getDisplay());

        activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
        values.put(CalendarContract.Events.TITLE, detail.toString());
        values.put(CalendarContract.Events.CALENDAR_ID, getCalendar());
        // Sets the event id explicitly to twice the sn, so updateCalendarEvent, checkEventExist
        // and deleteCalendarEvent can find this row again without storing the provider's id.
        values.put(CalendarContract.Events._ID, bookingRemind.getSn() + bookingRemind.getSn());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        return values;
    }

    public int getCalendar() {
        // Picks the first calendar that is both visible and marked primary. It returns 0 when none
        // matches or the query gives no cursor.
        final String CALENDERS_WHERE = "visible = 1 AND isPrimary = 1";

        ContentResolver resolver = activity.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, CALENDERS_WHERE, null, null);

        long calendarId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            calendarId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        }
        if (cursor != null)
            cursor.close();
        return (int) calendarId;
    }

    /**
     * Returns true only when the form's time parses and lies strictly in the future. An empty or
     * malformed text, or a time already passed, gives false.
     */
    public final boolean checkNotifyTimeValid() {
        Calendar remindTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        try {
            remindTime.setTime(dateFormat.parse(editNotifyDate.getText().toString()));
            long diff = remindTime.getTimeInMillis() - now.getTimeInMillis();
            if (diff > 0) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Looks up an event whose _id equals twice the sn. Without permission it requests read access
     * and reports false, so the caller falls back to an insert.
     */
    public boolean checkEventExist() {
        if (activity.checkReadCalendarPermission()) {
            ContentResolver cr = activity.getContentResolver();
            Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
            Cursor cur = cr.query(EVENTS_URI, new String[]{CalendarContract.Calendars._ID}, " _id = ? ",
                    new String[]{String.valueOf(bookingRemind.getSn() + bookingRemind.getSn())}, null);

            // 沒有才插入 (a phone with no calendar provider answers no cursor)
            boolean exists = cur != null && cur.moveToFirst();
            if (cur != null) {
                cur.close();
            }
            if (exists) {
                return true;
            }
        } else {
            activity.requestReadCalendarPermission();
        }
        return false;
    }

    /**
     * Set by the screen that opens this fragment. It is called after a successful create, update
     * or delete.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
