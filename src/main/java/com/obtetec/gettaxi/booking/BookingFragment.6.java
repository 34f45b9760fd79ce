/*
 * Runs the booking form's pickers and counters and reacts to the booking estimate reply. A date
 * picker leads to a time picker, and together they write a red-highlighted date and time into
 * textDate. A list dialog picks an hours option into editHours. Plus and minus buttons keep the
 * passenger and baggage counts within limits, and checkboxes collect the chosen extra fees into
 * otherFees. All state sits in public fields: the view references, bookingType, bookingSetting,
 * hoursList and maxPassenger must be assigned before these methods run. getEstimate sends the
 * server reply on to booking, a warning, a reminder, an error dialog or the booking list.
 */
package com.obtetec.gettaxi.booking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.ListSelectAdapter;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingHours;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every dialog and listener reads and writes the same public fields. A value set in one step, such
 * as the date, the hours or the counts, is the one later steps and callers see.
 */
public class BookingFragment extends BaseFragment {
    // 日曆
    public Calendar calendar;
    // 原始資料
    public ArrayList<Address> point = new ArrayList<>(2);
    // Key:ID,Value:DriverCannedMsg
    public HashMap<String,DriverCannedMsg> dispMsg;
    /**
     * Passed unchanged to PlaceActivity under the "msg_callcar" key.
     */
    public String msgCallcar;
    /**
     * The dialog most recently shown by setSelectDialog. The OK and list click handlers dismiss
     * it, which works because it is assigned at the end of setSelectDialog, before any click can
     * arrive.
     */
    public AlertDialog alertDialog;
    // 時間選項
    public ArrayList<BookingHours> hoursList = new ArrayList<>();
    /**
     * Display labels built from hoursList in the same order, so a list position indexes both
     * arrays.
     */
    public String[] strings;

    /**
     * Source of the midway count for toEditAddress and of the fee list for setOtherFees. It must
     * be non-null before either is called.
     */
    public BookingSetting bookingSetting;
    /**
     * When its type equals bookingType, the fee ids it holds are ticked in advance by
     * setOtherFees.
     */
    public BookingRemind bookingRemind;
    //預約 其他選項
    public ArrayList<BookingOtherFee> otherFees = new ArrayList<>();
    /**
     * Maps a fee id to its fee object. Each checkbox's view id is a fee id, so the checkbox
     * listener can find the matching fee.
     */
    public HashMap<Integer,BookingOtherFee> otherFeesHashMap = new HashMap<>();
    //乘客行李數量最大值
    public int maxPassenger,maxBaggage;
    //乘客行李數量
    public int passengerNum,baggageNum;
    /**
     * Compared against "AirportPickUp", "AirportSeeOff" and "Delivery". It must be non-null
     * because equals is called on it directly.
     */
    public String bookingType;
    //日期
    public int year,month, day;
    //點選範圍時間
    public int hours,timeHour,timeMinute= 0;

    public TextView dialogTitle;
    public MtaxiButton btnDialogOk;
    public LinearLayout dialogLayout;
    /**
     * After a pick, setSelectList overwrites this field's view id with the chosen list position.
     */
    public EditText editHours;
    public TextView textDate;
    /**
     * The text must always be a plain integer, because every counter handler parses it with
     * Integer.parseInt or Integer.valueOf.
     */
    public TextView textPassengerNum;
    public TextView textBaggageNum;
    public MtaxiButton btnPassengerPlus;
    public MtaxiButton btnPassengerMinus;
    public MtaxiButton btnBaggagePlus;
    public MtaxiButton btnBaggageMinus;
    public LinearLayout otherFeeLayout;
    public LinearLayout checkBoxLayout;

    /**
     * 開啟指定類別的選項對話框(日期或時數)
     */
    public final void setSelectDialog(String types){
        // A fresh builder and layout are created on each call, so the dialog field references
        // below always point at the newest dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity,R.style.picker_dialog);
        final View layout = activity.getLayoutInflater().inflate(R.layout.item_booking_dialog, null);
        dialog.setView(layout);
        // These shared fields are replaced on each call, and the OK listener reads btnDialogOk
        // through the field rather than a local.
        dialogTitle = layout.findViewById(R.id.dialog_title);
        btnDialogOk = layout.findViewById(R.id.btn_dialog_ok);
        dialogLayout = layout.findViewById(R.id.layout_dialog);

        // Only "Date" and "Hours" are accepted, matched case-sensitively. Any other value throws
        // before a dialog is created.
        switch (types){
            case "Date":
                dialogTitle.setText(app.getString(R.string.booking_dialog_date));
                // The tag is read back in the OK handler to choose the next step after dismissal.
                btnDialogOk.setTag("date");
                btnDialogOk.setText(app.getString(R.string.next));
                //設定日曆
                DatePicker datePicker = new DatePicker(new ContextThemeWrapper(activity,R.style.date_picker));
                // 設定年月日為最新日期
                datePicker.updateDate(year,month,day);
                // 設定日期選單顯示的下限
                datePicker.setMinDate(System.currentTimeMillis());
                // The picker is added programmatically. It is removed again before the time picker
                // opens.
                dialogLayout.addView(datePicker);

                // Captured when the dialog opens, not when OK is tapped. Now plus 10 minutes is
                // both the time picker's default and its earliest time for today.
                calendar = Calendar.getInstance();
                //setMinTime  設定時間往後推 10 分鐘
                calendar.add(Calendar.MINUTE, 10);
                // OK closes the date dialog, stores the date, builds the title text and opens a
                // time picker whose listener completes textDate.
                btnDialogOk.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        String type = btnDialogOk.getTag().toString();
                        btnDialogOk.setText(app.getString(R.string.complete));

                        // The month is zero-based as DatePicker returns it, which is why the
                        // display below adds 1.
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        day = datePicker.getDayOfMonth();
                        //設置日期
                        /*
                        ForegroundColorSpan的start 和 end 代表字串中要被設置的範圍。
                         */
                        final SpannableStringBuilder builder = new SpannableStringBuilder(app.getString(R.string.booking_title));
                        builder.append(" ");
                        //取開頭不會被吃掉的 position
                        final int start = builder.length();
                        // Example: year Y, month index 2 and day 5 produce "Y/03/05 " with a
                        // trailing space, ahead of the time that will be appended later.
                        builder.append(String.format("%d/%02d/%02d",datePicker.getYear(),(datePicker.getMonth() + 1),datePicker.getDayOfMonth()))
                                .append(" ");
                        // The 24-hour picker opens at the hour and minute of calendar. Its
                        // listener appends the chosen time to the same builder and writes the
                        // result into textDate.
                        final TimePickerDialog dateDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                        timeHour = hourOfDay;
                                        timeMinute = minute;
                                        builder.append(String.format("%02d:%02d", timeHour, timeMinute));
                                        // The span runs from start, just after the title and
                                        // space, to the current end. Only the date and time turn
                                        // red; the title text stays uncoloured.
                                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.Light_Red)),
                                                start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textDate.setText(builder);
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                true
                        );
                        // After the accent colour and title, the minimum time is set. It is now
                        // plus 10 minutes when the chosen day of month equals calendar's day, and
                        // midnight otherwise.
                        dateDialog.setAccentColor(activity.getResources().getColor(R.color.Light_Red));
                        // 時間選單title
                        dateDialog.setTitle(app.getString(R.string.booking_dialog_time));
                        // 加入下限
                        if (day == calendar.get(Calendar.DAY_OF_MONTH))
                            dateDialog.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
                        else
                            dateDialog.setMinTime(0, 0, 0);

                        // Only the "date" tag leads on. It clears the date picker from the shared
                        // layout, then shows the time picker through the fragment manager.
                        switch (type){
                            case "date":
                                dialogLayout.removeAllViews();
                                dateDialog.show(requireFragmentManager(), "");
                                break;
                        }
                    }
                });
                break;
            case "Hours":
                // The hours branch reuses the same dialog layout with a list instead of a picker,
                // and hides the OK button.
                dialogTitle.setText(app.getString(R.string.booking_dialog_hours));
                //轉成字串陣列
                strings = new String[hoursList.size()];
                // Builds one label per hoursList entry. An empty hoursList gives an empty list.
                for(int i = 0;i<hoursList.size();i++) {
                     strings[i] = hoursList.get(i).getDisplay();
                 }
                // The target is always editHours, so the list click handler updates the hours
                // fields.
                setSelectList(editHours,strings);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + types);
        }
        // Create and show are shared by both branches. The throw in the default branch means no
        // dialog appears for an unknown type.
        alertDialog = dialog.create();
        alertDialog.show();
        //Need to be placed below show
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The existing window attributes are copied first so that only the width and height
        // change.
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Makes the dialog span the full screen width while keeping its height fitted to its
        // content.
        alertDialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
    }

    /**
     * (下拉式選單)
     * @param editText 選項
     * @param data 選單內容
     */
    public final void setSelectList(final EditText editText, final String[] data) {
        //選項按鈕
        btnDialogOk.setVisibility(View.GONE);

        // The list is added into dialogLayout, which setSelectDialog has just inflated.
        // btnDialogOk and dialogLayout must therefore be set before this is called.
        ListView listView = new ListView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        listView.setLayoutParams(layoutParams);
        // The adapter is given the field's current id. After an earlier pick, that id holds the
        // position chosen last time.
        listView.setAdapter(new ListSelectAdapter(activity, R.layout.item_select_array, data, editText.getId()));
        listView.setDivider(null);
        dialogLayout.addView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only editHours is handled. For any other field, a click just closes the dialog.
                if(editText==editHours){
                    // Looks up the same position in hoursList that the label came from. Example:
                    // tapping the third row sets hours to hoursList.get(2).getHours().
                    hours = hoursList == null ? 0 : hoursList.get(position).getHours();
                    editText.setText(data[position]);
                    // Stores the chosen index as the view id, which the next setSelectList call
                    // passes to the adapter.
                    editText.setId(position);
                }

                // Dismisses the dialog shown last by setSelectDialog.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 開頁面 編輯地址
     */
    public final void toEditAddress(int target, Address originKeyword){
        // For airport pickup the origin is locked, and for airport see-off the destination is
        // locked. Any other type locks neither.
        boolean isOriginLock = bookingType.equals("AirportPickUp");
        boolean isDestLock = bookingType.equals("AirportSeeOff");
        //跳至 打車頁面 PlaceActivity
        Intent intent = new Intent(activity,PlaceActivity.class);
        Bundle bundle = new Bundle();
        // The whole address list is sent, and target tells PlaceActivity which entry to edit.
        bundle.putSerializable("point",point);
        bundle.putInt("midWaysCount",bookingSetting.getMidWaysCount());
        bundle.putBoolean("isFromBooking",true);
        bundle.putBoolean("isOriginLock",isOriginLock);
        bundle.putBoolean("isDestLock",isDestLock);
        bundle.putInt("target",target);
        bundle.putSerializable("disp_msg",dispMsg);
        bundle.putString("msg_callcar",msgCallcar);
        // The keyword extra is added only when an address is given. Otherwise it is left out of
        // the bundle entirely.
        if(originKeyword!=null) {
            bundle.putSerializable("keyword", originKeyword);
        }
        intent.putExtras(bundle);
        // Request code 7 identifies this editor's result when it comes back to the fragment.
        startActivityForResult(intent, 7);
    }

    /**
     * 行李數與乘客上限數及
     * PassengerPlus:乘客數
     * BaggagePlus: 行李數
     * @param eventType 事件類型
     * @param btnLimit 其他事件時要鎖住的按鈕
     */
    public final void setPlusBtnLocked(String eventType,MtaxiButton btnLimit){
        // Each plus case raises one counter by one, re-reads both counters from their text views
        // and disables any plus button whose limit is now reached.
        switch (eventType){
            case "PassengerPlus":
                //乘客數減 mark
                btnPassengerMinus.setBackgroundResource(R.drawable.ic_minus_btn_enable);
                btnPassengerMinus.setEnabled(true);
                //乘客數加
                int passenger = Integer.valueOf(textPassengerNum.getText().toString());
                textPassengerNum.setText(""+(passenger+1));
                //帶入新資料
                passengerNum = Integer.parseInt(textPassengerNum.getText().toString());
                //最大行李數量為 8
                maxBaggage = 8;
                // Baggage is re-read here as well, so the baggage limit check below uses current
                // values.
                baggageNum = Integer.parseInt(textBaggageNum.getText().toString());
                // Disables plus only when the count equals maxPassenger exactly. Example: with
                // maxPassenger 4, going from 3 to 4 disables it.
                if(passengerNum==maxPassenger) {
                    //乘客數加mark
                    btnPassengerPlus.setBackgroundResource(R.drawable.ic_plus_btn_disable);
                    btnPassengerPlus.setEnabled(false);
                }
                //行李數 >= 上限
                if(baggageNum>=maxBaggage){
                    //行李數加 mark
                    btnBaggagePlus.setBackgroundResource(R.drawable.ic_plus_btn_disable);
                    btnBaggagePlus.setEnabled(false);
                }
                break;
            // Mirrors the passenger case for baggage, with the limit fixed at 8 in maxBaggage.
            case "BaggagePlus":
                //行李數減 mark
                btnBaggageMinus.setBackgroundResource(R.drawable.ic_minus_btn_enable);
                btnBaggageMinus.setEnabled(true);
                //行李數加
                int baggage = Integer.parseInt(textBaggageNum.getText().toString());
                // Example: "7" becomes "8", which reaches maxBaggage and disables baggage plus
                // below.
                textBaggageNum.setText("" + (baggage + 1));
                //將最新資料帶入
                passengerNum = Integer.parseInt(textPassengerNum.getText().toString());
                //最大行李數量為 8
                maxBaggage = 8;
                baggageNum = Integer.parseInt(textBaggageNum.getText().toString());
                // The passenger limit is checked again because both plus buttons share this
                // method.
                if (passengerNum == maxPassenger) {
                    //乘客數加mark
                    btnPassengerPlus.setBackgroundResource(R.drawable.ic_plus_btn_disable);
                    btnPassengerPlus.setEnabled(false);
                }
                //行李數 >= 上限
                if (baggageNum >= maxBaggage) {
                    //行李數加 mark
                    btnBaggagePlus.setBackgroundResource(R.drawable.ic_plus_btn_disable);
                    // At the baggage limit, passenger plus is also disabled if the passenger text
                    // reads 0.
                    btnBaggagePlus.setEnabled(false);
                    //乘客數為 0，乘客數加mark
                    if (Integer.valueOf(textPassengerNum.getText().toString()) == 0) {
                        //乘客數加
                        btnPassengerPlus.setBackgroundResource(R.drawable.ic_plus_btn_disable);
                        btnPassengerPlus.setEnabled(false);
                    }
                }
                break;
            // Uses the stored baggageNum from the last plus or minus call, not the text view.
            // Whatever button is passed in is disabled once that value is 3 or more.
            default:
                //行李數到達 3 個時，鎖住傳入的按鈕
                if(baggageNum>=3){
                    btnLimit.setBackgroundResource(R.drawable.ic_plus_btn_disable);
                    btnLimit.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 行李數與乘客上限數及
     * PassengerMinus:乘客數
     * BaggageMinus: 行李數
     * @param eventType 事件類型
     */
    public final void setPlusBtnUnLocked(String eventType){
        // Each minus case lowers one counter, refreshes the minus buttons through
        // limitPassengerMin and re-enables plus buttons that are back under their limits.
        switch (eventType){
            case "PassengerMinus":
                //乘客數加
                btnPassengerPlus.setBackgroundResource(R.drawable.ic_plus_btn);
                btnPassengerPlus.setEnabled(true);
                //乘客數-1 (最少 1 人)
                if(Integer.parseInt(textPassengerNum.getText().toString())>1){
                    // The decrement happens only above 1, so the passenger count never drops below
                    // 1 here.
                    textPassengerNum.setText(""+(Integer.parseInt(textPassengerNum.getText().toString())-1));
                }
                //行李或乘客數 已到最小值,mark減號
                limitPassengerMin();
                //帶入新資料
                passengerNum = Integer.valueOf(textPassengerNum.getText().toString());
                //最大行李數量為 8
                maxBaggage = 8;
                // Baggage plus comes back when baggage is under 8. Passenger plus is re-enabled
                // only inside that branch.
                baggageNum = Integer.parseInt(textBaggageNum.getText().toString());
                if(baggageNum<maxBaggage){
                    //行李數加
                    btnBaggagePlus.setBackgroundResource(R.drawable.ic_plus_btn);
                    btnBaggagePlus.setEnabled(true);
                    if(passengerNum<maxPassenger){
                        //乘客數加
                        btnPassengerPlus.setBackgroundResource(R.drawable.ic_plus_btn);
                        btnPassengerPlus.setEnabled(true);
                    }
                }
                break;
            // Lowers the baggage count with no floor check of its own. The lower bound is kept
            // because limitPassengerMin disables this minus button at the minimum.
            case "BaggageMinus":
                //行李數加
                btnBaggagePlus.setBackgroundResource(R.drawable.ic_plus_btn);
                // Baggage plus is re-enabled at once because the count is about to fall below its
                // current value.
                btnBaggagePlus.setEnabled(true);
                //行李數-1
                textBaggageNum.setText(""+(Integer.parseInt(textBaggageNum.getText().toString())-1));
                //行李或乘客數 已到最小值,mark減號
                limitPassengerMin();
                //帶入新資料
                passengerNum = Integer.valueOf(textPassengerNum.getText().toString());
                //最大行李數量為 8
                maxBaggage = 8;
                // Both counters are re-read after limitPassengerMin so that the limit checks below
                // use the new text.
                baggageNum = Integer.parseInt(textBaggageNum.getText().toString());
                if(baggageNum<maxBaggage){
                    //行李數加
                    btnBaggagePlus.setBackgroundResource(R.drawable.ic_plus_btn);
                    btnBaggagePlus.setEnabled(true);

                    // Passenger plus is restored only when baggage is under 8 and passengers are
                    // under maxPassenger.
                    if(passengerNum<maxPassenger){
                        //乘客數加
                        btnPassengerPlus.setBackgroundResource(R.drawable.ic_plus_btn);
                        btnPassengerPlus.setEnabled(true);
                    }
                }
                break;
        }
    }

    /**
     * 行李或乘客數 已到最小值,mark減號
     */
    public final void limitPassengerMin(){
        //乘客數到達１（下限），乘客數減防呆
        if(Integer.valueOf(textPassengerNum.getText().toString())<=1){
            //乘客數-1 mark
            btnPassengerMinus.setBackgroundResource(R.drawable.ic_minus_btn_disable);
            // The passenger minus is disabled at 1 or below, matching the floor of 1 kept by the
            // PassengerMinus case.
            btnPassengerMinus.setEnabled(false);
        }
        // The baggage floor depends on the type: Delivery needs at least one bag, all other types
        // may have none.
        boolean isDelivery = bookingType.equals("Delivery");
        //行李數到達下限（Delivery 為 1，其他為 0），行李數減防呆
        if(Integer.valueOf(textBaggageNum.getText().toString())==(isDelivery?1:0)){
            //行李數-1 mark
            btnBaggageMinus.setBackgroundResource(R.drawable.ic_minus_btn_disable);
            // This triggers only when the count equals the floor exactly. Example: Delivery with 1
            // bag disables minus, while 2 bags leaves it enabled.
            btnBaggageMinus.setEnabled(false);
        }
    }

    /**
     * 設置其他選項
     */
    public final void setOtherFees(){
        // Old rows are cleared first so that repeated calls do not stack duplicate checkboxes.
        checkBoxLayout.removeAllViews();
        // With no fee list, the whole section is hidden and no checkboxes are built.
        if(bookingSetting.getOtherFees()!=null) {

            // One row holding one checkbox is built per fee, and each fee is registered in
            // otherFeesHashMap under its id.
            otherFeeLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < bookingSetting.getOtherFees().size(); i++) {
                //將資料與ID 綁起來
                otherFeesHashMap.put(bookingSetting.getOtherFees().get(i).getId(),bookingSetting.getOtherFees().get(i));
                TableRow tableRow = new TableRow(activity);
                TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margin and the padding below are raw pixel values, not dp.
                params.bottomMargin = 15;
                tableRow.setLayoutParams(params);
                final CheckBox checkBox = new CheckBox(activity);
                //使用 ID 值來辨別各個其他費用
                checkBox.setId(bookingSetting.getOtherFees().get(i).getId());
                //名稱
                checkBox.setText(bookingSetting.getOtherFees().get(i).getName());
                //内文
                checkBox.setTextSize(14);
                //設定核取方塊的按鈕外觀
                checkBox.setButtonDrawable(R.drawable.booking_checkbox);

                //依預約提醒資料，預先勾選選項
                if(bookingRemind!=null&&bookingRemind.getType().equals(bookingType)) {
                    // Ticks the box when the reminder's fee id list holds this fee's id.
                    if (bookingRemind.getOtherFeeList() != null && bookingRemind.getOtherFeeList().contains(checkBox.getId())) {
                        // This runs before the listener is attached at 440, so a box ticked here
                        // does not add its fee to otherFees.
                        checkBox.setChecked(true);
                    }
                }

                // The row is added to checkBoxLayout, which was cleared at the start of the
                // method.
                checkBox.setPadding(20, 5, 0, 15);
                tableRow.addView(checkBox);
                checkBoxLayout.addView(tableRow);

                // Finds the fee through the checkbox id. Ticking appends it to otherFees, and
                // unticking removes one matching entry.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking the same box repeatedly alternates add and remove, so the
                            // list holds the fee at most once through this listener.
                            if(isChecked){
                                //加入已選的其他費用
                                otherFees.add(otherFeesHashMap.get(checkBox.getId()));
                            }else{
                                otherFees.remove(otherFeesHashMap.get(checkBox.getId()));
                            }
                    }
                });
            }
        }else{
            otherFeeLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 處理預約估價回傳資料
     * @param bookingEstimate 估價結果
     */
    public final void getEstimate(final BookingEstimate bookingEstimate){
        // Any stored booking JSON on the shared dispatchInfo is cleared before the reply is
        // handled, whatever its status.
        if(DispatchActivity.dispatchInfo !=null){
            DispatchActivity.dispatchInfo.setJsonBookInfo(null);
        }
        // The branches are tested in order, and the first match wins. Example: an "Err" reply with
        // both estHours and notYetStartedSn positive shows the invalid dialog, not the reminder.
        if(bookingEstimate.getStatus().equals("Ok")&&isAdded()){
            // A non-empty alert string outside call-car mode asks the user to choose before going
            // on. Otherwise the booking proceeds directly.
            if(bookingEstimate.getBookingEstimateAlertString()!=null&&bookingEstimate.getBookingEstimateAlertString().length()>0&&(!TaxiApp.isCallCar())){
                // One choice opens the booking list through toBookingStateList; the other
                // continues the order.
                JDialog.showDialog(activity,app.getString(R.string.note),bookingEstimate.getBookingEstimateAlertString(),app.getString(R.string.booking_check_state),app.getString(R.string.booking_note_old_order_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toBookingStateList();
                    }
                },true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Call-car mode is checked again at click time. When it is off, continuing
                        // needs the phone number to be typed in again.
                        if(TaxiApp.isCallCar()){
                            getBookingInfo(bookingEstimate);
                        }else{
                            JDialog.showEditPhoneDialog(activity, app.getString(R.string.note),
                                    app.getString(R.string.booking_repeat_order_msg), -1,
                                    app.getString(R.string.slide_cancel_call), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, app.getString(R.string.booking_repeat_order_confirm), new DialogInterface.OnClickListener() { //確認再次叫車
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reads the text typed into the dialog's view with id
                                            // 1001.
                                            EditText editText = ((Dialog) dialog).findViewById(1001);
                                            String editPhone = editText.getText().toString();
                                            // Only an exact match with the app's phone number
                                            // continues the booking. Any other input shows a
                                            // failure notice and books nothing.
                                            if(editPhone.equals(app.getPhone())){
                                                getBookingInfo(bookingEstimate);
                                            }else{
                                                JDialog.showDialog(activity, null,
                                                        app.getString(R.string.call_more_car_verify_fail_msg), -1,
                                                        new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }});
                                            }
                                        }
                                    });

                        }
                    }
                },-1);
            }else{
                // No alert to confirm, so the booking goes ahead at once.
                getBookingInfo(bookingEstimate);
            }
        }else if(bookingEstimate.getStatus().equals("Err") && bookingEstimate.getEstHours() > 0){
            // The error message is shown together with the estimated hours the reply carries.
            showInvalidDialog(bookingEstimate.getMsg(), bookingEstimate.getEstHours());
        }else if (bookingEstimate.getStatus().equals("Err") && bookingEstimate.getNotYetStartedSn() > 0) {
            // A positive not-yet-started serial leads to the reminder dialog.
            showBookingRemindDialog(bookingEstimate);
        }else if(bookingEstimate.getStatus().equals("Err") && bookingEstimate.isShiftToImmediatelyDispatch()){
            // When the reply shifts the request to immediate dispatch, a fixed route goes through
            // fixRouteToCallTaxi. Otherwise the scheduled time is passed on, as an empty string
            // when the reply has no book value.
            String schTime = "";
            if(bookingEstimate.isFixRoute()){
                fixRouteToCallTaxi(bookingEstimate);
            }else{
                if(bookingEstimate.getBook() != null){
                    schTime = bookingEstimate.getBook().toString();
                }
                setGetBookingEstimate(bookingEstimate, schTime, true);
            }
        }else if(bookingEstimate.getShiftPin()!=null){

            // Reached for a non-null shift pin that none of the earlier error cases matched. Its
            // only button opens the booking list and closes the dialog.
            JDialog.showDialog(activity, app.getString(R.string.booking_b320_book_success),
                    bookingEstimate.getMsg(), -1, new Object[]{
                            app.getString(R.string.booking_note_check), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toBookingStateList();
                                    dialog.dismiss();
                                }
                            }});

        } else{
            // Every other reply is shown as invalid with 0 hours.
            showInvalidDialog(bookingEstimate.getMsg(), 0);
        }
    }

    /**
     * Adds a calendar reminder keyed by the reply's not-yet-started serial, then shows the
     * message. The edit button opens MenuHistory with tabIndex 2.
     */
    public final void showBookingRemindDialog(BookingEstimate bookingEstimate) {
        // 加入預約提醒行事曆
        insertCalendarEvent(String.valueOf(bookingEstimate.getNotYetStartedSn()));
        JDialog.showDialog(activity, app.getString(R.string.note), bookingEstimate.getMsg(), -1,
                new Object[]{app.getString(R.string.menu_history_booking_remind_alert_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, MenuHistory.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("tabIndex", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }});
    }

    /**
     * 進入訂位清單
     */
    public final void toBookingStateList(){
        // The list fragment receives this fragment's own arguments.
        BookingStateList bookingList = new BookingStateList();
        bookingList.setArguments(getArguments());
        startFragment(bookingList,"bookingState");
        // The callback is attached after startFragment. A refresh signal closes the hosting
        // activity, and no refresh leaves it open.
        bookingList.setCallBackData(new BookingStateList.CallBackData() {
            @Override
            public void callBackData(boolean onRefresh) {
                if(onRefresh){
                    activity.finish();
                }
            }
        });
    }

}
