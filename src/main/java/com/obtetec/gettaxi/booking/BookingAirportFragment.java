/*
 * Shows the details of one airport booking passed in as a serialized BookingState, and offers
 * actions on it. onCreateView binds the views, attaches click handlers, then reads the booking
 * from the arguments and fills the screen. The handlers read bookingState only when tapped, so
 * assigning it after the listeners is enough. Phone numbers in two text views are turned into
 * tappable dial links. The booking's state decides which action buttons stay visible.
 */
package com.obtetec.gettaxi.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.menu.MenuQrcode;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.regex.Matcher;

/**
 * Every view reference and the booking are kept in public fields. They are valid only after
 * onCreateView has run.
 */
public class BookingAirportFragment extends BaseFragment {
    public interface CallBackData {

    }
    public View root;
    public MtaxiButton btnBack;
    public MtaxiButton btnCancel;
    public MtaxiButton btnCheck;
    public TextView textDate;
    public TextView textState;
    public TextView textOrigin;
    public TextView textDestination;
    public TextView textUser;
    public TextView textPassenger;
    public TextView textLargeBaggage;
    public TextView textMediumBaggage;
    public TextView textSmallBaggage;
    public MtaxiButton btnMap;
    public MtaxiButton btnNavigation;
    public MtaxiButton btnGuide;
    public TextView textPin;
    public TextView textScreenshot;
    public TextView textPay;
    public TextView textPayState;
    public TextView textAmt;
    /**
     * Set once in init() from the fragment arguments. All click handlers and setDetail read from
     * it.
     */
    public BookingState bookingState;
    public TextView textPhone1;
    public TextView textPhone2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be inflated first, because findView looks them up under this root.
        // setDetail then writes into those same views, so the order findView, setListener, init is
        // required.
        root = inflater.inflate(R.layout.fragment_booking_airport, container, false);
        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnCheck = root.findViewById(R.id.btn_check);
        textPhone1 = root.findViewById(R.id.text_phone_1);
        textPhone2 = root.findViewById(R.id.text_phone_2);
        textDate = root.findViewById(R.id.text_date);
        textState = root.findViewById(R.id.text_state);
        textOrigin = root.findViewById(R.id.text_origin);
        textDestination = root.findViewById(R.id.text_destination);
        textUser = root.findViewById(R.id.text_user);
        textPassenger = root.findViewById(R.id.text_passenger);
        textLargeBaggage = root.findViewById(R.id.text_large_baggage);
        textMediumBaggage = root.findViewById(R.id.text_medium_baggage);
        textSmallBaggage = root.findViewById(R.id.text_small_baggage);
        btnMap = root.findViewById(R.id.btn_map);
        btnNavigation = root.findViewById(R.id.btn_navigation);
        btnGuide = root.findViewById(R.id.btn_guide);
        textPin = root.findViewById(R.id.text_pin);
        textScreenshot = root.findViewById(R.id.text_screenshot);
        textPay = root.findViewById(R.id.text_pay);
        textPayState = root.findViewById(R.id.text_pay_state);
        textAmt = root.findViewById(R.id.text_amt);
    }
    private void setListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the cancel hint; both the OK and back buttons just close the dialog.
                JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.booking_airport_cancel_hint), -1,
                        app.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        app.getString(R.string.back),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, this click only requests it, so the user has to tap
                // again to open the scanner.
                if (activity.checkCameraPermission()) {
                    // A fresh TmpMpayBean is placed on app before the scanner opens, so anything
                    // left from an earlier scan is replaced.
                    app.mTmpMpayBean = new TmpMpayBean();
                    Intent intent = new Intent(activity, MenuQrcode.class);
                    Bundle bundle = new Bundle();
                    // The scanner receives the pickup type as "terminal" together with the
                    // booking's pin.
                    bundle.putString("terminal", bookingState.getPickupType());
                    bundle.putString("pin", bookingState.getPin());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    activity.requestCameraPermission();
                }
            }
        });
        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a navigation URI to the pickup origin in walking mode. For example,
                // origin 25.08,121.23 gives "google.navigation:q=25.08,121.23&mode=w".
                Uri uri = Uri.parse("google.navigation:q=" + bookingState.getOrigin().getLocation().latitude + "," + bookingState.getOrigin().getLocation().longitude + "&mode=w");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Restricts the intent to the Google Maps package, so no other app can handle it.
                it.setPackage("com.google.android.apps.maps");
                startActivity(it);
            }
        });
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new BookingPhoto();
                Bundle bundle = new Bundle();
                // A pickup type of exactly "1" shows the ic_terminal1 image. Any other value, such
                // as "2" or "", shows ic_terminal2. The chosen resource URI is passed to
                // BookingPhoto as "imgUrl".
                Uri uri = bookingState.getPickupType().equals("1") ?
                        Uri.parse("android.resource://" + activity.getPackageName() + "//drawable/ic_terminal1") :
                        Uri.parse("android.resource://" + activity.getPackageName() + "//drawable/ic_terminal2");
                bundle.putString("imgUrl", uri.toString());
                fragment.setArguments(bundle);
                startFragment(fragment, "bookingOrderPhoto");
            }
        });
        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWebView.open(activity, "", bookingState.getGuideUrl());
            }
        });
    }
    private void init(){
        // The arguments must hold a Serializable under "bookingState". Otherwise bookingState
        // stays null and setDetail fails on its first getter.
        bookingState = (BookingState) getArguments().getSerializable("bookingState");
        setPhoneCall();
        setDetail();
    }


    public final void setPhoneCall() {
        setLinkMethod(textPhone1);
        setLinkMethod(textPhone2);

    }

    /**
     * Finds every substring that Patterns.PHONE matches and turns each into an underlined,
     * link-coloured span that opens the dialer for that number. Text with no match is set back
     * unchanged, but as a SpannableString.
     */
    public final void setLinkMethod(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        Matcher phoneMatcher = Patterns.PHONE.matcher(spannableString);
        while (phoneMatcher.find()) {
            // Each match's text is copied into a final local, so every ClickableSpan dials its own
            // number, not the matcher's last match.
            final String phoneNum = phoneMatcher.group();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Without phone permission, a tap only requests it and nothing is dialled.
                    if (checkPhonePermission()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    } else {
                        requestPhonePermission();
                    }
                }
            }, phoneMatcher.start(), phoneMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link)), phoneMatcher.start(), phoneMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), phoneMatcher.start(), phoneMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod. Without this
        // line the numbers would look like links but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void setDetail(){
        // When appTypeNew is "173", these three controls use text_btn; for any other value they
        // use Light_Red.
        textScreenshot.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
        btnNavigation.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
        btnMap.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
        textPin.setText(bookingState.getPin());
        textDate.setText(bookingState.getDate());
        textState.setText(bookingState.getState());
        textOrigin.setText(bookingState.getOrigin().getDisplay());
        textDestination.setText(bookingState.getDestination().getDisplay());
        textUser.setText(bookingState.getName());
        textPassenger.setText(String.valueOf(bookingState.getPassengersNumber()));
        textLargeBaggage.setText(String.valueOf(bookingState.getLargeLug()));
        textMediumBaggage.setText(String.valueOf(bookingState.getMidLug()));
        textSmallBaggage.setText(String.valueOf(bookingState.getSmallLug()));
        // A payUI of 0 shows cash; any other value shows the credit-card text.
        textPay.setText(bookingState.getPayUI() == 0 ? app.getString(R.string.cash) : app.getString(R.string.mpay_confirm_paymethod_credit_card_unknow));
        // Only "OK" and "ERR" change the pay-state text. Any other status keeps the layout's
        // default, and a null status would throw here.
        if (bookingState.getPayStatus().equals("OK")){
            textPayState.setText(app.getString(R.string.booking_airport_pay_state_success));
        }else if (bookingState.getPayStatus().equals("ERR")){
            textPayState.setText(app.getString(R.string.booking_airport_pay_state_failure));
        }
        if (bookingState.getAmt().length() > 0) {
            // The amount replaces the "@price" placeholder in the price message; for example, amt
            // "500" gives the message with 500 in its place. An empty amount leaves textAmt
            // untouched.
            textAmt.setText(app.getString(R.string.mpay_confirm_pay_info_price_msg).replace("@price", bookingState.getAmt()));
        }
        // Cancel and check-in are hidden once the booking is disposed, complete or expired, or has
        // any check-in or cancel time. Otherwise they keep their layout visibility.
        if (bookingState.isDispose() || bookingState.isComplete() || bookingState.isExpired() || (bookingState.getCheckInTime().length() > 0) || (bookingState.getCancelTime().length() > 0)){
            btnCancel.setVisibility(View.GONE);
            btnCheck.setVisibility(View.GONE);
        }
        // A non-empty guide URL shows only the guide button and hides navigation and map; an empty
        // one does the reverse, so the two groups are never shown together.
        btnGuide.setVisibility(bookingState.getGuideUrl().length() > 0 ? View.VISIBLE : View.GONE);
        btnNavigation.setVisibility(bookingState.getGuideUrl().length() > 0 ? View.GONE : View.VISIBLE);
        btnMap.setVisibility(bookingState.getGuideUrl().length() > 0 ? View.GONE : View.VISIBLE);
    }
}
