/*
 * Collects and shows the inputs for a booking: the route points, the contact, delivery receiver
 * details, the hours and the pay method, then hands them to the estimate screen. The route lives
 * in the shared point list, with the origin at index 0, the destination at the last index and the
 * midway stops between them. Geocoding results write back into that list, and setPoint redraws the
 * address fields from it. getBookingInfo packs the current selections into a bundle for
 * BookingEstimateFragment, whose callback writes the user's choices back into these same fields.
 * The delivery helpers switch the layout for the "Delivery" booking type and track the chosen time
 * in inTime.
 */
package com.obtetec.gettaxi.booking;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingHours;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;

public class BookingFragment extends BaseFragment {

    /**
     * Route points in order: index 0 is the origin, the last index is the destination and any
     * entries between are midway stops. Entries may be null, and the list starts empty even though
     * its capacity is 2.
     */
    public ArrayList<Address> point = new ArrayList<>(2);
    public ArrayList<BookingHours> hoursList = new ArrayList<>();
    public BookingSetting bookingSetting;
    public int selectedCarTypeId;
    public String welcomeSignTitle, welcomeSignMsg;
    public ArrayList<BookingOtherFee> selectedOtherFees = new ArrayList<>();
    public ArrayList<String> selectedMsgList = new ArrayList<>();
    public BookingContact contact;
    /**
     * inTime equals the literal assigned by the instant button once that option is picked, and is
     * empty after the user chooses to pick a date instead.
     */
    public String bookingType, inTime, phone;
    public PayMethod selectedPaymethod;
    public TextView textDate;
    public EditText editOrigin, editDestination, editHours;
    public LinearLayout pointLayout;
    public TextView textOriginInfo, textTitlePassenger, textBaggageDesc, textPassengerNum, textBaggageNum;
    public LinearLayout layoutB330,passengerLayout;
    public AppCompatCheckBox checkBoxB330;
    public MtaxiButton btnDeliveryInstant, btnDeliverySelectDate,btnDriverMsg;
    public Calendar calendar;
    /**
     * Hour count taken from the hoursList entry chosen in showInvalidDialog.
     */
    public int hours;
    public boolean isCheckPay;
    public PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();
    public PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();
    public MPointBalance mPointBalance = new MPointBalance();
    public BottomSheetDialog bottomSheetDialog;
    public TextView textContact;
    public LinearLayout originReceiverInfoLayout;
    /**
     * Set just before PayNewCreditCard is opened from the estimate callback, and cleared each time
     * getBookingInfo builds a new estimate screen.
     */
    public boolean bindCardAutoEstimate;
    public boolean isShowCredit;
    public SharedPreferences sharedPreferences;
    public LinearLayout destReceiverInfoLayout;

    /**
     * Needs bookingType, bookingSetting and selectedPaymethod to be non-null and point to hold at
     * least one entry, because point.get(0) throws on an empty list.
     */
    public final void getBookingInfo(BookingEstimate estimate) {
        bindCardAutoEstimate = false;
        BookingEstimateFragment fragment = new BookingEstimateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookingType", bookingType);
        bundle.putSerializable("bookingEstimate", estimate);
        bundle.putSerializable("otherFees", bookingSetting.getOtherFees());
        bundle.putSerializable("msgTemplate", bookingSetting.getMsgTemplate());

        bundle.putInt("selectedCarTypeId", selectedCarTypeId);
        bundle.putSerializable("selectedOtherFees", selectedOtherFees);
        bundle.putSerializable("selectedMsgList", selectedMsgList);
        bundle.putString("welcomeSignTitle", welcomeSignTitle);
        bundle.putString("welcomeSignMsg", welcomeSignMsg);

        bundle.putSerializable("contact", contact);
        bundle.putSerializable("paymethod", selectedPaymethod);
        bundle.putBoolean("isCheckPay", isCheckPay);
        // Pay UI 4 sends the dispatch signing bean and pay UI 8 sends the reimburse signing bean,
        // in each case only when that bean exists.
        if (selectedPaymethod.getPayUi() == 4 && DispatchActivity.dispatchInfo.getSigning() != null){
            bundle.putSerializable("signingBean", DispatchActivity.dispatchInfo.getSigning());
        }else if (selectedPaymethod.getPayUi() == 8  && DispatchActivity.dispatchInfo.getReimburseSigning() != null){
            bundle.putSerializable("signingBean", DispatchActivity.dispatchInfo.getReimburseSigning());
        }

        fragment.setCallback(new BookingEstimateFragment.Callback() {
            @Override
            public void callback(int selectedCarTypeId,
                                 ArrayList<BookingOtherFee> selectedOtherFees, ArrayList<String> selectedMsgList,
                                 String welcomeSignTitle, String welcomeSignMsg,boolean isAutoBindCard) {
                // Runs when the estimate screen returns, and copies its selections back so that a
                // later getBookingInfo call re-sends them as the starting state.
                isShowCredit = false;
                BookingFragment.this.selectedCarTypeId = selectedCarTypeId;
                BookingFragment.this.selectedOtherFees = selectedOtherFees;
                BookingFragment.this.selectedMsgList = selectedMsgList;
                BookingFragment.this.welcomeSignTitle = welcomeSignTitle;
                BookingFragment.this.welcomeSignMsg = welcomeSignMsg;
                // Opens card binding with request code 18. bindCardAutoEstimate records that this
                // binding came from the estimate flow.
                if (isAutoBindCard){
                    bindCardAutoEstimate = true;
                    Intent intent = new Intent(activity, PayNewCreditCard.class);
                    startActivityForResult(intent, 18);
                }
            }

            @Override
            public void onBookingSuccess() {
                // A successful booking replaces the pay method with PayMethod.tmpCreditCard() and
                // refreshes its display through setPaymethod.
                selectedPaymethod = PayMethod.tmpCreditCard();
                setPaymethod();
            }
        });
        // Only the first matching branch adds "balance". For example, pay UI 4 with signing mode
        // "2" sends the prepay balance, while pay UI 4 with mode "1" or no signing sends no
        // balance key at all.
        if (selectedPaymethod.getPayUi() == 5 && mPointBalance != null) {
            bundle.putInt("balance", mPointBalance.getBalance());
        } else if (selectedPaymethod.getPayUi() == 7
                && discountBalanceP2 != null) {
            bundle.putInt("balance", discountBalanceP2.getBalance());
        }else if (selectedPaymethod.getPayUi() == 4
                && prePayBalanceP2 !=null && DispatchActivity.dispatchInfo.getSigning()!=null && DispatchActivity.dispatchInfo.getSigning().getMode().equals("2")){
            bundle.putInt("balance", prePayBalanceP2.getBalance());
        }

        // The fleet check applies only to "AirportPickUp" with a non-null origin that has a dph
        // carrying fleet id "B330".
        boolean isB330 = bookingType.equals("AirportPickUp") &&
                point.get(0) != null && point.get(0).getDph() != null
                && point.get(0).getDph().getFleetId() != null && point.get(0).getDph().getFleetId().equals("B330");


        // A visible and checked B330 box also sets the flag, whatever the booking type or origin
        // fleet is.
        isB330 = isB330|| (layoutB330.isShown() && checkBoxB330.isChecked());

        bundle.putBoolean("isB330",isB330);

        // Unlike isB330, this flag comes only from the origin's fleet id and has no checkbox
        // override.
        boolean isB320 = bookingType.equals("AirportPickUp")  &&
                point.get(0) != null && point.get(0).getDph() != null
                && point.get(0).getDph().getFleetId() != null && point.get(0).getDph().getFleetId().equals("B320");

        bundle.putBoolean("isB320",isB320);

        fragment.setArguments(bundle);
        startFragment(fragment, "bookingEstimateFragment");
    }

    public final void showInvalidDialog(String message, double requiredHours) {
        // A non-zero requiredHours gives a two-button dialog that offers to change the hours. Zero
        // gives a plain OK dialog instead.
        if (requiredHours != 0) {
            // Rounds up to a whole hour, so 2.3 becomes "3". That text fills "@hours" in the
            // button label and is also the key matched against hoursList.
            String needHours = String.valueOf((int) Math.ceil(requiredHours));

            JDialog.showDialog(activity,
                    app.getString(R.string.note),
                    message,
                    app.getString(R.string.cancel),
                    app.getString(R.string.booking_note_change_hours).replace("@hours", needHours),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }
                    , true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Compares each entry's hours as a string with needHours. On a match
                            // it shows that entry's display text, stores its hours and sets the
                            // field's id to the list index. If no entry matches, nothing changes
                            // and the dialog stays open.
                            for (int t = 0; t < hoursList.size(); t++) {
                                if (needHours.equals(String.valueOf(hoursList.get(t).getHours()))) {
                                    editHours.setText(hoursList.get(t).getDisplay());
                                    hours = hoursList.get(t).getHours();
                                    editHours.setId(t);
                                    dialogInterface.dismiss();
                                }
                            }
                        }
                    }, -1);
        } else {
            JDialog.showDialog(activity, app.getString(R.string.note), message, -1,
                    new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only an origin whose page id is "bookingairportpickup" sends the
                            // user back to tab 0, carrying the current date, points, pay method
                            // and passenger and baggage counts. The cast requires the host
                            // activity to be a BookingMainActivity.
                            if (point != null && point.get(0) != null
                                    && point.get(0).getPageId() != null
                                    && point.get(0).getPageId().equals("bookingairportpickup")) {
                                ((BookingMainActivity) activity)
                                        .selectTabIndex(calendar, point, selectedPaymethod,
                                                textPassengerNum.getText().toString(),
                                                textBaggageNum.getText().toString(), 0);
                            }
                            dialogInterface.dismiss();
                        }
                    }});
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no view has focus, a new View is created so that there is still a view to read a
        // window token from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fills in address details for point[index] in the background. Text is geocoded forward; if
     * there is no text but there is a location, the location is reverse geocoded. The loading
     * dialog opened here is closed in every completion path and at once when neither input exists.
     */
    public final void doAddressToGPS(Address address, int index) {
        JDialog.showLoading(activity, app.getString(R.string.waiting));
        if (address.getAddress() != null && address.getAddress().length() > 0) {
            String text = address.getAddress();
            // only the part before the first comma is geocoded
            if (text.contains(",")) {
                String[] array = text.split(",");
                text = array[0];
            }
            Geocoding geocoding = new Geocoding(app,
                    new OnTaskCompleted<Address>() {
                        @Override
                        public void onTaskCompleted(Address result) {
                            JDialog.cancelLoading();
                            // The forward result is accepted only if the address's display text
                            // contains the result's country. Any other result, including null,
                            // falls through to reverse geocoding of the address's existing
                            // location.
                            if (result != null && address.getDisplay().contains(result.getCountry())) {
                                address.setCountry(result.getCountry());
                                address.setDistrict(result.getDistrict());
                                address.setStreet(result.getStreet());
                                address.setPostalCode(result.getPostalCode());
                                address.setLocation(result.getLocation());
                                // An existing dph is kept when the result carries none.
                                if (result.getDph() != null){
                                    address.setDph(result.getDph());
                                }
                                point.set(index, address);
                                updateWrongAddressFromDB(address);
                            } else {
                                /* geocoding failed, fall back to the location */
                                ReverseGeocoding reverseGeocoding = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                                    @Override
                                    public void onTaskCompleted(ReverseGeocoding.Response result) {
                                        JDialog.cancelLoading();
                                        if (result != null && result.getAddress() != null) {
                                            address.setCountry(result.getAddress().getCountry());
                                            address.setDistrict(result.getAddress().getDistrict());
                                            address.setStreet(result.getAddress().getStreet());
                                            address.setPostalCode(result.getAddress().getPostalCode());
                                            address.setLocation(result.getAddress().getLocation());
                                            if (result.getAddress().getDph() != null) {
                                                address.setDph(result.getAddress().getDph());
                                            }
                                            point.set(index, address);
                                            updateWrongAddressFromDB(address);
                                        }
                                    }
                                },app.getMapApiSetting().getType());
                                reverseGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), address.getLocation());
                            }
                        }
                    },app.getMapApiSetting().getType());
            geocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), text);
        } else if (address.getLocation() != null) {
            /* address is empty, but location is not null */
            ReverseGeocoding reverseGeocoding = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                @Override
                public void onTaskCompleted(ReverseGeocoding.Response result) {
                    JDialog.cancelLoading();
                    if (result != null && result.getAddress() != null) {
                        // In this branch the reverse-geocoded address replaces the entry outright
                        // instead of being merged into the original object.
                        point.set(index, result.getAddress());
                        updateAddress(result.getAddress(), index);
                        updateWrongAddressFromDB(address);
                    }
                }
            },app.getMapApiSetting().getType());
            reverseGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), address.getLocation());
        } else {
            JDialog.cancelLoading();
        }
    }

    /**
     * Redraws the route UI from pointAddress: the endpoints go into the origin and destination
     * fields, and each non-null midway gets an inflated row. It then reapplies the airport pickup
     * and delivery settings.
     */
    public void setPoint(ArrayList<Address> pointAddress) {
        if (pointLayout != null) {
            pointLayout.removeAllViews();
        }
        // The midway count is size minus the two endpoints. For example, 4 points with
        // getMidWaysCount() of 2 gives 2 >= 2, so the plus drawable is shown; with 3 points it is
        // removed.
        if (pointAddress.size() - 2 >= bookingSetting.getMidWaysCount()) {
            editOrigin.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.ic_plus_red,0);
        }
        else
        {
            editOrigin.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0,0);
        }
        for (int i = 0; i < pointAddress.size(); i++) {
            if (i == 0 || i == pointAddress.size() - 1) {
                // Null endpoints clear their text field first and are still passed to
                // updateAddress with their index.
                if (pointAddress.get(i) != null) {
                    updateAddress(pointAddress.get(i), i);
                }else{
                    if (i == 0){
                        editOrigin.setText("");
                    }else if (i == pointAddress.size() - 1){
                        editDestination.setText("");
                    }
                    updateAddress(pointAddress.get(i),i);
                }

            } else {
                // Null midway entries produce no row, so rows can be fewer than the midway
                // positions.
                if (pointAddress.get(i) != null) {
                    updateAddress(pointAddress.get(i),i);
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_booking_point, null);
                    final LinearLayout receiverInfoLayout = view.findViewById(R.id.midway_receiver_info_layout);
                    final MtaxiButton receiverInfoButton = view.findViewById(R.id.btn_midway_add_info);
                    final TextView tvMidwayTitle = view.findViewById(R.id.text_midway);
                    final TextView tvMidwaEdit = view.findViewById(R.id.edit_midway);
                    final TextView tvMidwayReceiverInfo = view.findViewById(R.id.text_midway_info);
                    // The loop index is copied into a final variable so that the click handlers
                    // refer to the point this row was built for.
                    final int midWayInfoIndex = i;
                    if (bookingType.equals("Delivery")){
                        tvMidwayTitle.setText(app.getString(R.string.booking_delivery_title_midway));
                        destReceiverInfoLayout.setVisibility(View.VISIBLE);
                        receiverInfoLayout.setVisibility(View.VISIBLE);
                        setReceiverInfo(midWayInfoIndex,tvMidwayReceiverInfo);
                    }
                    // Prefers the locale display text and falls back to the plain display when
                    // that is empty.
                    tvMidwaEdit.setText(pointAddress.get(i).getLocaleDisplay().length() > 0 ?
                            pointAddress.get(i).getLocaleDisplay() : pointAddress.get(i).getDisplay());
                    pointLayout.addView(view);
                    tvMidwaEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setAddress(midWayInfoIndex,null);
                        }
                    });

                    receiverInfoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The receiver info is read from pointAddress when the button is
                            // clicked, not when the row is built.
                            showReceiverInfoAlert(midWayInfoIndex,tvMidwayReceiverInfo,pointAddress.get(midWayInfoIndex).getReceiverInfo());
                        }
                    });
                }
            }
        }

        setAirportPickupFlight();
        setAirportPickupB320Setting();
        setDelivery();
    }

    public final void updateName() {
        // A contact is created from the member profile only when none exists. The label below
        // always shows the profile's name and phone, even if a different contact was set.
        if (contact == null) {
            contact = new BookingContact(app.getMemberProfile().getName(),
                    app.getMemberProfile().getPhone());
        }
        phone = app.getMemberProfile().getPhone();
        String contactName = app.getMemberProfile().getName() +" "+ phone;
        textContact.setText(contactName);
    }

    public final void updateContact() {
        // With no contact, the label keeps its previous text and colour.
        if (contact != null) {
            textContact.setText(String.format("%s %s", contact.getName(), contact.getPhone()));
            textContact.setTextColor(app.getResources().getColor(R.color.text_normal));
        }
    }

    /**
     * Has an effect only for the "Delivery" booking type, and requires point to hold at least one
     * entry.
     */
    public final void setDelivery(){
        if (bookingType.equals("Delivery")){
            destReceiverInfoLayout.setVisibility(View.VISIBLE);
            originReceiverInfoLayout.setVisibility(View.VISIBLE);
            // The presence of the saved phone key decides the source. If it is present, floor,
            // phone and name come from preferences, with "" for any missing value. Otherwise they
            // come from the profile with an empty floor.
            if (sharedPreferences.contains("ReceiverInfoPhone")){
                if (point.get(0) != null){
                    Address originAddress = point.get(0);
                    String floor = sharedPreferences.getString("ReceiverInfoFloor","");
                    String tel = sharedPreferences.getString("ReceiverInfoPhone","");
                    String name = sharedPreferences.getString("ReceiverInfoName","");
                    originAddress.setReceiverInfo(new Address.ReceiverInfo(floor,tel,name));
                    point.set(0,originAddress);
                    textOriginInfo.setText(originAddress.getReceiverInfoString());
                }
            }else{
                String originInfo = app.getMemberProfile().getName().length() > 0 ?
                        app.getMemberProfile().getName() : "";
                // The separator is added only when a name exists, so an empty name and phone
                // "0912" give just "0912".
                originInfo = originInfo + (originInfo.length() > 0 ? "\ufe31" : "") + phone;
                textOriginInfo.setText(originInfo);
                if (point.get(0) != null){
                    Address originAddress = point.get(0);
                    originAddress.setReceiverInfo(new Address.ReceiverInfo("",
                            phone,(app.getMemberProfile().getName().length() > 0 ?
                            app.getMemberProfile().getName() : "")));
                    point.set(0,originAddress);
                }
            }

            btnDriverMsg.setVisibility(View.GONE);
            passengerLayout.setVisibility(View.GONE);
            textTitlePassenger.setText(app.getString(R.string.booking_title_package_number));
            textBaggageDesc.setText(app.getString(R.string.booking_title_baggage_delivery));
            textBaggageDesc.setTextSize(13);

            // Delivery starts with a count of 1 in the baggage field and 0 in the passenger field.
            textBaggageNum.setText("1");
            textPassengerNum.setText("0");
        }
    }

    /**
     * Requires setDeliveryInstantBottomSheet to have run so the dialog and buttons exist, and
     * needs inTime to be non-null. The check icon goes on the instant button only when inTime
     * equals the literal that button assigns.
     */
    public final void setDeliveryInstant(){
        bottomSheetDialog.dismiss();
        if (inTime.equals("\u5373\u6642")){
            btnDeliveryInstant.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.ic_box_check,0);
            btnDeliverySelectDate.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.ic_box_no_check,0);
        }else{
            btnDeliveryInstant.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.ic_box_no_check,0);
            btnDeliverySelectDate.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.ic_box_check,0);
        }
    }

    /**
     * Builds the time sheet and assigns btnDeliveryInstant and btnDeliverySelectDate, which
     * setDeliveryInstant then uses.
     */
    public final void setDeliveryInstantBottomSheet(){
        bottomSheetDialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.slide_select_time,null);
        btnDeliveryInstant = view.findViewById(R.id.btn_delivery_instant);
        btnDeliverySelectDate = view.findViewById(R.id.btn_delivery_select_date);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.dismiss();
        btnDeliveryInstant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inTime = "\u5373\u6642";
                SpannableStringBuilder s = new SpannableStringBuilder(app.getString(R.string.booking_delivery_select_time));
                // Colours the whole text, from index 0 to its length, in Light_Red.
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.Light_Red)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textDate.setText(s);
                setDeliveryInstant();
            }
        });
        btnDeliverySelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears inTime before the date dialog opens, so setDeliveryInstant then marks the
                // select-date button.
                inTime = "";
                setSelectDialog("Date");
                setDeliveryInstant();
            }
        });
    }

}
