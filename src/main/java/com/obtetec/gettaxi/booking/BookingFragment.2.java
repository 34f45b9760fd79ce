/*
 * Holds the state of one booking form tab and applies the results that other screens send back to
 * it. onCreateView inflates the layout and calls findView, setListener and init in that order.
 * onActivityResult picks a branch by request code. Each branch updates shared fields such as
 * point, selectedPaymethod, calendar, contact or the static DispatchActivity.dispatchInfo, then
 * calls setters such as setPoint, setSigning or setPaymethod to redraw the form. onResume pads or
 * trims point before redrawing. setUserVisibleHint copies a reminder held by the host
 * BookingMainActivity into this tab once.
 */
package com.obtetec.gettaxi.booking;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingDestinationAdapter;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingPartnerRoute;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Most fields are public and are changed in place by the handlers below. When a result carries a
 * new point list, the field is reassigned to that list and is not copied.
 */
public class BookingFragment extends BaseFragment {
    public View root;
    public BookingSetting bookingSetting;
    public SharedPreferences bankSetting;
    public PayMethod selectedPaymethod;
    public BookingContact contact;
    /**
     * Ordered stops: index 0 is the pickup and the last index is the destination. A null entry
     * marks an empty slot, and the handlers pad with null so the list keeps at least two slots.
     */
    public ArrayList<Address> point = new ArrayList<>(2);
    /**
     * Booking date and time. Request 21 keeps the date part and replaces the time of day.
     */
    public Calendar calendar;
    public EditText editDestination;
    public EditText editFlight;
    public String msgCallcar;
    public String inTime;
    public BookingRemind bookingRemind;
    /**
     * Replaced as a whole map whenever request 7 or 17 returns one.
     */
    public HashMap<String, DriverCannedMsg> dispMsg;
    /**
     * Final, so the same adapter lives as long as the fragment. select(-1) clears its selection
     * when a free-form destination is set.
     */
    public final BookingDestinationAdapter destinationAdapter = new BookingDestinationAdapter();
    public String addrDesc;
    public String bookingType;
    public boolean bindCardAutoEstimate;
    public MtaxiButton btnComplete;
    /**
     * Cleared whenever request 7 delivers a new point list.
     */
    public boolean isCheckBookB320;
    public FlightNumberInfo selectedFlightNumberInfo;
    public TextView textBaggageNum;
    public TextView textPassengerNum;

    /**
     * Most branches act only on RESULT_OK. Requests 9, 12, 18 and 19 run whatever the result code
     * is, and request 7 checks only that data is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Defaults to 0 when the extra is missing. If no pay method's getPayUi
                    // matches, the first entry of bookingSetting.getPayMethod() stays selected, so
                    // that list must not be empty.
                    int selectedPaymethodType = data.getIntExtra("paymethod", 0);
                    selectedPaymethod = bookingSetting.getPayMethod().get(0);
                    for (PayMethod paymethod : bookingSetting.getPayMethod()) {
                        if (paymethod.getPayUi() == selectedPaymethodType) {
                            selectedPaymethod = paymethod;
                            break;
                        }
                    }
                    // Clears the reminder's pay value once a new method has been chosen here.
                    if (bookingRemind != null) {
                        bookingRemind.setPay("");
                    }
                    //選使用信用卡記憶卡號
                    if (selectedPaymethod.getPayUi() == 1 && data.hasExtra("selectedCreditCard")) {
                        PayCardBean selectedCreditCard = (PayCardBean) data.getSerializableExtra("selectedCreditCard");
                        DispatchActivity.dispatchInfo.setCreditCard(selectedCreditCard);
                    }
                    //選優惠卷記憶ID
                    if (selectedPaymethod.getPayUi() == 7 && data.hasExtra("selectedTicketId")) {
                        String ticketId = data.getStringExtra("selectedTicketId");
                        app.setSelectedTicketId(ticketId);
                    }
                    //ppe
                    if (data.hasExtra("signing") && data.hasExtra("nego")) {
                        PaySigningBean signing = (PaySigningBean) data.getSerializableExtra("signing");
                        PpeNegoMsgBean nego = (PpeNegoMsgBean) data.getSerializableExtra("nego");
                        DispatchActivity.dispatchInfo.setSigning(signing);
                        bankSetting.edit().putString("signing_company_id", signing.getCompanyId()).apply();
                        DispatchActivity.dispatchInfo.setNego(nego);
                        // && binds tighter than ||, so this reads isAddrMust() || (nego != null &&
                        // nego.getOnAddress() != null). Only then can a returned point list
                        // replace the current stops.
                        if (signing.isAddrMust() || nego != null && nego.getOnAddress() != null) {
                            if (data.hasExtra("point") && data.getSerializableExtra("point") != null) {
                                point = (ArrayList<Address>) data.getSerializableExtra("point");
                                setPoint(point);
                            }
                        }
                    }
                    //選已報銷記憶卡號
                    if (selectedPaymethod.getPayUi() == 8) {
                        if (data.hasExtra("selectReimbursedCard")) {
                            PayCardBean selectedCreditCard = (PayCardBean) data.getSerializableExtra("selectReimbursedCard");
                            DispatchActivity.dispatchInfo.setReimburseCardBean(selectedCreditCard);
                        }
                        PaySigningBean signing = (PaySigningBean) data.getSerializableExtra("signing");
                        if (signing != null) {
                            if (signing.getMode().equals("4")) {
                                DispatchActivity.dispatchInfo.setReimburseSigning(signing);
                                setSigning();
                            }
                        }
                        if (DispatchActivity.dispatchInfo.getReimburseSigning() == null)
                            getSigningListV3("4");
                    }
                    // Runs last so the form shows the final selection after dispatchInfo has been
                    // updated.
                    setPaymethod();
                }
                break;
            case 3:
                // Both extras are required. The returned card becomes the credit card only when
                // the signing mode is "3".
                if (resultCode == Activity.RESULT_OK && data.hasExtra("signing") && data.hasExtra("nego")) {
                    PaySigningBean signing = (PaySigningBean) data.getSerializableExtra("signing");
                    PpeNegoMsgBean nego = (PpeNegoMsgBean) data.getSerializableExtra("nego");
                    PayCardBean payCardBean = (PayCardBean) data.getSerializableExtra("card_bean");
                    DispatchActivity.dispatchInfo.setSigning(signing);
                    bankSetting.edit().putString("signing_company_id", signing.getCompanyId()).apply();
                    DispatchActivity.dispatchInfo.setNego(nego);
                    if(signing.getMode().equals("3") && payCardBean != null)DispatchActivity.dispatchInfo.setCreditCard(payCardBean);
                    setSigning();
                }
                break;
            case 7:
                if (data != null) {
                    isCheckBookB320 = false;
                    // Replaces the stops, driver messages and address note. msgCallcar changes
                    // only when its extra is present, so otherwise the earlier value stays.
                    point = (ArrayList<Address>) data.getSerializableExtra("point");
                    dispMsg = (HashMap<String, DriverCannedMsg>) data.getSerializableExtra("disp_msg");
                    addrDesc = data.getStringExtra("addr_desc");
                    if (data.hasExtra("msg_callcar"))
                        msgCallcar = data.getStringExtra("msg_callcar");
                    // A one-entry list such as [A] becomes [A, null], so the destination slot
                    // exists. bookingRemind is then cleared, so onResume follows the new stops
                    // instead of an old reminder.
                    if (point.size() < 2) {
                        point.add(null);
                    }
                    bookingRemind = null;
                    setPoint(point);
                    // A pickup that came from the "bookingairportpickup" page while this tab is
                    // not AirportPickUp makes the host switch to tab index 0. It passes the
                    // current date, stops, pay method and the passenger and baggage counts.
                    if (bookingType != null && !bookingType.equals("AirportPickUp") && point != null && point.get(0) != null && point.get(0).getPageId() != null && point.get(0).getPageId().equals("bookingairportpickup")) {
                        ((BookingMainActivity) activity).selectTabIndex(calendar, point, selectedPaymethod, textPassengerNum.getText().toString(), textBaggageNum.getText().toString(), 0);
                        showAirportPickupMsg();
                    } else if (bookingType != null && !bookingType.equals("AirportSeeOff") && point != null && point.size() >= 2 && point.get(point.size() - 1) != null && point.get(point.size() - 1).isB330() && point.get(point.size() - 1).getPageId().equals("bookingairportpickup")) {
                        ((BookingMainActivity) activity).selectTabIndex(calendar, point, selectedPaymethod, textPassengerNum.getText().toString(), textBaggageNum.getText().toString(), 1);
                        showAirportPickupMsg();
                    }
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The returned contact replaces the current one, and updateContact redraws
                        // it.
                        contact = (BookingContact) data.getSerializableExtra("contact");
                        updateContact();
                    }
                }
                break;
            case 9:
                //消費點數返回
                getMPointBalance();
                break;
            case 12:
                // Refreshes the balance on every return from this request.
                getDiscountBalance();
                break;
            case 14:
                // Acts only when the selected pay UI is 8. Without a reimburse signing, a signing
                // list is fetched and the returned data is ignored because of the early return.
                if (selectedPaymethod.getPayUi() == 8) {
                    if (DispatchActivity.dispatchInfo.getReimburseSigning() == null) {
                        getSigningListV3("4");
                        return;
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        PaySigningBean signing = (PaySigningBean) data.getSerializableExtra("signing");
                        if (signing != null) {
                            DispatchActivity.dispatchInfo.setReimburseSigning(signing);
                            setSigning();
                        }
                        // A saved reimbursed card also becomes the active credit card once a
                        // signing is in place.
                        if (DispatchActivity.dispatchInfo.getReimburseCardBean() != null)
                            DispatchActivity.dispatchInfo.setCreditCard(DispatchActivity.dispatchInfo.getReimburseCardBean());
                    }
                }

                break;
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("ps")) {
                        addrDesc = data.getStringExtra("ps");
                    }
                    if (data.hasExtra("driverCannedMessage"))
                        dispMsg = (HashMap<String, DriverCannedMsg>) data.getSerializableExtra("driverCannedMessage");
                }
                break;
            case 18:
                //綁卡後重新自動算通錢
                if (bindCardAutoEstimate) {
                    // Replays the complete button, so the flow behind it runs again after binding.
                    // This happens only when bindCardAutoEstimate was set.
                    btnComplete.performClick();
                }
                break;
            case 19:
                //重新取當前預付餘額
                getPrePayBalance();
                break;
            case 21:
                //選擇航班後，依抵達機場設定上車點並以抵達時間設定日期
                if (resultCode == Activity.RESULT_OK) {
                    selectedFlightNumberInfo = (FlightNumberInfo) data.getSerializableExtra("selectedFlightNumberInfo");
                    // inTime is cleared. airportLocation stays null for an empty or unmatched
                    // arrival code, and then the pickup is left unchanged.
                    inTime = "";
                    LatLng airportLocation = null;
                    if (selectedFlightNumberInfo.getArrivalAirport().length() > 0) {
                        switch (selectedFlightNumberInfo.getArrivalAirport()) {
                            case "KHH":
                                // Each matched code reads a fixed index of
                                // app.getAirportPickupList(), so this code relies on that list's
                                // order.
                                airportLocation = ((Address) app.getAirportPickupList().get(4)).getLocation();
                                break;
                            case "RMQ":
                                airportLocation = ((Address) app.getAirportPickupList().get(3)).getLocation();
                                break;
                            case "TPE":
                                // Terminal "2" uses a fixed coordinate. Every other terminal uses
                                // list entry 0.
                                if (selectedFlightNumberInfo.getArrivalTerminal().equals("2")) {
                                    //第二航廈
                                    airportLocation = new LatLng(25.076943504228364, 121.23157614794911);
                                } else {
                                    airportLocation = ((Address) app.getAirportPickupList().get(0)).getLocation();
                                }
                                break;
                            case "TSA":
                                airportLocation = ((Address) app.getAirportPickupList().get(2)).getLocation();
                                break;
                            default:
                                break;
                        }
                    }
                    if (airportLocation != null) {
                        // Runs asynchronously on a new single-thread executor. The callback writes
                        // index 0 of whichever point list is current when it finishes, so that
                        // list must not be empty. A null response or null address leaves the stops
                        // unchanged.
                        new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                            @Override
                            public void onTaskCompleted(ReverseGeocoding.Response response) {
                                if (response != null && response.getAddress() != null) {
                                    point.set(0, response.getAddress());
                                    if (point.size() < 2) {
                                        point.add(null);
                                    }
                                    setPoint(point);
                                }
                            }
                        }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), airportLocation);
                    }
                    // Builds "yyyy/MM/dd HH:mm" from the current date plus the flight's arrival
                    // time. For example, MONTH 2 and day 5 give ".../03/05", because the month is
                    // 0-based and +1 is added, and %02d pads both. Appending "14:30" gives
                    // ".../03/05 14:30".
                    SpannableStringBuilder dateTime = new SpannableStringBuilder();
                    dateTime.append(String.format("%d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))).append(" ");
                    dateTime.append(selectedFlightNumberInfo.getArrivalTime());
                    try {
                        // Keeps the date and takes the time of day from the flight. An arrival
                        // time that is not HH:mm raises a ParseException, which is rethrown as a
                        // RuntimeException.
                        calendar.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).parse(dateTime.toString()));
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                    editFlight.setText(selectedFlightNumberInfo.getFlightNumber());
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned list replaces the stops and is padded to two slots before
                    // redrawing.
                    point = (ArrayList<Address>) data.getSerializableExtra("point");
                    if (point != null) {
                        if (point.size() < 2) {
                            point.add(null);
                        }
                        setPoint(point);
                    }
                    return;
                }
                break;
            case 22:
                // Two separate geocoding chains. The first geocodes the on-address and, inside its
                // callback, the off-address, then sets the stops to [on, off]. The second geocodes
                // only the off-address and sets the stops to [current pickup, off]. In both chains
                // the displayed text is overwritten with the route's own address strings.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    BookingPartnerRoute partnerRoute = (BookingPartnerRoute) data.getSerializableExtra("route");
                    if (partnerRoute != null && partnerRoute.getOnAddr() != null && !partnerRoute.getOnAddr().isEmpty()) {
                        Geocoding onAddrGeocoding = new Geocoding(app, address -> {
                            address.setDisplay(partnerRoute.getOnAddr());
                            Geocoding offAddrGeocoding = new Geocoding(app, address1 -> {
                                address1.setDisplay(partnerRoute.getOffAddr());
                                ArrayList<Address> _point = new ArrayList<>(2);
                                _point.add(address);
                                _point.add(address1);
                                setPoint(_point);
                                editDestination.setVisibility(View.VISIBLE);
                                destinationAdapter.select(-1);
                                JDialog.cancelLoading();
                            }, app.getMapApiSetting().getType());
                            offAddrGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), partnerRoute.getOffAddr());
                        }, app.getMapApiSetting().getType());
                        onAddrGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), partnerRoute.getOnAddr());
                    }

                    if (partnerRoute != null && partnerRoute.getOffAddr() != null && !partnerRoute.getOffAddr().isEmpty()) {
                        Geocoding offAddrGeocoding = new Geocoding(app, address -> {
                            if (address != null) {
                                address.setDisplay(partnerRoute.getOffAddr());
                                ArrayList<Address> _point = new ArrayList<>(2);
                                // Keeps the existing pickup at index 0 and swaps in only the
                                // geocoded destination.
                                _point.add(point.get(0));
                                _point.add(address);
                                setPoint(_point);
                                editDestination.setVisibility(View.VISIBLE);
                                destinationAdapter.select(-1);
                            }
                            JDialog.cancelLoading();
                        }, app.getMapApiSetting().getType());
                        offAddrGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), partnerRoute.getOffAddr());
                    }
                    // Shown once the tasks have started. The geocoding callbacks call
                    // cancelLoading to dismiss it.
                    JDialog.showLoading(requireContext());

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarantees at least two slots, then drops an empty slot just before the last one unless
        // the tab is AirportSeeOff. For example, [A, null, B] becomes [A, B].
        if (point.size() < 2) {
            point.add(null);
        } else if (point.get(point.size() - 2) == null && !bookingType.equals("AirportSeeOff")) {
            point.remove(point.size() - 2);
        }
        // Name, contact and address are redrawn before the destination text is chosen.
        updateName();
        updateContact();
        setAddress();
        // A reminder of this tab's type takes priority. For AirportSeeOff, the adapter row whose
        // name equals the reminder's off location name is selected. Other types show the
        // reminder's off location display, or an empty string.
        if (bookingRemind != null && bookingRemind.getType().equals(bookingType)) {
            if (bookingType.equals("AirportSeeOff")) {
                for (int x = 0; x < bookingSetting.getOffLocation().size(); x++) {
                    if (bookingRemind.getOffLocation().getName().equals(bookingSetting.getOffLocation().get(x).getName())) {
                        destinationAdapter.select(x);
                        break;
                    }
                }
            } else {
                editDestination.setText(bookingRemind.getOffLocation() != null ? bookingRemind.getOffLocation().getDisplay() : "");
            }
        } else {
            // Falls back in order: the adapter's selected item when the adapter has rows, then the
            // last stop's non-empty locale display, then the last stop's display, then null. For
            // example, [A, B] where B has an empty locale display shows B.getDisplay().
            editDestination.setText(destinationAdapter.getItemCount() > 0 ? destinationAdapter.getSelectedItem().getDisplay() : (point.size() > 1 && point.get(point.size() - 1) != null && point.get(point.size() - 1).getLocaleDisplay().length() > 0) ? point.get(point.size() - 1).getLocaleDisplay() : ((point.size() > 1 && point.get(point.size() - 1) != null) ? point.get(point.size() - 1).getDisplay() : null));
        }

        // Refreshes the pay method last, after the stops and destination are drawn.
        setPaymethod();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the tab becomes visible, the host holds a reminder and this is the
        // AirportPickUp tab.
        if (isVisibleToUser) {
            if (activity != null && ((BookingMainActivity) activity).getBookingRemind() != null) {
                if (bookingType != null && bookingType.equals("AirportPickUp")) {
                    // The reminder's calendar and point list are taken by reference. The host's
                    // reminder is then set to null, so it is applied only once.
                    calendar = ((BookingMainActivity) activity).getBookingRemind().getDate();
                    point = ((BookingMainActivity) activity).getBookingRemind().getPoint();
                    selectedPaymethod = ((BookingMainActivity) activity).getBookingRemind().getSelectedPaymethod();
                    setDate();
                    setPoint(point);
                    setPaymethod();
                    textPassengerNum.setText(((BookingMainActivity) activity).getBookingRemind().getPassengers());
                    textBaggageNum.setText(((BookingMainActivity) activity).getBookingRemind().getBaggage());
                    ((BookingMainActivity) activity).setBookingRemind(null);
                }
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. The view fields that later handlers use are
        // bound when findView runs.
        root = inflater.inflate(R.layout.fragment_booking, container, false);
        findView();
        setListener();
        init();
        return root;
    }
}
