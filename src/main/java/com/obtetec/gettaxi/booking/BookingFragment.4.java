/*
 * Wires every control of the booking form to its behaviour. Text watchers restyle the date,
 * origin, destination, passenger and baggage fields as they fill or empty. Click listeners open
 * the date picker, address editors, flight search, contact, payment and signing screens. The
 * complete button runs an ordered chain of validation gates and stops at the first one that fails;
 * only when all pass does it ask for a booking estimate. The route is held in point, with the
 * origin at index 0, the destination at the last index and extra stops between them. Payment gates
 * read both this fragment's fields and the shared DispatchActivity.dispatchInfo, so setListener
 * must run only after views, point, bookingSetting, phone and bookingType are assigned.
 */
package com.obtetec.gettaxi.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.adapter.BookingDestinationAdapter;
import com.obtetec.gettaxi.adapter.DateTypeAdapter;
import com.obtetec.gettaxi.asynctask.SigningCheckLmtTask;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form state is kept in public fields rather than captured locals. Every anonymous listener below
 * reads these fields at the moment it fires, so a handler always sees the latest route, payment
 * method and balances, not the values that existed when setListener registered it.
 */
public class BookingFragment extends BaseFragment {
    /**
     * Most payment gates in the complete handler first require bookingSetting.getPayMethod() to be
     * non-null and non-empty before they look at selectedPaymethod. An empty list therefore skips
     * nearly every payment check and lets the flow fall through toward the estimate.
     */
    public BookingSetting bookingSetting;
    /**
     * Compared against "AirportPickUp", "AirportSeeOff" and "Delivery". Almost every handler calls
     * equals on it directly, and only one routing gate checks it for null, so it must be assigned
     * before any listener can fire.
     */
    public String bookingType;
    public MtaxiButton btnBaggageMinus;
    public MtaxiButton btnBaggagePlus;
    public MtaxiButton btnCarType;
    public MtaxiButton btnCheckState;
    public MtaxiButton btnComplete;
    public MtaxiButton btnDestAddInfo;
    public MtaxiButton btnDestAddPoint;
    public MtaxiButton btnDriverMsg;
    public MtaxiButton btnOriginAddInfo;
    public MtaxiButton btnPassengerMinus;
    public MtaxiButton btnPassengerPlus;
    public MtaxiButton btnSettingContact;
    public LinearLayout btnSigning;
    /**
     * Holds the chosen pickup date. The flight search formats it as a year-month-day string, and
     * the airport routing gates pass it to selectTabIndex along with the rest of the form.
     */
    public Calendar calendar;
    /**
     * Set to true when the user picks "later" on the soon-to-expire card dialog, so the re-run of
     * the complete handler skips that dialog. No shown code resets it to false, so the dialog
     * appears at most once per fragment instance.
     */
    public boolean checkCardSoonExpired;
    /**
     * Passed by value in the bundle to the contact screen opened with request code 8.
     */
    public BookingContact contact;
    public EditText editDestination;
    public EditText editFlight;
    public EditText editHours;
    public EditText editOrigin;
    /**
     * Only one of the conditions that require a nego before booking with a QR-paper signing. When
     * false, that gate never blocks.
     */
    public boolean isNeedNego;
    /**
     * Cleared on every back-stack change. While it is true, the complete handler skips the prompt
     * to set a credit card; after any fragment push or pop, the prompt can appear again.
     */
    public boolean isShowCredit;
    /**
     * Works together with transactionID. Booking is blocked only when transactionID is non-null
     * and this flag is true.
     */
    public boolean isTransIDExistOrder;
    public LinearLayout layoutDiscount;
    public LinearLayout layoutPaymethod;
    /**
     * The complete handler calls length() on it without a null check, so it must be non-null. An
     * empty string stops the flow with the phone hint dialog.
     */
    public String phone;
    /**
     * Sent to the flight search screen so the previous choice can be shown there. It is not
     * cleared by anything in this listener setup.
     */
    public FlightNumberInfo selectedFlightNumberInfo;
    /**
     * Passed through unchanged to every toPaySelect call. The payment screens therefore reopen on
     * the same tab.
     */
    public int selectedPayTabPosition;
    /**
     * Its getPayUi() value decides which payment gates apply. Many gates call it without a null
     * check once the pay method list is non-empty, so a method must be selected whenever
     * bookingSetting offers any.
     */
    public PayMethod selectedPaymethod;
    public SharedPreferences sharedPreferences;
    public TextView textBaggageNum;
    public TextView textCouponBalance;
    public TextView textDate;
    public TextView textPassengerNum;
    public String transactionID;
    public View viewDate;
    /**
     * Route slots: index 0 is the origin, the last index is the destination, and stops sit
     * between. A null entry is a slot not yet chosen. The capacity of 2 only sizes the backing
     * array; the list starts empty, so entries must be added elsewhere before any listener reads
     * point.get(0).
     */
    public ArrayList<Address> point = new ArrayList<>(2);
    /**
     * The complete handler may call select(0) on these adapters to force the first listed airport
     * entry before validating.
     */
    public final BookingDestinationAdapter originAdapter = new BookingDestinationAdapter();
    public final BookingDestinationAdapter destinationAdapter = new BookingDestinationAdapter();
    /**
     * getSelected() is compared with DATE_TYPE_FLIGHT_NUMBER to decide whether a flight number is
     * mandatory for B330 airport pickups.
     */
    public final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
    /**
     * These three balances are created eagerly so the balance gates can call getBalance() without
     * null checks. A later load is expected to replace or fill them.
     */
    public PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();
    public PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();
    public MPointBalance mPointBalance = new MPointBalance();

    /**
     * Registers all listeners for the form. Calling it twice would register a second back-stack
     * listener and duplicate text watchers, because addTextChangedListener and
     * addOnBackStackChangedListener append while setOnClickListener replaces, so it is meant to
     * run once per view creation.
     */
    private void setListener() {
        // Any fragment push or pop resets isShowCredit. A user who leaves for another screen and
        // returns will therefore see the set-credit prompt again on the next complete tap.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BookingFragment.this.isShowCredit = false;
            }
        });
        textDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The background is restyled on every edit: non-empty text gets the filled
                // drawable, and empty text gets the stroke drawable. The drawable is applied to
                // the viewDate container, not to textDate itself.
                if (s.length() > 0) {
                    BookingFragment.this.viewDate.setBackgroundResource(R.drawable.edit_text_dialog);
                    return;
                }
                BookingFragment.this.viewDate.setBackgroundResource(R.drawable.edit_text_dialog_stroke);
            }

            @Override
            public void afterTextChanged(Editable edit) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // The local reference lets the lambdas below call the instance methods. The same reference
        // serves the date-type, origin and destination adapters, and each adapter passes the
        // selected position straight through.
        BookingFragment fragment = this;
        dateTypeAdapter.setOnSelectListener(position -> fragment._lambda$setListener$3(position));
        viewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the date container, not the text, opens the picker. This keeps the date
                // chosen only through the picker.
                BookingFragment._$$Nest$mshowDateTimePicker(BookingFragment.this);
            }
        });
        editFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A flight search needs the date, because the screen is queried with the formatted
                // calendar value. With no date chosen, a note dialog explains this and nothing is
                // launched.
                if (BookingFragment.this.textDate.getText().length() == 0) {
                    JDialog.showDialog(BookingFragment.this.activity, BookingFragment.this.app.getString(R.string.note),
                            BookingFragment.this.app.getString(R.string.booking_title_flight_number_date_hint), -1,
                            new Object[]{BookingFragment.this.app.getString(R.string.understand),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
                    return;
                }
                Intent intent = new Intent(BookingFragment.this.activity, SelectFlightNumber.class);
                Bundle bundle = new Bundle();
                // Only the calendar's date part is sent, as yyyy-MM-dd. The time of day chosen in
                // the picker does not reach the flight search.
                bundle.putString("date",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        .format(BookingFragment.this.calendar.getTime()));
                bundle.putSerializable("selectedFlightNumberInfo", BookingFragment.this.selectedFlightNumberInfo);
                intent.putExtras(bundle);
                // The chosen flight comes back through onActivityResult under request code 21.
                BookingFragment.this.startActivityForResult(intent, 21);
            }
        });
        editOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Airport pickups edit the origin on a map screen that receives the whole point
                // list, with its result under request code 20. Every other booking type edits slot
                // 0 directly through setAddress.
                if (BookingFragment.this.bookingType.equals("AirportPickUp")) {
                    Intent intent = new Intent(BookingFragment.this.activity, BookingAirportMapEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("point", BookingFragment.this.point);
                    intent.putExtras(bundle);
                    BookingFragment.this.startActivityForResult(intent, 20);
                    return;
                }
                BookingFragment.this.setAddress(0, null);
            }
        });
        editOrigin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    BookingFragment.this.editOrigin.setBackgroundResource(R.drawable.edit_text_dialog);
                    return;
                }
                BookingFragment.this.editOrigin.setBackgroundResource(R.drawable.edit_text_dialog_stroke);
            }

            @Override
            public void afterTextChanged(Editable edit) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        originAdapter.setOnSelectListener(position -> fragment._lambda$setListener$4(position));
        destinationAdapter.setOnSelectListener(position -> fragment._lambda$setListener$5(position));
        editDestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    BookingFragment.this.editDestination.setBackgroundResource(R.drawable.edit_text_dialog);
                    return;
                }
                BookingFragment.this.editDestination.setBackgroundResource(R.drawable.edit_text_dialog_stroke);
            }

            @Override
            public void afterTextChanged(Editable edit) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        editDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment fragment = BookingFragment.this;
                // The destination is always the last slot, whatever the number of stops. With [A,
                // B] it edits index 1; with [A, S, B] it edits index 2.
                fragment.setAddress(fragment.point.size() - 1, null);
            }
        });
        btnDestAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the list changes and the address editor opens.
                BookingFragment.this.hideKeyboard();
                // Insert an empty stop right before the destination and edit it
                BookingFragment.this.point.add(BookingFragment.this.point.size() - 1, null);
                BookingFragment fragment = BookingFragment.this;
                // After the insert, the new null stop sits at size - 2. For example, [A, B]
                // becomes [A, null, B] with size 3, so index 1 is edited. The destination stays
                // last.
                fragment.setAddress(fragment.point.size() - 2, null);
            }
        });
        btnDriverMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookingFragment.this.activity, BookingPartnerRouteActivity.class);
                // Any returned driver message arrives under request code 22.
                BookingFragment.this.startActivityForResult(intent, 22);
            }
        });
        editHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment._$$Nest$msetSelectDialog(BookingFragment.this, "Hours");
            }
        });
        btnPassengerMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus buttons go through the unlocked helper and the plus buttons through
                // the locked one. The string key tells the helper which counter and direction to
                // apply.
                BookingFragment._$$Nest$msetPlusBtnUnLocked(BookingFragment.this, "PassengerMinus");
            }
        });
        btnPassengerPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus variant takes an extra argument, passed as null from both plus buttons.
                BookingFragment._$$Nest$msetPlusBtnLocked(BookingFragment.this, "PassengerPlus", null);
            }
        });
        btnBaggageMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment._$$Nest$msetPlusBtnUnLocked(BookingFragment.this, "BaggageMinus");
            }
        });
        btnBaggagePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment._$$Nest$msetPlusBtnLocked(BookingFragment.this, "BaggagePlus", null);
            }
        });
        btnCheckState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment.this.hideKeyboard();
                // The keyboard is hidden before leaving for the booking state list so it does not
                // stay open over the next screen.
                BookingFragment._$$Nest$mtoBookingStateList(BookingFragment.this);
            }
        });
        // Validates the booking form step by step before requesting an estimate
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written on every tap, before any validation. A tap that fails a gate
                // still clears isShowFindCarAlert.
                BookingFragment.this.sharedPreferences.edit().putBoolean("isShowFindCarAlert", false).apply();
                BookingFragment.this.hideKeyboard();
                // For app type "168" airport pickups whose origin is not B320, the first origin
                // adapter entry is selected. There is no return here, so validation continues on
                // whatever route that selection leaves in point.
                if (BookingFragment.this.app.getString(R.string.appTypeNew).equals("168")
                        && BookingFragment.this.bookingType.equals("AirportPickUp")
                        && BookingFragment.this.point != null && BookingFragment.this.point.size() >= 2
                        && BookingFragment.this.point.get(0) != null && !BookingFragment.this.point.get(0).isB320()) {
                    BookingFragment.this.originAdapter.select(0);
                }
                // For "168" see-off bookings whose destination is neither B320 nor shows the
                // terminal text, the first destination entry is forced in the same way. Validation
                // then continues.
                if (BookingFragment.this.app.getString(R.string.appTypeNew).equals("168")
                        && BookingFragment.this.bookingType.equals("AirportSeeOff")
                        && BookingFragment.this.point != null && BookingFragment.this.point.size() >= 2
                        && BookingFragment.this.point.get(BookingFragment.this.point.size() - 1) != null
                        && !BookingFragment.this.point.get(BookingFragment.this.point.size() - 1).isB320()
                        && !BookingFragment.this.point.get(BookingFragment.this.point.size() - 1).getDisplay()
                        .contains(BookingFragment.this.app.getString(R.string.booking_airport_address_terminal))) {
                    BookingFragment.this.destinationAdapter.select(0);
                }
                // If the origin came from the airport pickup page while another tab is active, the
                // form state is carried to tab 0 and a message is shown. Validation stops there.
                // point.get(0) is read without a size check, so point must hold at least one
                // entry.
                if (!BookingFragment.this.bookingType.equals("AirportPickUp") && BookingFragment.this.point != null
                        && BookingFragment.this.point.get(0) != null
                        && BookingFragment.this.point.get(0).getPageId() != null
                        && BookingFragment.this.point.get(0).getPageId().equals("bookingairportpickup")) {
                    ((BookingMainActivity) BookingFragment.this.activity)
                            .selectTabIndex(BookingFragment.this.calendar, BookingFragment.this.point,
                            BookingFragment.this.selectedPaymethod,
                            BookingFragment.this.textPassengerNum.getText().toString(),
                            BookingFragment.this.textBaggageNum.getText().toString(), 0);
                    BookingFragment._$$Nest$mshowAirportPickupMsg(BookingFragment.this);
                    return;
                }
                // This is the mirror case for a B330 destination that came from the airport pickup
                // page. The form moves to tab 1 and stops. Unlike the previous gate, getPageId()
                // on the destination is not null-checked here.
                if (BookingFragment.this.bookingType != null
                        && !BookingFragment.this.bookingType.equals("AirportSeeOff")
                        && BookingFragment.this.point != null && BookingFragment.this.point.size() >= 2
                        && BookingFragment.this.point.get(BookingFragment.this.point.size() - 1) != null
                        && BookingFragment.this.point.get(BookingFragment.this.point.size() - 1).isB330()
                        && BookingFragment.this.point.get(BookingFragment.this.point.size() - 1).getPageId()
                        .equals("bookingairportpickup")) {
                    ((BookingMainActivity) BookingFragment.this.activity)
                            .selectTabIndex(BookingFragment.this.calendar, BookingFragment.this.point,
                            BookingFragment.this.selectedPaymethod,
                            BookingFragment.this.textPassengerNum.getText().toString(),
                            BookingFragment.this.textBaggageNum.getText().toString(), 1);
                    BookingFragment._$$Nest$mshowAirportPickupMsg(BookingFragment.this);
                    return;
                }
                // The required fields are checked in a fixed order: date first, then phone, then
                // the address block. The user sees only the first missing item on each tap.
                if (BookingFragment.this.textDate.getText().length() == 0) {
                    BookingFragment fragment1 = BookingFragment.this;
                    BookingFragment._$$Nest$mshowInvalidDialog(fragment1,
                            fragment1.app.getString(R.string.booking_hint_date), 0.0);
                    return;
                }
                if (BookingFragment.this.phone.length() == 0) {
                    BookingFragment fragment1 = BookingFragment.this;
                    BookingFragment._$$Nest$mshowInvalidDialog(fragment1,
                            fragment1.app.getString(R.string.booking_hint_phone), 0.0);
                    return;
                }
                // The address block runs only when both text fields are non-empty and both end
                // slots are chosen and have a location. Any failure skips every payment gate below
                // and lands on the generic address error at the end.
                if (BookingFragment.this.editOrigin.getText().length() != 0
                        && BookingFragment.this.editDestination.getText().length() != 0
                        && BookingFragment.this.point.get(0) != null
                        && BookingFragment.this.point.get(BookingFragment.this.point.size() - 1) != null
                        && (BookingFragment.this.point.get(0) == null
                        || BookingFragment.this.point.get(0).getLocation() != null)
                        && (BookingFragment.this.point.get(BookingFragment.this.point.size() - 1) == null
                        || BookingFragment.this.point.get(BookingFragment.this.point.size() - 1).getLocation() != null)) {
                    // Identical origin and destination text is rejected only for a two-slot route.
                    // With one or more stops, [A, S, A] passes, so round trips through a stop are
                    // allowed.
                    if (BookingFragment.this.point != null && BookingFragment.this.point.size() == 2
                            && BookingFragment.this.editOrigin.getText().toString()
                            .equals(BookingFragment.this.editDestination.getText().toString())) {
                        BookingFragment fragment1 = BookingFragment.this;
                        BookingFragment._$$Nest$mshowInvalidDialog(fragment1,
                                fragment1.app.getString(R.string.booking_note_error_address_same), 0.0);
                        return;
                    }
                    // For B330 airport pickups in flight-number date mode, an empty flight field
                    // stops the flow. Other fleets or date modes do not require the flight number
                    // here.
                    if (BookingFragment.this.bookingType.equals("AirportPickUp")
                            && BookingFragment.this.point.get(0) != null
                            && BookingFragment.this.point.get(0).getDph() != null
                            && BookingFragment.this.point.get(0).getDph().getFleetId() != null
                            && BookingFragment.this.point.get(0).getDph().getFleetId().equals("B330")
                            && BookingFragment.this.dateTypeAdapter.getSelected()
                            == BookingFragment.this.dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER
                            && BookingFragment.this.editFlight.getText().length() == 0) {
                        BookingFragment fragment1 = BookingFragment.this;
                        BookingFragment._$$Nest$mshowInvalidDialog(fragment1,
                                fragment1.app.getString(R.string.booking_B330_flight_hint), 0.0);
                        return;
                    }
                    // When payUi is 5 and the points balance is zero or less, the balance is shown
                    // by replacing "@balance" in the message. For example, a balance of 0 turns
                    // "@balance" into "0".
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 5
                            && BookingFragment.this.mPointBalance.getBalance() <= 0) {
                        BookingFragment fragment1 = BookingFragment.this;
                        fragment1.showMPonitNullBalanceDialog(fragment1.app.getString(R.string.mpoint_call_car_no_balance)
                                .replace("@balance", String.valueOf(BookingFragment.this.mPointBalance.getBalance())));
                        return;
                    }
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 7) {
                        // When payUi is 7 and the discount balance is zero or less, a selected
                        // ticket id leads to the discount-ticket alert. Without one, the generic
                        // no-balance dialog is shown with the discount balance. A positive balance
                        // skips both.
                        PrePayBalanceP2 discountBalanceP2 = BookingFragment.this.discountBalanceP2;
                        if (discountBalanceP2 != null && discountBalanceP2.getBalance() <= 0) {
                            if (BookingFragment.this.selectedPaymethod.getPayUi() == 7) {
                                BookingFragment fragment1 = BookingFragment.this;
                                if (fragment1.discountBalanceP2 != null
                                        && fragment1.app.getSelectedTicketId().length() > 0) {
                                    BookingFragment fragment2 = BookingFragment.this;
                                    fragment2.showDiscountTicketAlert(fragment2.app.getString(R.string.discount_call_car_no_balance_hint)
                                            .replace("@balance",
                                            String.valueOf(BookingFragment.this.discountBalanceP2.getBalance())));
                                    return;
                                }
                            }
                            BookingFragment fragment1 = BookingFragment.this;
                            fragment1.showMPonitNullBalanceDialog(fragment1.app.getString(R.string.mpoint_call_car_no_balance)
                                    .replace("@balance",
                                    String.valueOf(BookingFragment.this.discountBalanceP2.getBalance())));
                            return;
                        }
                    }
                    // This gate applies only to payUi 4 with a signing in mode "2". It stops on an
                    // exact zero prepaid balance and uses the same no-balance dialog with that
                    // balance filled in.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().getMode().equals("2")
                            && BookingFragment.this.prePayBalanceP2.getBalance() == 0) {
                        BookingFragment fragment1 = BookingFragment.this;
                        fragment1.showMPonitNullBalanceDialog(fragment1.app.getString(R.string.mpoint_call_car_no_balance)
                                .replace("@balance", String.valueOf(BookingFragment.this.prePayBalanceP2.getBalance())));
                        return;
                    }
                    // This gate runs before the general missing-card gate below. A non-partner
                    // booking whose hours field still shows the select-time placeholder therefore
                    // gets the estimate-specific message instead of the generic one.
                    if (!BookingFragment.this.bookingSetting.isPartner()
                            && BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.editHours.getText().toString()
                            .equals(BookingFragment.this.app.getString(R.string.booking_delivery_select_time))
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 1
                            && DispatchActivity.dispatchInfo.getCreditCard() == null) {
                        JDialog.showMessage(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.booking_estimate_none_credit_card_selected));
                        return;
                    }
                    // Any other payUi 1 selection without a chosen card stops here.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 1
                            && DispatchActivity.dispatchInfo.getCreditCard() == null) {
                        JDialog.showMessage(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.call_car_credit_card_not_selected));
                        return;
                    }
                    // A positive isExpired() result offers only the change action. It deletes the
                    // stored card from PayDB, clears it from dispatchInfo, refreshes the payment
                    // display and opens the new-card screen. The delete runs between open() and
                    // close() so the database is released afterwards.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 1
                            && DispatchActivity.dispatchInfo.getCreditCard() != null
                            && DispatchActivity.dispatchInfo.getCreditCard().isExpired() > 0) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.call_car_card_expired), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.call_car_card_date_change),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayDB payHelper = new PayDB(BookingFragment.this.activity);
                                payHelper.open();
                                payHelper.deleteCreditCardWhere(DispatchActivity.dispatchInfo.getCreditCard().getId());
                                payHelper.close();
                                DispatchActivity.dispatchInfo.setCreditCard(null);
                                BookingFragment.this.setPaymethod();
                                Intent intent = new Intent(BookingFragment.this.activity, PayNewCreditCard.class);
                                BookingFragment.this.startActivity(intent);
                            }
                        }});
                        return;
                    }
                    // This applies when isExpired() returns 0 and the warning has not yet been
                    // acknowledged. "Later" sets checkCardSoonExpired and runs this whole handler
                    // again through performClick; the re-run passes every earlier gate again and
                    // skips this one. The second button replaces the card exactly as in the
                    // expired case.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 1
                            && DispatchActivity.dispatchInfo.getCreditCard() != null
                            && DispatchActivity.dispatchInfo.getCreditCard().isExpired() == 0
                            && !BookingFragment.this.checkCardSoonExpired) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.call_car_card_will_expired), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.later),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment.this.checkCardSoonExpired = true;
                                BookingFragment.this.btnComplete.performClick();
                            }
                        }, BookingFragment.this.app.getString(R.string.call_car_card_date_change),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayDB payHelper = new PayDB(BookingFragment.this.activity);
                                payHelper.open();
                                payHelper.deleteCreditCardWhere(DispatchActivity.dispatchInfo.getCreditCard().getId());
                                payHelper.close();
                                DispatchActivity.dispatchInfo.setCreditCard(null);
                                BookingFragment.this.setPaymethod();
                                Intent intent = new Intent(BookingFragment.this.activity, PayNewCreditCard.class);
                                BookingFragment.this.startActivity(intent);
                            }
                        }});
                        return;
                    }
                    // A locked card with a message is dropped from dispatchInfo, and the payment
                    // picker is opened by clicking layoutPaymethod, so the user chooses again.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 1
                            && DispatchActivity.dispatchInfo.getCreditCard() != null
                            && DispatchActivity.dispatchInfo.getCreditCard().getLockMsg() != null
                            && DispatchActivity.dispatchInfo.getCreditCard().getLockMsg().length() > 0) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                DispatchActivity.dispatchInfo.getCreditCard().getLockMsg(), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.booking_need_card_action),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DispatchActivity.dispatchInfo.setCreditCard(null);
                                BookingFragment.this.layoutPaymethod.performClick();
                            }
                        }});
                        return;
                    }
                    // This gate checks the fragment's own getCreditCard(), not the dispatchInfo
                    // card. It applies to non-delivery bookings outside the B320-less airport
                    // pickup case when the method is not 1, 4 or 8. A card lock message blocks the
                    // booking and offers the new-card screen under request code 18.
                    if (!BookingFragment.this.bookingType.equals("Delivery") && (BookingFragment.this.point.get(0)
                            == null || BookingFragment.this.point.get(0).isB320()
                            || !BookingFragment.this.bookingType.equals("AirportPickUp"))
                            && BookingFragment.this.selectedPaymethod != null
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 1
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 4
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 8
                            && BookingFragment.this.getCreditCard() != null
                            && BookingFragment.this.getCreditCard().getLockMsg() != null
                            && BookingFragment.this.getCreditCard().getLockMsg().length() > 0) {
                        StringBuilder sb = new StringBuilder(BookingFragment.this.app.getString(R.string.call_car_condition_need_card))
                                .append('\n').append(BookingFragment.this.getCreditCard().getLockMsg());
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note), sb.toString(), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.booking_need_card_action),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(BookingFragment.this.activity, PayNewCreditCard.class);
                                BookingFragment.this.startActivityForResult(intent, 18);
                            }
                        }, BookingFragment.this.app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // The set-credit prompt appears only once until the next back-stack change, as
                    // isShowCredit records. It is skipped for delivery, when a card exists, when
                    // pay settings give no message, for methods 3, 4, 8 and 9, and for "168"
                    // airport pickups.
                    if (!BookingFragment.this.bookingType.equals("Delivery") && !BookingFragment.this.isShowCredit
                            && BookingFragment.this.getCreditCard() == null
                            && BookingFragment.this.app.getPaySettings().getBookingSetCreditMsg() != null
                            && BookingFragment.this.app.getPaySettings().getBookingSetCreditMsg().length() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 3
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 4
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 9
                            && BookingFragment.this.selectedPaymethod.getPayUi() != 8
                            && (!BookingFragment.this.app.getString(R.string.appTypeNew).equals("168")
                            || !BookingFragment.this.bookingType.equals("AirportPickUp"))) {
                        BookingFragment._$$Nest$mshowSetCredit(BookingFragment.this);
                        return;
                    }
                    // From here, payUi 4 gates need a signing. Without one, the flow stops with a
                    // not-selected message.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() == null) {
                        JDialog.showMessage(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.esigning_not_selected));
                        return;
                    }
                    // getSigning() is not null-checked here. That is sound because the gate just
                    // above returns whenever the same pay method conditions hold and the signing
                    // is null.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && !DispatchActivity.dispatchInfo.getSigning().isRideTime()) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                DispatchActivity.dispatchInfo.getSigning().getRideTimeMsg(), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.ok)});
                        return;
                    }
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && !DispatchActivity.dispatchInfo.getSigning().isAllowBooking()) {
                        // The text comes from pay settings rather than the signing, so every
                        // signing that disallows booking shows the same limit message.
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getPaySettings().getPpBookingLimitMsg(), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.ok)});
                        return;
                    }
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 8
                            && DispatchActivity.dispatchInfo.getReimburseSigning() == null) {
                        // For payUi 8, the reimburse signing is required before any card check.
                        BookingFragment.this.showReimburseErrorDialog();
                        return;
                    }
                    // A reimburse signing also needs a card bean whose type is not "ThirdPay". A
                    // missing bean and a ThirdPay bean both lead to the same error.
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 8
                            && DispatchActivity.dispatchInfo.getReimburseSigning() != null
                            && (DispatchActivity.dispatchInfo.getReimburseCardBean() == null
                            || DispatchActivity.dispatchInfo.getReimburseCardBean() != null
                            && DispatchActivity.dispatchInfo.getReimburseCardBean().getCardType().equals("ThirdPay"))) {
                        BookingFragment fragment1 = BookingFragment.this;
                        fragment1.showErrorDialog(fragment1.app.getString(R.string.reimburse_call_car_credit_card_not_selected_msg));
                        return;
                    }
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().isNewVersion()
                            && DispatchActivity.dispatchInfo.getSigning().getSigningTask() == null
                            && DispatchActivity.dispatchInfo.getSigning().getTask() != null
                            && DispatchActivity.dispatchInfo.getSigning().getTask().size() > 0) {
                        // The first available task is assigned and the handler returns without a
                        // dialog or estimate. The next tap finds a task set and reaches the limit
                        // check further down.
                        DispatchActivity.dispatchInfo.getSigning()
                                .setSigningTask(DispatchActivity.dispatchInfo.getSigning().getTask(0));
                        return;
                    }
                    // A locked signing shows its own lock message. getLockMsg() is called without
                    // a null check once isLock() is true.
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().isLock()
                            && DispatchActivity.dispatchInfo.getSigning().getLockMsg().length() > 0) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                DispatchActivity.dispatchInfo.getSigning().getLockMsg(), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 8
                            && DispatchActivity.dispatchInfo.getReimburseSigning() != null
                            && DispatchActivity.dispatchInfo.getReimburseSigning().isLock()
                            && DispatchActivity.dispatchInfo.getReimburseSigning().getLockMsg().length() > 0) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                DispatchActivity.dispatchInfo.getReimburseSigning().getLockMsg(), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // When the signing requires a memo and has none, confirming reopens the
                    // payment selection for the signing so the memo can be entered. The flags
                    // match those of btnSigning.
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().isMemoFlag()
                            && DispatchActivity.dispatchInfo.getSigning().getMemo().length() == 0) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.esigning_need_memo_msg), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment.this.activity.toPaySelect(BookingFragment.this.activity,
                                        BookingFragment.this.point, BookingFragment.this.bookingSetting.getPayMethod(),
                                        BookingFragment.this.selectedPaymethod,
                                        BookingFragment.this.selectedPayTabPosition, true,
                                        BookingFragment._$$Nest$misPreFare(BookingFragment.this), true, true, true,
                                        BookingFragment.this.bookingType.equals("AirportPickUp"),
                                        BookingFragment.this.bookingType.equals("AirportSeeOff"), false, false);
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // A project is mandatory only for companies listed in
                    // EditSigningFragment.requiredProjectList. Any loading indicator is cancelled
                    // before the dialog so it does not cover it.
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && EditSigningFragment.requiredProjectList.contains(DispatchActivity.dispatchInfo.getSigning()
                            .getCompanyId()) && DispatchActivity.dispatchInfo.getSigning().getProjectId().length() == 0) {
                        JDialog.cancelLoading();
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.esigning_need_project_msg), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment.this.activity.toPaySelect(BookingFragment.this.activity,
                                        BookingFragment.this.point, BookingFragment.this.bookingSetting.getPayMethod(),
                                        BookingFragment.this.selectedPaymethod,
                                        BookingFragment.this.selectedPayTabPosition, true,
                                        BookingFragment._$$Nest$misPreFare(BookingFragment.this), true, true, true,
                                        BookingFragment.this.bookingType.equals("AirportPickUp"),
                                        BookingFragment.this.bookingType.equals("AirportSeeOff"), false, false);
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // A signing cannot be combined with an existing nego when isPreFare is true.
                    // Confirming switches the booking activity back through setGeneral.
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && BookingFragment._$$Nest$misPreFare(BookingFragment.this)
                            && DispatchActivity.dispatchInfo.getNego() != null) {
                        JDialog.cancelLoading();
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.call_car_esigning_bill_nego_pre_fare_booking),
                                -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((BookingMainActivity) BookingFragment.this.activity).setGeneral();
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // A QR-paper signing that uses nego needs a nego when isNeedNego is set.
                    // Confirming opens the signing payment selection to set one.
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().isQRPaper()
                            && DispatchActivity.dispatchInfo.getSigning().isNego() && BookingFragment.this.isNeedNego
                            && DispatchActivity.dispatchInfo.getNego() == null) {
                        JDialog.cancelLoading();
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.esigning_need_nego_msg), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment.this.activity.toPaySelect(BookingFragment.this.activity,
                                        BookingFragment.this.point, BookingFragment.this.bookingSetting.getPayMethod(),
                                        BookingFragment.this.selectedPaymethod,
                                        BookingFragment.this.selectedPayTabPosition, true,
                                        BookingFragment._$$Nest$misPreFare(BookingFragment.this), true, true, true,
                                        BookingFragment.this.bookingType.equals("AirportPickUp"),
                                        BookingFragment.this.bookingType.equals("AirportSeeOff"), false, false);
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // The "CREDITCARD_WITH_FEE" cancel type needs a card that is usable for the
                    // fee. A missing card, or one carrying a lock message, sends the user to add a
                    // new card.
                    if (BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().getBookingCancelPaymentType()
                            .equals("CREDITCARD_WITH_FEE") && (BookingFragment.this.getCreditCard() == null
                            || BookingFragment.this.getCreditCard() != null
                            && BookingFragment.this.getCreditCard().getLockMsg() != null
                            && BookingFragment.this.getCreditCard().getLockMsg().length() > 0)) {
                        JDialog.cancelLoading();
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.call_car_esigning_bill_cancel_type_credit_card),
                                -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.to_setting),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment.this.setPaymethod();
                                Intent intent = new Intent(BookingFragment.this.activity, PayNewCreditCard.class);
                                BookingFragment.this.startActivity(intent);
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 4
                            && DispatchActivity.dispatchInfo.getSigning() != null
                            && DispatchActivity.dispatchInfo.getSigning().isNewVersion()
                            && DispatchActivity.dispatchInfo.getSigning().getSigningTask() != null) {
                        // Check the signing limit first; the estimate is requested only when no error comes back
                        SigningCheckLmtTask.Request[] requests = new SigningCheckLmtTask.Request[1];
                        // A non-null result is an error text that is shown to the user. A null
                        // result means the limit check passed and continues to the estimate with
                        // argument 0, the same call as the final step.
                        SigningCheckLmtTask task = new SigningCheckLmtTask(BookingFragment.this.app,
                                new OnTaskCompleted<String>() {
                            @Override
                            public void onTaskCompleted(String result) {
                                if (result != null) {
                                    BookingFragment.this.showErrorDialog(result);
                                    return;
                                }
                                BookingFragment._$$Nest$mgetBookingEstimate(BookingFragment.this, 0);
                            }
                        });
                        // Each tap creates its own single-thread executor. The task runs off the
                        // main thread and reports back through the callback.
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        // Request is an inner class of the task, so it is created from this task
                        // instance. It carries the signing number, the chosen task id and the
                        // company id.
                        requests[0] = task.new Request(DispatchActivity.dispatchInfo.getSigning().getSigningNo(),
                                DispatchActivity.dispatchInfo.getSigning().getSigningTask().getTaskId(),
                                DispatchActivity.dispatchInfo.getSigning().getCompanyId());
                        task.executeOnExecutor(service, requests);
                        return;
                    }
                    // An airport pickup whose origin has dph information, paid by method 1 without
                    // a card, is sent to the payment picker through layoutPaymethod.
                    if (BookingFragment.this.bookingType.equals("AirportPickUp")
                            && BookingFragment.this.point.get(0) != null
                            && BookingFragment.this.point.get(0).getDph() != null
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 1
                            && DispatchActivity.dispatchInfo.getCreditCard() == null) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.pay_select_selected), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment.this.layoutPaymethod.performClick();
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // For non-B320 airport pickups, a flight text longer than 11 characters is
                    // rejected. An 11-character entry passes, while a 12-character entry shows the
                    // check message.
                    if (BookingFragment.this.bookingType.equals("AirportPickUp")
                            && BookingFragment.this.point.get(0) != null
                            && BookingFragment.this.point.get(0).getDph() != null
                            && BookingFragment.this.point.get(0).getDph().getFleetId() != null
                            && !BookingFragment.this.point.get(0).getDph().getFleetId().equals("B320")
                            && BookingFragment.this.editFlight.getText().length() > 11) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.booking_B330_flight_check), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                        return;
                    }
                    // When the transaction already has an order, booking again is blocked. The
                    // dialog offers only the state list.
                    if (BookingFragment.this.transactionID != null && BookingFragment.this.isTransIDExistOrder) {
                        JDialog.showDialog(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.note),
                                BookingFragment.this.app.getString(R.string.booking_detail_transaction_is_exist), -1,
                                new Object[]{BookingFragment.this.app.getString(R.string.booking_check_state),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookingFragment._$$Nest$mtoBookingStateList(BookingFragment.this);
                            }
                        }});
                        return;
                    }
                    // Every gate passed, so the estimate is requested with argument 0. The handler
                    // returns so the address error below is not reached.
                    BookingFragment._$$Nest$mgetBookingEstimate(BookingFragment.this, 0);
                    return;
                }
                // This is reached only when the address block condition fails. Missing text, an
                // unchosen end slot and a missing location all share this one message.
                BookingFragment fragment1 = BookingFragment.this;
                BookingFragment._$$Nest$mshowInvalidDialog(fragment1,
                        fragment1.app.getString(R.string.booking_note_error_address), 0.0);
            }
        });
        btnOriginAddInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Receiver details need a chosen origin. With slot 0 still null, a hint dialog is
                // shown instead.
                if (BookingFragment.this.point.get(0) == null) {
                    JDialog.showDialog(BookingFragment.this.activity, BookingFragment.this.app.getString(R.string.note),
                            BookingFragment.this.app.getString(R.string.booking_hint_origin), -1,
                            new Object[]{BookingFragment.this.app.getString(R.string.understand),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
                    return;
                }
                BookingFragment fragment1 = BookingFragment.this;
                // Index 0 and the origin's existing receiver info are passed, so the alert can
                // start from the saved values.
                BookingFragment._$$Nest$mshowReceiverInfoAlert(fragment1, 0, null,
                        fragment1.point.get(0).getReceiverInfo());
            }
        });
        btnDestAddInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same rule for the destination, always read from the last slot of
                // point.
                if (BookingFragment.this.point.get(BookingFragment.this.point.size() - 1) == null) {
                    JDialog.showDialog(BookingFragment.this.activity, BookingFragment.this.app.getString(R.string.note),
                            BookingFragment.this.app.getString(R.string.booking_hint_destination), -1,
                            new Object[]{BookingFragment.this.app.getString(R.string.understand),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
                    return;
                }
                BookingFragment fragment1 = BookingFragment.this;
                BookingFragment._$$Nest$mshowReceiverInfoAlert(fragment1, fragment1.point.size() - 1, null,
                        BookingFragment.this.point.get(BookingFragment.this.point.size() - 1).getReceiverInfo());
            }
        });
        textPassengerNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                // The count text turns the normal colour when it reads "0". Any other value uses
                // text_btn for app type "173" and Light_Red otherwise. requireContext throws if
                // the fragment is detached when the text changes.
                if (edit.toString().equals("0")) {
                    BookingFragment.this.textPassengerNum.setTextColor(ContextCompat.getColor(BookingFragment.this.requireContext(),
                            R.color.text_normal));
                    return;
                }
                BookingFragment.this.textPassengerNum.setTextColor(ContextCompat.getColor(BookingFragment.this.requireContext(),
                        "173".equals(BookingFragment.this.app.getString(R.string.appTypeNew)) ? R.color.text_btn
                        : R.color.Light_Red));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        textBaggageNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                // The baggage count follows the same colouring rule as the passenger count.
                if (edit.toString().equals("0")) {
                    BookingFragment.this.textBaggageNum.setTextColor(ContextCompat.getColor(BookingFragment.this.requireContext(),
                            R.color.text_normal));
                    return;
                }
                BookingFragment.this.textBaggageNum.setTextColor(ContextCompat.getColor(BookingFragment.this.requireContext(),
                        "173".equals(BookingFragment.this.app.getString(R.string.appTypeNew)) ? R.color.text_btn
                        : R.color.Light_Red));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        layoutPaymethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full form context is passed to the payment selection. The sixth argument is
                // false here and for layoutDiscount but true for btnSigning and the signing
                // dialogs; other gates reuse this listener through performClick.
                BookingFragment.this.activity.toPaySelect(BookingFragment.this.activity, BookingFragment.this.point,
                        BookingFragment.this.bookingSetting.getPayMethod(), BookingFragment.this.selectedPaymethod,
                        BookingFragment.this.selectedPayTabPosition, false,
                        BookingFragment._$$Nest$misPreFare(BookingFragment.this), true, true, true,
                        BookingFragment.this.bookingType.equals("AirportPickUp"),
                        BookingFragment.this.bookingType.equals("AirportSeeOff"), false, false);
            }
        });
        textCouponBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coupon balance responds only for payUi 8. A mode "4" reimburse signing with
                // a signing number opens the signing editor; otherwise a non-empty reimburse URL
                // opens in the web view. With neither, the tap does nothing.
                if (BookingFragment.this.selectedPaymethod.getPayUi() == 8) {
                    if (DispatchActivity.dispatchInfo.getReimburseSigning() != null
                            && DispatchActivity.dispatchInfo.getReimburseSigning().getMode().equals("4")
                            && DispatchActivity.dispatchInfo.getReimburseSigning().getSigningNo().length() > 0) {
                        EditSigningFragment editSigningFragment = new EditSigningFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("signing", DispatchActivity.dispatchInfo.getReimburseSigning());
                        bundle.putSerializable("nego", DispatchActivity.dispatchInfo.getNego());
                        bundle.putInt("carpool_mode", 0);
                        bundle.putBoolean("isBooking", true);
                        bundle.putBoolean("isShowTitleBar", true);
                        editSigningFragment.setArguments(bundle);
                        // The callback is attached right after startFragment. This works because
                        // the editor calls it only later, when the user finishes.
                        BookingFragment.this.startFragment(editSigningFragment, "editSigningFragment");
                        editSigningFragment.setCallback(new EditSigningFragment.Callback() {
                            @Override
                            public void callback(Bundle newBundle) {
                                Intent data = new Intent();
                                data.putExtras(newBundle);
                                // The edited bundle is fed back through onActivityResult as
                                // request code 14, so it follows the same path as a signing
                                // returned from an activity.
                                BookingFragment.this.onActivityResult(14, -1, data);
                            }
                        });
                        return;
                    }
                    if (BookingFragment.this.app.getMemberProfile().getReimburseUrl() != null
                            && BookingFragment.this.app.getMemberProfile().getReimburseUrl().length() > 0) {
                        MWebView.open(BookingFragment.this.activity,
                                BookingFragment.this.app.getString(R.string.reimburse_signing_bill_apply),
                                BookingFragment.this.app.getMemberProfile().getReimburseUrl());
                    }
                }
            }
        });
        btnSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment.this.activity.toPaySelect(BookingFragment.this.activity, BookingFragment.this.point,
                        BookingFragment.this.bookingSetting.getPayMethod(), BookingFragment.this.selectedPaymethod,
                        BookingFragment.this.selectedPayTabPosition, true,
                        BookingFragment._$$Nest$misPreFare(BookingFragment.this), true, true, true,
                        BookingFragment.this.bookingType.equals("AirportPickUp"),
                        BookingFragment.this.bookingType.equals("AirportSeeOff"), false, false);
            }
        });
        layoutDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment.this.activity.toPaySelect(BookingFragment.this.activity, BookingFragment.this.point,
                        BookingFragment.this.bookingSetting.getPayMethod(), BookingFragment.this.selectedPaymethod,
                        BookingFragment.this.selectedPayTabPosition, false,
                        BookingFragment._$$Nest$misPreFare(BookingFragment.this), true, true, true,
                        BookingFragment.this.bookingType.equals("AirportPickUp"),
                        BookingFragment.this.bookingType.equals("AirportSeeOff"), false, false);
            }
        });
        btnSettingContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isAirportPickUp = BookingFragment.this.bookingType.equals("AirportPickUp");
                boolean defaultValue = false;
                // B320 airport pickups cannot use an agent contact, so only a note is shown.
                if (isAirportPickUp && BookingFragment.this.point.get(0) != null
                        && BookingFragment.this.point.get(0).getDph() != null
                        && BookingFragment.this.point.get(0).getDph().getFleetId() != null
                        && BookingFragment.this.point.get(0).getDph().getFleetId().equals("B320")) {
                    JDialog.showDialog(BookingFragment.this.activity, BookingFragment.this.app.getString(R.string.note),
                            BookingFragment.this.app.getString(R.string.booking_airport_disable_agent), -1,
                            new Object[]{BookingFragment.this.app.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
                    return;
                }
                Intent intent = new Intent(BookingFragment.this.activity, BookingContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact", BookingFragment.this.contact);
                // The ternary can only yield false here, because the B320 case it tests has
                // already returned above.
                bundle.putSerializable("isAirportB320",
                        BookingFragment.this.bookingType.equals("AirportPickUp")
                        && BookingFragment.this.point.get(0) != null
                        && BookingFragment.this.point.get(0).getDph() != null
                        && BookingFragment.this.point.get(0).getDph().getFleetId() != null
                        && BookingFragment.this.point.get(0).getDph().getFleetId().equals("B320") ? true : defaultValue);
                intent.putExtras(bundle);
                // The edited contact comes back under request code 8.
                BookingFragment.this.startActivityForResult(intent, 8);
            }
        });
        btnCarType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The baggage resource string is opened as a URL in the one browser package set
                // below. When no activity resolves for that package, resolveActivity returns null
                // and nothing is started.
                if (BookingFragment.this.app.getString(R.string.booking_baggage) != null
                        && !BookingFragment.this.app.getString(R.string.booking_baggage).isEmpty()) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(BookingFragment.this.app.getString(R.string.booking_baggage)));
                    intent.addFlags(268435456);
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(BookingFragment.this.activity.getPackageManager()) != null) {
                        BookingFragment.this.startActivity(intent);
                    }
                }
            }
        });
    }
}
