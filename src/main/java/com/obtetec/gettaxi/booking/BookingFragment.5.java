/*
 * Fills the booking form from fragment arguments, app scheme data and the supplied BookingSetting,
 * then keeps the shared `point` list in step with the addresses the user picks. Index 0 of `point`
 * is the origin, the last index is the destination, and any entries between are midway stops. init
 * reads the arguments, picks a payment method, and runs setDetail, which builds `point`, before
 * setPaymethod, setAddress and the airport steps read `point.get(0)`. For AirportPickUp bookings,
 * two chained async tasks load the pickup-point list and reverse geocode it, which may replace the
 * origin. init also clears booking fields on the static DispatchActivity.dispatchInfo so values
 * from an earlier booking don't carry over.
 */
package com.obtetec.gettaxi.booking;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingDestinationAdapter;
import com.obtetec.gettaxi.adapter.DateTypeAdapter;
import com.obtetec.gettaxi.asynctask.GetBookingAirportPickupList;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingHours;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * 常用預約主畫面.
 */

public class BookingFragment extends BaseFragment {

    //UI
    public EditText editOrigin, editDestination;
    /**
     * Set in setDetail to the "PickTeam" preferences; null until setDetail has run.
     */
    public SharedPreferences sharedPreferences;
    public EditText editHours;
    public EditText editFlight;
    public LinearLayout layoutFlight;
    public LinearLayout hoursLayout;
    public ConstraintLayout layoutCarType;
    public LinearLayout layoutDrvMessage;
    public RecyclerView listDateType, listDestination,listB320Origin;
    public MtaxiButton btnSettingContact, btnDriverMsg, btnComplete, btnCarType;
    public TextView textDate, textPassengerNum, textBaggageNum, textChangPaymethod ;
    public TextView textOriginInfo, textDestInfo, textDeliveryNote;
    public LinearLayout layoutB330,layoutPay;

    //DATA
    public ArrayList<Address> point = new ArrayList<>(2);
    /**
     * Replaced in init by bookingSetting.getHours(); setDetail reads only its first entry.
     */
    public ArrayList<BookingHours> hoursList = new ArrayList<>();
    public SharedPreferences bankSetting, businessSetting;
    /**
     * Compared against the literals "AirportPickUp", "General", "Delivery" and "AirportSeeOff" to
     * switch UI and flow.
     */
    public String bookingType, msgCallcar;
    public Address currentAddr, currentDestAddr;
    public Calendar calendar;
    /**
     * year to min are copied from calendar in setDetail, with month zero-based as Calendar returns
     * it; hours comes from the first hoursList entry; maxPassenger is fixed at 8; a positive
     * addBookingTime triggers setAddBookingTime.
     */
    public int year, month, day, hour, min, hours, addBookingTime, maxPassenger;
    /**
     * inTime stays empty unless a partner AirportSeeOff booking sets it to "即時".
     */
    public String inTime, airportTerminal, promoCode;
    /**
     * Booking time from the arguments; 0 means none, and setDetail reads it as seconds or
     * milliseconds by its digit count.
     */
    public long time;
    public boolean isBookOnly;
    public BookingSetting bookingSetting;
    public BookingRemind bookingRemind;
    public String partnerKey;
    /**
     * Reset to false in init and set to true once showSetCredit has shown its dialog.
     */
    public boolean isShowCredit;
    public String transactionID;
    public PayMethod selectedPaymethod;

    //ADAPTER
    public final BookingDestinationAdapter originAdapter = new BookingDestinationAdapter();
    public final BookingDestinationAdapter destinationAdapter = new BookingDestinationAdapter();
    /**
     * Holds two date-type entries; position 0 is the first type, and any other position clears the
     * flight field in onDateTypeSelected.
     */
    public final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();


    private void init() {
        checkForeignPhoneEmailConfirm();
        bankSetting = activity.getSharedPreferences("BankSetting", 0);
        businessSetting = activity.getSharedPreferences("BusSetting", 0);

        // Arguments must be present, because the bundle and the bookingSetting it carries are
        // dereferenced without checks.
        final Bundle bundle = getArguments();
        // The activity type is cleared before navigating so a later init doesn't jump to the state
        // list again; init still goes on to fill the form afterwards.
        if (bundle.getBoolean("isToLit") || (((BookingMainActivity) activity).getType() != null && ((BookingMainActivity) activity).getType().equals("bookingstatelist"))) {
            ((BookingMainActivity) activity).setType(null);
            toBookingStateList();
        }

        // The first entry becomes the origin and the last non-null entry becomes the destination,
        // e.g. [A, B, C] gives origin A and destination C; a one-element list sets only the
        // origin.
        ArrayList<Address> addresses = (ArrayList<Address>) bundle.getSerializable("point");
        if (addresses != null && addresses.size() > 0) {
            currentAddr = addresses.get(0);
            if (addresses.size() > 1 && addresses.get(addresses.size() - 1) != null)
                currentDestAddr = addresses.get(addresses.size() - 1);
        }

        // Scheme-data addresses override the ones from the arguments.
        if (app.getSchemeData() != null) {
            Address addressSheme = (Address) (app.getSchemeData().getSerializable("origin_address"));
            if (addressSheme != null) {
                currentAddr = addressSheme;
            }

            addressSheme = (Address) (app.getSchemeData().getSerializable("destination_address"));
            if (addressSheme != null) {
                currentDestAddr = addressSheme;
            }
        }

        bookingSetting = (BookingSetting) bundle.getSerializable("bookingSetting");
        bookingRemind = (BookingRemind) bundle.getSerializable("bookingRemind");
        bookingType = bookingSetting.getTypes();
        hoursList = bookingSetting.getHours();
        msgCallcar = bundle.getString("msg_callcar", "");
        isBookOnly = bundle.getBoolean("isBookOnly", false);
        addBookingTime = bundle.getInt("addBookingTime", 0);
        airportTerminal = bundle.getString("airportTerminal", "");
        promoCode = bundle.getString("promoCode", "");
        partnerKey = bundle.getString("partnerKey", null);
        transactionID = bundle.getString("transactionID", null);
        // setDetail treats 0 as no preset time and keeps the current time.
        time = bundle.getLong("time", 0);
        isShowCredit = false;
        // An explicit argument wins; otherwise the first method in the setting is used, unless a
        // method with getPayUi() == 1 exists. For example, [payUi 0, payUi 1, payUi 1] selects the
        // first payUi 1 entry.
        if (bundle.containsKey("selectedPaymethod") && bundle.getSerializable("selectedPaymethod") != null) {
            selectedPaymethod = (PayMethod) bundle.getSerializable("selectedPaymethod");
        } else if (bookingSetting.getPayMethod() != null && bookingSetting.getPayMethod().size()>0){
            selectedPaymethod = (PayMethod) bookingSetting.getPayMethod().get(0);
            //指派信用卡，以預設為主
            for (PayMethod payMethod : bookingSetting.getPayMethod()) {
                if (payMethod.getPayUi() == 1) {//卡片類型
                    selectedPaymethod = payMethod;
                    break;
                }
            }
        }

        // setDetail must run before setPaymethod and setAddress, because it builds `point`, which
        // they read.
        setDeliveryInstantBottomSheet();
        setDetail();
        if (bookingSetting.getPayMethod() != null && bookingSetting.getPayMethod().size()>0){
            setPaymethod();
        }else {
            layoutPay.setVisibility(View.GONE);
        }
        setAddress();

        // For book-only pickups, the second date type (index 1) is selected here, overriding the
        // index 0 chosen in setDetail, and the date is refreshed.
        if (bookingType.equals("AirportPickUp")) {
            getBookingAirportPickupList();
            if (isBookOnly) {
                showAirportPickupMsg();
                dateTypeAdapter.select(1);
                setDate();
            }
        }

        // A non-empty promo code from the remembered booking overrides the one from the arguments.
        if (bookingRemind != null && bookingRemind.getPromoCode().length() > 0) {
            promoCode = bookingRemind.getPromoCode();
        }

        // dispatchInfo is static and shared, so coupon, offset, fee and fixed-fare values from a
        // previous booking are cleared here.
        if (DispatchActivity.dispatchInfo != null) {
            DispatchActivity.dispatchInfo.setJsonBookInfo(null);
            DispatchActivity.dispatchInfo.setCoupon(null);
            DispatchActivity.dispatchInfo.setOffset(null);
            DispatchActivity.dispatchInfo.setServiceFee(null);
            DispatchActivity.dispatchInfo.setInDispatchMsg("");
            DispatchActivity.dispatchInfo.setFixFareRequest(null);
        }

        // Only General bookings with a non-empty transactionID query the booking state.
        if (transactionID != null && transactionID.length() > 0 && bookingType.equals("General")) {
            getBookingState();
        }

    }

    /**
     * Chains two async tasks, each on its own new single-thread executor. The first loads the
     * pickup list, with the Request flag set when the locale string contains "zh". If the list is
     * non-empty, it is stored in app and the location of entry 0 (when appTypeNew is 168) or entry
     * 1 (otherwise) is reverse geocoded to find nearby points.
     */
    public final void getBookingAirportPickupList() {
        GetBookingAirportPickupList getBookingAirportPickupList = new GetBookingAirportPickupList(app, result -> {
            // 取得機場上車點清單
            if (result != null && result.size() > 0) {
                app.setAirportPickupList(result);
                // 以逆地址找出最近的機場上車點
                new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                    @Override
                    public void onTaskCompleted(ReverseGeocoding.Response response) {

                        // Without a response or an address, the origin is left unchanged.
                        if (response == null || response.getAddress() == null)
                            return;

                        //找到最近的機場,來自reverse
                        if (bookingType.equals("AirportPickUp") && response.getNearbyResult() != null && (point.get(0) == null || point.get(0) != null && (!point.get(0).isB320() && !point.get(0).isB330()))) {
                            for (Address address : response.getNearbyResult()) {
                                // For 168, the first B320 nearby result becomes the origin and the
                                // loop stops. Otherwise the loop doesn't stop, so every result
                                // containing "24號柱" replaces the origin in turn, the last match
                                // wins, and setPoint runs once per match.
                                if (app.getString(R.string.appTypeNew).equals("168")){
                                    if (address.isB320()){
                                        point.set(0,address);
                                        // Pads the list so it holds two entries and the last index
                                        // still names the destination slot.
                                        if (point.size() < 2) {
                                            point.add(null);
                                        }
                                        setPoint(point);
                                        return;
                                    }
                                }else{
                                    if (address.getDisplay().contains("24號柱")){
                                        point.set(0,address);
                                        if (point.size() < 2) {
                                            point.add(null);
                                        }
                                        setPoint(point);
                                    }
                                }
                            }
                        }
                    }
                }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), ((Address) app.getAirportPickupList().get(app.getString(R.string.appTypeNew).equals("168")?0:1)).getLocation());
            }
        });
        getBookingAirportPickupList.executeOnExecutor(Executors.newSingleThreadExecutor(), getBookingAirportPickupList.new Request(app.getLocaleStr().contains("zh")));
    }

    /**
     * Sets up the form in this order: adapters, then the calendar, then `point`, then texts, then
     * visibility. Visibility for the origin field is set several times, and the last write wins.
     */
    private void setDetail() {
        sharedPreferences = activity.getSharedPreferences("PickTeam", 0);
        // With no midway stops allowed, the drawables on the origin and destination fields are
        // removed.
        if (bookingSetting.getMidWaysCount() ==0) {
            editOrigin.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            editDestination.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        }
        updateName();
        updateContact();

        setFlexboxAdapter(listDateType, dateTypeAdapter);
        setFlexboxAdapter(listDestination, destinationAdapter);
        if (activity.getString(R.string.appTypeNew).equals("168")){
            setFlexboxAdapter(listB320Origin, originAdapter);
        }
        // The calendar starts at the current time. A scheme booking_time and then the time
        // argument can each override it, and the later one wins.
        calendar = Calendar.getInstance();
        //外部傳入的預約時間
        if (app.getSchemeData() != null) {
            try {
                String booking_time = app.getSchemeData().getString("booking_time", "");
                // Only a 12-character value matching yyyyMMddHHmm is parsed; parse errors are
                // swallowed, leaving the current time.
                if (booking_time.length() == 12) {
                    SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm", Locale.TAIWAN);
                    calendar.setTime(ft.parse(booking_time));
                }
            } catch (Exception e) {

            }

        }

        //傳入的預約時間，超過10位視為毫秒，否則為秒
        if (time > 0) {
            // A value with more than 10 digits is used as milliseconds, e.g. 1700000000000; a
            // value such as 1700000000 is treated as seconds and multiplied by 1000.
            calendar.setTimeInMillis(Long.toString(time).length() > 10? time:(time*1000));
            SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            textDate.setText(ft.format(calendar.getTime()));
        }
        inTime = "";
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        // A remembered booking of the same type gives [on, midways..., off]; for example, two
        // midways give size 4 with the destination at index 3. Without an off location, the last
        // midway sits at the last index. Otherwise the origin is the first configured on location
        // (168 AirportPickUp only) or currentAddr, and the destination is the first configured off
        // location or currentDestAddr.
        if (bookingRemind != null && bookingRemind.getType().equals(bookingType)) {
            point.add(0, bookingRemind.getOnLocation());

            if (bookingRemind.getMidwayLocation() != null && bookingRemind.getMidwayLocation().size() > 0) {
                for (Address midwayAddress : bookingRemind.getMidwayLocation()) {
                    point.add(midwayAddress);
                }
            }
            if (bookingRemind.getOffLocation() != null)
                point.add(point.size(), bookingRemind.getOffLocation());
        } else {
            point.add(0, app.getString(R.string.appTypeNew).equals("168")&&bookingType.equals("AirportPickUp") && bookingSetting.getOnLocation() != null ? (Address) bookingSetting.getOnLocation().get(0) : currentAddr);
            point.add(1, bookingSetting.getOffLocation() != null ? (Address) bookingSetting.getOffLocation().get(0) : currentDestAddr);
        }
        setPoint(point);
        // The locale display is preferred whenever it is non-empty.
        editOrigin.setText(point.get(0) == null ? null : point.get(0).getLocaleDisplay().length() > 0 ? point.get(0).getLocaleDisplay() : point.get(0).getDisplay());

        editOrigin.setId(0);
        if (addBookingTime > 0)
            setAddBookingTime();

        hoursLayout.setVisibility(bookingSetting.getDisplayHour()?View.VISIBLE:View.GONE);
        // A null hours list yields 0 hours.
        hours = hoursList != null ? hoursList.get(0).getHours() : 0;
        editHours.setText(hours + app.getString(R.string.hour));

        editHours.setId(0);

        ArrayList<String> arrayDateType = new ArrayList<>(
            Arrays.asList(app.getString(R.string.booking_title_date_type_1), app.getString(R.string.booking_title_date_type_2)));
        // Index 0 is selected by default; init may later switch to index 1 for book-only airport
        // pickups.
        dateTypeAdapter.submitList(arrayDateType);
        dateTypeAdapter.select(0);

        if (bookingRemind != null && bookingRemind.getType().equals(bookingType)) {
            textPassengerNum.setText(String.valueOf(bookingRemind.getPassengers()));
            textBaggageNum.setText(String.valueOf(bookingRemind.getBaggage()));
        }

        limitPassengerMin();

        // 預約人數上限8人
        maxPassenger = 8;

        // Button, date and count colours depend only on whether appTypeNew equals 173.
        btnSettingContact.setTextColor(ContextCompat.getColor(requireContext(), "173".equals(app.getString(R.string.appTypeNew))?R.color.text_btn:R.color.Light_Red));
        btnCarType.setTextColor(ContextCompat.getColor(requireContext(), "173".equals(app.getString(R.string.appTypeNew))?R.color.text_btn:R.color.Light_Red));

        //物流備註
        textDeliveryNote.setText(bookingSetting.getDeliveryNote());
        layoutDrvMessage.setVisibility(bookingType.equals("Delivery") ? View.VISIBLE : View.GONE);
        btnDriverMsg.setVisibility(bookingSetting.isShowPartnerRoute() ? View.VISIBLE : View.GONE);

        //即時送機
        if (bookingSetting.getTypes().equals("AirportSeeOff") && bookingSetting.isPartner()) {
            inTime = "即時";
            SpannableStringBuilder zzz = new SpannableStringBuilder(app.getString(R.string.booking_delivery_select_time));
            zzz.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), "173".equals(app.getString(R.string.appTypeNew))?R.color.text_btn:R.color.Light_Red)), 0, zzz.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textDate.setText(zzz);
            setDeliveryInstant();
        } else if (time == 0)
            textDate.setText("");

        //作業設定上車點
        if (bookingSetting.getOnLocation() != null && bookingSetting.getOnLocation().size() > 0) {
            editOrigin.setVisibility(View.GONE);
            listB320Origin.setVisibility(View.VISIBLE);
            originAdapter.setMaxEms(6);
            originAdapter.submitList(bookingSetting.getOnLocation());
            originAdapter.select(0);
        } else {
            editOrigin.setVisibility(View.VISIBLE);
            listB320Origin.setVisibility(View.GONE);
        }

        //作業設定目的地
        if (bookingSetting.getOffLocation() != null && bookingSetting.getOffLocation().size() > 0) {
            editDestination.setVisibility(View.GONE);
            listDestination.setVisibility(View.VISIBLE);
            destinationAdapter.submitList(bookingSetting.getOffLocation());
            destinationAdapter.select(0);
            if ("168".equals(app.getString(R.string.appTypeNew)))
                destinationAdapter.setMaxEms(6);
        } else {
            editDestination.setVisibility(View.VISIBLE);
            listDestination.setVisibility(View.GONE);
        }
        // This overrides both branches above: the origin field is hidden only for 168
        // AirportPickUp and is shown in every other case.
        editOrigin.setVisibility("168".equals(app.getString(R.string.appTypeNew)) && bookingType.equals("AirportPickUp") ?View.GONE: View.VISIBLE);

        textDate.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.text_btn) : getResources().getColor(R.color.Light_Red));
        textChangPaymethod.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.text_btn) : getResources().getColor(R.color.Light_Red));
        textPassengerNum.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.text_btn) : getResources().getColor(R.color.Light_Red));
        textBaggageNum.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.text_btn) : getResources().getColor(R.color.Light_Red));

        layoutCarType.setVisibility(bookingType.equals("Delivery") ? View.GONE : View.VISIBLE);
        showB330UI();
    }
    /**
     * Shows the B330 layout only when the booking setting asks for it.
     */
    public final void showB330UI(){
        layoutB330.setVisibility(bookingSetting.isShowB330UI() ? View.VISIBLE : View.GONE);
    }

    /**
     * With scheme data present, only currentAddr and currentDestAddr change, and neither `point`
     * nor the text field is touched. Otherwise the origin text is shown. For a book-only pickup
     * whose origin came from the "bookingairportpickup" page outside a special region, an alert is
     * shown instead. Exceptions, such as an empty `point`, are swallowed.
     */
    private void setAddress() {
        if (app.getSchemeData() != null) {
            Address addressSheme = (Address) (app.getSchemeData().getSerializable("booking_origin_address"));
            if (addressSheme != null) {
                currentAddr = addressSheme;
            }

            addressSheme = (Address) (app.getSchemeData().getSerializable("booking_destation_address"));
            if (addressSheme != null) {
                currentDestAddr = addressSheme;
            }
        }else {
            try {
                if (isBookOnly && bookingType.equals("AirportPickUp"))
                    if (point.get(0) != null && point.get(0).getPageId() != null && point.get(0).getPageId().equals("bookingairportpickup") && !point.get(0).isSpecialRegion()) {
                        showAirportPickupDisableAlert();
                        return;
                    }
                editOrigin.setText(point.get(0) == null ? "" : point.get(0).getLocaleDisplay().length() > 0 ? point.get(0).getLocaleDisplay() : point.get(0).getDisplay());
            } catch (Exception e) {

            }
        }
    }

    /**
     * orient is an index into `point`: 0 updates the origin text, point.size() - 1 updates the
     * destination text, and midway indexes update no text. The address goes through doAddressToGPS
     * when its country or postal code is empty, its latitude is 0, its address text lacks the
     * country, or its display contains both "機場" and "航" while it is not B320; otherwise it is
     * stored in `point` directly.
     */
    public final void updateAddress(@Nullable Address address, int orient) {
        if (address == null)
            return;
        if (orient == 0) {//起點
            editOrigin.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
            setReceiverInfo(orient,textOriginInfo);
        } else if (orient == (point.size() - 1)) {//終點
            editDestination.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
            setReceiverInfo(orient, textDestInfo);
        }

        if ("".equals(address.getCountry()) || "".equals(address.getPostalCode()) || address.getLocation().latitude == 0 || !address.getAddress().contains(address.getCountry())// 國內
            || (address.getDisplay() != null
                && address.getDisplay().contains("機場")
                && address.getDisplay().contains("航")
                && !address.isB320()))
            doAddressToGPS(address,orient);
        else
            point.set(orient, address);
    }

    /**
     * Hides the keyboard before handing off to the address editor for that position.
     */
    public void setAddress(int position, Address address) {
        hideKeyboard();
        toEditAddress(position, address);
    }

    public final void onOriginAddressSelected(int position) {
        // -1 means no selection, so nothing changes.
        if (position == -1)
            return;
        // For 168 AirportPickUp, each selection refetches the pickup list. The reverse-geocode
        // callback only replaces the origin when it is neither B320 nor B330.
        if (app.getString(R.string.appTypeNew).equals("168") && bookingType.equals("AirportPickUp")){
            getBookingAirportPickupList();
        }
        updateAddress((Address) originAdapter.getCurrentList().get(position), 0);
        editOrigin.setVisibility(View.GONE);
    }

    public final void onDestinationAddressSelected(int position) {
        if (position == -1)
            return;
        // The destination always goes to the last index of `point`, whatever its size.
        updateAddress((Address) destinationAdapter.getCurrentList().get(position), point.size() - 1);
        editDestination.setVisibility(View.GONE);
    }
    public final void onDateTypeSelected(int position) {

        // With the first date type, the flight layout is shown for AirportPickUp when the origin
        // is null or not B320; other positions hide it and clear the flight number.
        if (position == 0) {
            if (bookingType.equals("AirportPickUp") && point.get(0) == null || (bookingType.equals("AirportPickUp") && point.get(0) != null && !point.get(0).isB320()))
                layoutFlight.setVisibility(View.VISIBLE);
        } else {
            layoutFlight.setVisibility(View.GONE);
            editFlight.setText("");
        }
        setDate();
    }

    /**
     * The first button refreshes the payment display and opens PayNewCreditCard with request code
     * 18. The second button proceeds by clicking the complete button and then dismisses the
     * dialog.
     */
    public final void showSetCredit() {
        isShowCredit = true;
        JDialog.showDialog(activity, app.getString(R.string.note), app.getPaySettings().getBookingSetCreditMsg(), -1,
            new Object[]{app.getString(R.string.call_car_pay_lock_msg_setting),//信用卡
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    setPaymethod();
                    Intent intent = new Intent(activity, PayNewCreditCard.class);
                    startActivityForResult(intent, 18);
                }, app.getString(R.string.booking_need_card_none),//現金
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    btnComplete.performClick();
                    dialog.dismiss();
                }
            });
    }
}
