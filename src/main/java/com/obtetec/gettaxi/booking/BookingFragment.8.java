/*
 * Drives a taxi booking form: stops are kept in point, where index 0 is the origin, the last index
 * is the destination and any index between is a midway stop. Receiver details for each stop are
 * gathered in dialogs, and the origin and destination entries are remembered so they can be
 * applied to later stops. The booking time is shared by calendar, year/month/day and hour/min,
 * which setAddBookingTime, showDateTimePicker and getBookingEstimate all read or reset.
 * getBookingEstimate then builds one estimate request from these fields and runs it on a
 * background executor. The view fields, calendar, inTime, bookingType and sharedPreferences are
 * dereferenced without checks, so they must be assigned before any of these methods run.
 */
package com.obtetec.gettaxi.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.R.ViewId;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.BookingDestinationAdapter;
import com.obtetec.gettaxi.adapter.DateTypeAdapter;
import com.obtetec.gettaxi.asynctask.GetBookingEstimate;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingHours;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Nearly all state sits in public fields so that the dialogs, listeners and callbacks below share
 * one copy of it.
 */
public class BookingFragment extends BaseFragment {

    /**
     * Supplies the service types, the pay-method list and the partner flag that go into the
     * estimate request.
     */
    public BookingSetting bookingSetting;

    /**
     * Ordered stops. The initial capacity of 2 is only a sizing hint: the list starts empty, so
     * get(0) throws until stops are added.
     */
    public ArrayList<Address> point = new ArrayList<>(2);
    public ArrayList<BookingHours> hoursList=new ArrayList<>();

    /**
     * Minutes added to the current time by setAddBookingTime; for example, 30 at 14:50 gives
     * 15:20.
     */
    public int addBookingTime;
    public Dialog bookingB320Alert;
    /**
     * Set to true once the B320 notice is confirmed, so later estimate calls skip the notice.
     * Cancel sets it back to false.
     */
    public boolean isCheckBookB320;
    /**
     * Sent as the terminal, except for "168" airport pickups, which use the originAdapter
     * selection instead.
     */
    public String airportTerminal;

    /**
     * Appended to the driver message through UiHelper.Map2Str whenever it is non-empty.
     */
    public HashMap<String, DriverCannedMsg> dispMsg;
    /**
     * Holds the last receiver entered for the origin under "Origin" and for the destination under
     * "Dest". setReceiverInfo copies these onto stops that have none.
     */
    public HashMap<String, Address.ReceiverInfo> receiverInfoMap=new HashMap<>();
    /**
     * Placed at the front of the driver message when non-empty.
     */
    public String msgCallcar;
    /**
     * Booking hour and minute. They are reset to the current time whenever calendar has fallen
     * into the past.
     */
    public int hour;
    public int min;
    public BookingNotAllowFragment bookingNotAllowFragment = new BookingNotAllowFragment();
    public String promoCode,partnerKey,transactionID;
    public AlertDialog dialogDateTimePicker;
    /**
     * Values picked in the time dialog. They reach calendar only when the confirm button is
     * pressed.
     */
    public int timeHour;
    public int timeMinute = 0;
    /**
     * month is zero-based, matching Calendar.MONTH and DatePicker.
     */
    public int year,month,day;
    /**
     * Booking time, formatted as yyyy/MM/dd HH:mm for the estimate request.
     */
    public Calendar calendar;
    public TextView textDate;
    public String bookingType;
    /**
     * When it equals the literal "即時", the picker opens at the current time. The literal is also
     * sent unchanged in the request.
     */
    public String inTime;
    /**
     * When zero, checkDrvMsg leaves the editHours text out of the summary.
     */
    public int hours;
    public TextView textPassengerNum, textBaggageNum;
    public EditText editHours;
    public TextView textOriginInfo,textDestInfo;
    public PayMethod selectedPaymethod;
    public SharedPreferences sharedPreferences;
    /**
     * Cleared, together with the flight text, whenever a date is picked in showDateTimePicker.
     */
    public FlightNumberInfo selectedFlightNumberInfo;
    public EditText editFlight;
    public BookingContact contact;
    public EditText editDrvMessage;
    /**
     * For "168" airport pickups, its selected index plus one is sent as the terminal; for example,
     * selection 0 sends "1".
     */
    public final BookingDestinationAdapter originAdapter = new BookingDestinationAdapter();
    public final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();

    public EditText editReceiverAddress,editReceiverFloor,editReceiverPhone,editReceiverName;
    public MtaxiButton btnReceiverComplete;
    public AlertDialog alertDialog;
    public TextView textReceiverTitle;
    /**
     * Titles the dialog by position: index 0 always counts as the origin, even when point has one
     * element. The last index is the destination and any other is midway. The address box is
     * prefilled from the stop's locale display, falling back to the plain display when that is
     * empty, and dimmed. Existing receiver data prefills the other fields. alertDialog is
     * overwritten on every call, so the complete button dismisses the most recent dialog.
     */
    public final void showReceiverInfoAlert(int index,TextView textinfo,Address.ReceiverInfo infodata){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.picker_dialog);

        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.item_delivery_receiver_info, null);
        builder.setView(dialogView);
        textReceiverTitle = dialogView.findViewById(ViewId.text_receiver_title);
        editReceiverAddress=dialogView.findViewById(ViewId.edit_receiver_address);
        editReceiverFloor=dialogView.findViewById(ViewId.edit_receiver_floor);
        editReceiverPhone=dialogView.findViewById(ViewId.edit_receiver_phone);
        editReceiverName=dialogView.findViewById(ViewId.edit_receiver_name);
        btnReceiverComplete=dialogView.findViewById(ViewId.btn_receiver_complete);
        if (index==0){
            textReceiverTitle.setText(app.getString(R.string.booking_delivery_origin_receiver_title));
        }else if (index==point.size()-1){
            textReceiverTitle.setText(app.getString(R.string.booking_delivery_dest_receiver_title));
        }else{
            textReceiverTitle.setText(app.getString(R.string.booking_delivery_midway_receiver_title));
        }

        if (point.get(index)!=null){
            editReceiverAddress.setText(point.get(index).getLocaleDisplay().length()>0?point.get(index).getLocaleDisplay():point.get(index).getDisplay());
            editReceiverAddress.setAlpha(0.5f);
        }

        if (infodata!=null){
            editReceiverFloor.setText(infodata.getFloor());
            editReceiverPhone.setText(infodata.getPhone());
            editReceiverName.setText(infodata.getName());
        }

        // Reads the edit fields when the button is clicked, not when the dialog opens, so it sends
        // what the user typed.
        btnReceiverComplete.setOnClickListener(view->{
            Address mAddress=point.get(index);
            mAddress.setReceiverInfo(new Address.ReceiverInfo(editReceiverFloor.getText().toString(),editReceiverPhone.getText().toString(),editReceiverName.getText().toString()));
            if (index == 0) {
                // Only origin details are persisted, each key through its own editor. apply writes
                // asynchronously.
                sharedPreferences.edit()
                        .putString("ReceiverInfoFloor", editReceiverFloor.getText().toString())
                        .apply();
                sharedPreferences.edit()
                        .putString("ReceiverInfoPhone", editReceiverPhone.getText().toString())
                        .apply();
                sharedPreferences.edit()
                        .putString("ReceiverInfoName", editReceiverName.getText().toString())
                        .apply();

                textOriginInfo.setText(mAddress.getReceiverInfoString());
                // Remembered under "Origin" so setReceiverInfo can fill it into an origin that has
                // no receiver of its own.
                receiverInfoMap.put("Origin",new Address.ReceiverInfo(editReceiverFloor.getText().toString(),editReceiverPhone.getText().toString(),editReceiverName.getText().toString()));
            }else if (index == point.size() - 1) {
                receiverInfoMap.put("Dest",new Address.ReceiverInfo(editReceiverFloor.getText().toString(),editReceiverPhone.getText().toString(),editReceiverName.getText().toString()));
                textDestInfo.setText(mAddress.getReceiverInfoString());
            }else{
                // Midway stops are neither remembered nor persisted; only the optional row view
                // passed in is refreshed.
                if (textinfo!=null){
                    textinfo.setText(mAddress.getReceiverInfoString());
                }
            }
            // Writes back the same object that was already taken from the list, so the entry keeps
            // that reference.
            point.set(index,mAddress);
            alertDialog.dismiss();
        });
        // The dialog is created after the listener is attached but before it can be clicked, so
        // alertDialog is set when dismiss runs.
        alertDialog = builder.create();
        alertDialog.show();
        // Width is set after show() so the dialog window spans the screen width while its height
        // wraps the content.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Copies a remembered receiver only onto a stop that has none. The origin takes "Origin",
     * which may be null. The destination takes "Dest" only when the map has more than one entry,
     * so a map holding just "Dest" is not applied. Midway stops are never filled. The row text is
     * updated whenever the stop ends up with receiver info.
     */
    public final void setReceiverInfo(int index,TextView textinfo){
            if (point.get(index) != null) {
                if (receiverInfoMap!=null&&receiverInfoMap.size()>0&&point.get(index).getReceiverInfo()==null){
                    if (index == 0) {
                        point.get(index).setReceiverInfo(receiverInfoMap.get("Origin"));
                    }else if (index == point.size() - 1) {
                        if (receiverInfoMap.size()>1&&receiverInfoMap.get("Dest")!=null){
                            point.get(index).setReceiverInfo(receiverInfoMap.get("Dest"));
                        }
                    }
                }
                if (point.get(index).getReceiverInfo()!=null){
                    textinfo.setText(point.get(index).getReceiverInfoString());
                }
            }
    }
    /**
     * The visibility check stops the screen from being pushed a second time while it is already
     * showing. The callback is attached after startFragment and resets the booking time to now
     * plus addBookingTime.
     */
    public final void showTimeNotAllowAlert(String msg) {
        if (!bookingNotAllowFragment.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("point", point);
            bundle.putString("msg", msg);
            bundle.putString("drvMsg",checkDrvMsg());
            bookingNotAllowFragment.setArguments(bundle);
            startFragment(bookingNotAllowFragment, "bookingNotAllowFragment");
            bookingNotAllowFragment.setCallBackData(new BookingNotAllowFragment.CallBackData() {
                @Override
                public void callBackData() {
                    setAddBookingTime();
                }
            });
        }
    }

    /**
     * Builds a summary from the counts. For example, passengers "2" and baggage "1" give "2" +
     * passenger label + "，" + "1" + baggage label + "，", keeping the trailing full-width comma.
     * The hours text is appended only when both it and hours are non-empty and non-zero.
     */
    public final String checkDrvMsg (){
        StringBuilder builder=new StringBuilder();
        if (textPassengerNum.getText().length()>0){
            builder.append(textPassengerNum.getText().toString());
            builder.append(app.getString(R.string.booking_title_passenger));
            builder.append("，");
        }
        if (textBaggageNum.getText().length()>0){
            builder.append(textBaggageNum.getText().toString());
            builder.append(app.getString(R.string.booking_title_baggage));
            builder.append("，");
        }
        if (editHours.getText().length()>0&&hours!=0){
            builder.append(editHours.getText().toString());
        }
        return builder.toString();
    }

    /**
     * Packs every option into the fragment arguments. partnerid is stored under "partnerKey",
     * tranid under "transactionID" and the time as a long. Readers must use these exact keys.
     */
    public static BookingFragment newInstance(ArrayList<Address> point, BookingSetting bookingSetting, boolean isToList, String msgCallcar, boolean isBookOnly, int addBookingTime, BookingRemind bookingRemind, String airportTerminal, PayMethod selectedPaymethod, String promoCode,boolean back,long time,String partnerid,String tranid) {
        Bundle args = new Bundle();
        args.putSerializable("point", point);
        args.putSerializable("bookingSetting", bookingSetting);
        args.putBoolean("isToList", isToList);
        args.putString("msg_callcar", msgCallcar);
        args.putBoolean("isBookOnly", isBookOnly);
        args.putInt("addBookingTime", addBookingTime);
        args.putSerializable("bookingRemind", bookingRemind);
        args.putString("airportTerminal", airportTerminal);
        args.putSerializable("selectedPaymethod", selectedPaymethod);
        args.putString("promoCode", promoCode);
        args.putBoolean("back",back);
        args.putString("partnerKey",partnerid);
        args.putString("transactionID",tranid);
        args.putLong("time",time);

        BookingFragment fragment = new BookingFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Shows the loading dialog and then assembles the driver message. For Delivery, the typed
     * message comes first, followed by dispMsg. msgCallcar is placed in front, with a full-width
     * comma when something follows; for example, msgCallcar "A" and typed "B" give "A，B". A past
     * calendar is replaced by the current time, and B320 airport pickups stop at a confirmation
     * first.
     */
    public final void getBookingEstimate(int formula){
        JDialog.showLoading(activity, app.getString(R.string.waiting));

        String peopleName=app.getMemberProfile().getName().length()>0?app.getMemberProfile().getName():"";

        StringBuilder drvMsg=new StringBuilder();
        if (bookingType.equals("Delivery")){
            if (editDrvMessage.getText().toString().length()>0){
                drvMsg.append(editDrvMessage.getText().toString());
            }
        }
        if (dispMsg!=null&& dispMsg.size()>0){
            drvMsg.append(UiHelper.Map2Str(dispMsg));
        }
        if (msgCallcar!=null&&msgCallcar.length()>0){
            if (drvMsg.length()>0){
                drvMsg.insert(0,"，");
            }
            drvMsg.insert(0,msgCallcar);
        }
        if (inTime.equals("即時")){
            Calendar cal=Calendar.getInstance();
            cal.add(Calendar.MINUTE,1);
        }
        // Only hour and min are refreshed here; year, month and day keep their previous values.
        if (calendar.getTime().getTime()<System.currentTimeMillis()){
            calendar=Calendar.getInstance();
            hour=calendar.get(Calendar.HOUR_OF_DAY);
            min=calendar.get(Calendar.MINUTE);
        }
        // B320 airport pickups need a confirmation before the estimate is requested
        if (bookingType.equals("AirportPickUp")&&point.get(0)!=null&&point.get(0).getDph()!=null&&point.get(0).getDph().getFleetId()!=null&&point.get(0).getDph().getFleetId().equals("B320")&&!isCheckBookB320){
            JDialog.cancelLoading();
            // The loading dialog is already cancelled, so returning here leaves a single notice on
            // screen.
            if (bookingB320Alert!=null&&bookingB320Alert.isShowing()) return;
            bookingB320Alert=JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.booking_airport), -1,new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isCheckBookB320 =true;
                    dialogInterface.dismiss();
                    // Confirming sets the flag first so the recursive call passes the gate. Note
                    // that the retry always uses formula 0, whatever was passed originally.
                    getBookingEstimate(0);
                }
            },app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isCheckBookB320 =false;
                    dialogInterface.dismiss();
                }
            }});
            return;
        }

        // A new single-thread executor is created for each request. The result is delivered to
        // getBookingEstimateHandler.
        GetBookingEstimate getBookingEstimate = new GetBookingEstimate(app, getBookingEstimateHandler);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Passenger and baggage counts go through Integer.valueOf, so those views must hold
        // integer text. Other fees as JSON and the adapter-based terminal are used only for "168"
        // airport pickups. The flight number is sent only while its field is shown. The last flag
        // is true only for airport pickups whose origin fleet is B330.
        getBookingEstimate.executeOnExecutor(executor, getBookingEstimate.new Request(bookingSetting.getTypes(), new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(calendar.getTime()), point, hoursList!=null&& hoursList.get(editHours.getId())!=null ? hoursList.get(editHours.getId()).getHours() : 0
        , contact!=null?contact.getName():peopleName, app.getPhone(), contact!=null?contact.getPhone():app.getPhone(), !"".equals(drvMsg.toString()) ? drvMsg.toString() : "", Integer.valueOf(textPassengerNum.getText().toString()), Integer.valueOf(textBaggageNum.getText().toString()), 0, app.getString(R.string.appTypeNew).equals("168") && bookingType.equals("AirportPickUp")?otherFeeToJson():null
                ,app.getString(R.string.appTypeNew),inTime,formula,point.get(0).getDph()!=null&&point.get(0).getDph().getCond()!=null&&point.get(0).getDph().getCond().length()>0? point.get(0).getDph().getCond():"",app.getString(R.string.appTypeNew).equals("168") && bookingType.equals("AirportPickUp")?String.valueOf(originAdapter.getSelected()+1):airportTerminal,selectedPaymethod,bookingSetting.getPayMethod()!=null&&bookingSetting.getPayMethod().size()>0,bookingSetting.isPartner(),promoCode,editFlight.isShown()?editFlight.getText().toString():"","","",partnerKey,transactionID,bookingType.equals("AirportPickUp")&&point.get(0)!=null&&point.get(0).getDph()!=null&&point.get(0).getDph().getFleetId()!=null&&point.get(0).getDph().getFleetId().equals("B330")));
    }

    /**
     * The local calendar hides the field of the same name, so the calendar field is left
     * unchanged. Only year through min and textDate are updated, formatted with Locale.TAIWAN.
     */
    public final void setAddBookingTime(){
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MINUTE,addBookingTime);
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        day=calendar.get(Calendar.DAY_OF_MONTH);
        hour=calendar.get(Calendar.HOUR_OF_DAY);
        min=calendar.get(Calendar.MINUTE);
        textDate.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.TAIWAN).format(calendar.getTime()));
    }

    /**
     * Assumes the host activity is a BookingMainActivity. Tab index 1 selects the alternative
     * airport message.
     */
    public final void showAirportPickupMsg() {
        String content=app.getString(R.string.booking_airport_pickup_msg);
        if (((BookingMainActivity)activity).getTabIndex()==1){
            content=app.getString(R.string.booking_airport_seeof_msg);
        }
        JDialog.showDialog(activity, app.getString(R.string.note), content, -1, new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }});
    }
    /**
     * The "next" button opens the airport map editor with the current stops. Request code 20
     * identifies its result.
     */
    public final void showAirportPickupDisableAlert(){
        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.booking_airport_address_disable), -1, new Object[]{app.getString(R.string.next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent =new Intent(activity,BookingAirportMapEditActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("point",point);
                intent.putExtras(bundle);
                startActivityForResult(intent,20);
            }
        }});
    }
    /**
     * Lays items out in wrapping rows. A blank drawable sized to 10dp, converted with screen
     * density (density 2.0 gives 20px), spaces items both horizontally and vertically.
     */
    public final void setFlexboxAdapter(RecyclerView recyclerView,ListAdapter listAdapter){
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        FlexboxItemDecoration itemDecoration = new FlexboxItemDecoration(requireContext());
        itemDecoration.setOrientation(FlexboxItemDecoration.BOTH);

        float itemSpace = 10;
        DisplayMetrics outMetrics = requireContext().getResources().getDisplayMetrics();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(
                (int) (itemSpace * outMetrics.density),
                (int) (itemSpace * outMetrics.density)
        );
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * A past calendar is first moved to now, and instant mode resets every date and time field to
     * now. The date picker cannot go before today. Picked values are applied only by confirm or
     * instant, so cancel leaves the booking time untouched.
     */
    public final void showDateTimePicker() {
        if (calendar.getTime().getTime()<System.currentTimeMillis()) {
            calendar =Calendar.getInstance();
            hour=calendar.get(Calendar.HOUR_OF_DAY);
            min=calendar.get(Calendar.MINUTE);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_booking_date_time, null, false);

        dialogBuilder.setView(dialogView);
        dialogDateTimePicker = dialogBuilder.create();

        MtaxiButton btnDeliveryInstant = dialogView.findViewById(ViewId.btn_delivery_instant);
        MtaxiButton btnCancel = dialogView.findViewById(ViewId.btn_cancel);
        MtaxiButton btnConfirm = dialogView.findViewById(ViewId.btn_confirm);

        DatePicker datePicker = dialogView.findViewById(ViewId.date_picker);
        MtaxiButton btnTime = dialogView.findViewById(ViewId.btn_time);

        // The time button is hidden for airport pickups whose origin is not B320 while the
        // flight-number date type is selected.
        btnTime.setVisibility(bookingType.equals("AirportPickUp")&&bookingType.equals("AirportPickUp")&&point!=null&&point.get(0)!=null&&!point.get(0).isB320()&&dateTypeAdapter.getSelected()==dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER?View.GONE:View.VISIBLE);

        if (inTime.equals("即時")) {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE);
        }

        timeHour = hour;
        timeMinute = min;
        // Captured once when the dialog opens and used both as the earliest date and, on that same
        // day, as the earliest time.
        Calendar minDate = Calendar.getInstance();
        datePicker.setMinDate(minDate.getTimeInMillis());

        datePicker.updateDate(year, month, day);

        // Two-digit formatting; for example, hour 9 and minute 5 show as "09:05".
        btnTime.setText(String.format("%02d:%02d",hour,min));
        btnTime.setOnClickListener(view1 -> {
            // The false flag asks the wdullaer picker for 12-hour mode. It opens on the pending
            // timeHour/timeMinute, so reopening shows the last pick.
            TimePickerDialog mTimepicker = TimePickerDialog.newInstance((view, hourOfDay, minutes, seconds) -> {
                btnTime.setText(String.format("%02d:%02d", hourOfDay, minutes));
                timeHour = hourOfDay;
                timeMinute = minutes;
            }, timeHour, timeMinute, false);
            // The date is checked when the time button is clicked, so a minimum time is applied
            // only if the date picker shows today at that moment.
            if (datePicker.getYear() == minDate.get(Calendar.YEAR) && datePicker.getMonth() == minDate.get(Calendar.MONTH)
                    && datePicker.getDayOfMonth() == minDate.get(Calendar.DAY_OF_MONTH)) {
                mTimepicker.setMinTime(minDate.get(Calendar.HOUR_OF_DAY), minDate.get(Calendar.MINUTE), 0);
            }

            // App type "173" uses the text_btn accent; every other type uses Light_Red.
            mTimepicker.setAccentColor(activity.getResources().getColor("173".equals(app.getString(R.string.appTypeNew))?R.color.text_btn:R.color.Light_Red));
            mTimepicker.show(requireFragmentManager(), "time_picker");
        });

        // Instant booking sets calendar to now and clears the flight number. For airport pickups
        // it also switches the date type to entry 1.
        btnDeliveryInstant.setOnClickListener(view1 -> {
            calendar = Calendar.getInstance();
            setDate();
            dialogDateTimePicker.dismiss();
            editFlight.setText("");
            selectedFlightNumberInfo=null;
            if (bookingType.equals("AirportPickUp")){
                dateTypeAdapter.select(1);
            }
        });

        btnCancel.setOnClickListener(view1 -> dialogDateTimePicker.dismiss());

        btnConfirm.setOnClickListener(view1 -> {
            // Seconds and milliseconds are not set here, so they keep whatever calendar held
            // before.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),timeHour,timeMinute);
            setDate();
            dialogDateTimePicker.dismiss();
            editFlight.setText("");
            selectedFlightNumberInfo=null;
        });

        dialogDateTimePicker.show();
    }
}
