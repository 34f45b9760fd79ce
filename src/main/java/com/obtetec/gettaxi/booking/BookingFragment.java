/*
 * Holds the booking screen's view references and form state as public fields, along with the
 * asynchronous callbacks that react to server results for the estimate, signing list, balances and
 * payment redirection. Each handler gets a result that may be null, updates shared fields such as
 * discountBalanceP2, prePayBalanceP2, mPointBalance or signingList, and refreshes the matching
 * views. What a handler does often depends on the pay UI value of selectedPaymethod, so that field
 * must be set before any of these results arrive. When a partner must be chosen, the estimate
 * handler calls getBookingEstimate again, so an estimate can take two round trips.
 */
package com.obtetec.gettaxi.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingDestinationAdapter;
import com.obtetec.gettaxi.adapter.DateTypeAdapter;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingHours;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The handlers below use view fields such as textDiscountBalance and textDiscountTitle without
 * null checks, so those views must already be bound when a callback fires.
 */
public class BookingFragment extends BaseFragment {

    public View root;
    public NestedScrollView nestedScrollView;

    public MtaxiButton btnCheckState;
    public TextView textDate;
    public TextView textContact;
    public MtaxiButton btnSettingContact;
    public LinearLayout layoutDateType;
    public ConstraintLayout layoutCarType;
    public MtaxiButton btnCarType;

    public MtaxiButton btnOriginAddInfo;
    public LinearLayout originReceiverInfoLayout;
    public EditText editOrigin;
    public TextView textOriginInfo;
    public EditText editReceiverName;
    public EditText editReceiverPhone;

    public MtaxiButton btnDestAddPoint;
    public MtaxiButton btnDestAddInfo;
    public LinearLayout destReceiverInfoLayout;
    public EditText editDestination;
    public TextView textDestInfo;
    public EditText editReceiverAddress;
    public TextView textReceiverTitle;
    public EditText editReceiverFloor;

    public LinearLayout passengerLayout;
    public TextView textPassengerNum;
    public MtaxiButton btnPassengerMinus, btnPassengerPlus;
    public TextView textTitlePassenger;

    public LinearLayout layoutBaggage;
    public TextView textBaggageDesc;
    public TextView textBaggageNum;
    public MtaxiButton btnBaggageMinus, btnBaggagePlus;

    public LinearLayout layoutFlight;
    public EditText editFlight;
    public TextView textAirportNote;

    public LinearLayout hoursLayout;
    public EditText editHours;

    public LinearLayout layoutDiscount;
    public TextView textDiscountTitle;
    public TextView textDiscountBalance;
    public LinearLayout layoutDiscountPending;
    public TextView textDiscountPendingBalance;
    public TextView textCouponBalance;

    public LinearLayout otherFeeLayout;

    public LinearLayout layoutDrvMessage;
    public MtaxiButton btnDriverMsg;
    public EditText editDrvMessage;

    public LinearLayout viewSigning;
    public TextView textSigning;
    public LinearLayout btnSigning;

    public MtaxiButton btnPayMethod;
    public LinearLayout layoutPaymethod;
    public LinearLayout layoutPay;
    public TextView textChangPaymethod;

    public MtaxiButton btnComplete;

    public BookingContact contact;

    public int passengerNum;
    public int maxPassenger;
    public String msgCallcar;
    public String transactionID;
    public boolean isShowCredit;
    public boolean bindCardAutoEstimate;
    public boolean isCheckPay;
    public boolean isTransIDExistOrder;
    public String promoCode;
    public String partnerKey;
    public boolean isNeedNego;
    public boolean checkCardSoonExpired;
    public String phone;
    public BookingRemind bookingRemind;
    public String welcomeSignTitle, welcomeSignMsg;

    public PayMethod selectedPaymethod;
    public ArrayList<PaySigningBean> signingList;

    public int selectedPayTabPosition;
    public boolean isBookOnly;
    public int addBookingTime;
    public String addrDesc;
    public String bookingType;
    public SharedPreferences sharedPreferences;

    public String inTime;

    public BookingSetting bookingSetting;

    /**
     * Only timeMinute gets an explicit initialiser, but the other int instance fields on this line
     * also start at 0 by Java's defaults.
     */
    public int year, month, day, hour, timeMinute = 0, hours, min, timeHour;

    /**
     * The 2 is only an initial capacity, not a limit; the list still grows if more addresses are
     * added.
     */
    public ArrayList<Address> point = new ArrayList<>(2);
    public Address currentAddr, currentDestAddr;
    public Calendar calendar;
    public ArrayList<BookingHours> hoursList = new ArrayList<>();
    public int selectedCarTypeId;
    public ArrayList<BookingOtherFee> otherFees = new ArrayList<>();
    public ArrayList<BookingOtherFee> selectedOtherFees = new ArrayList<>();
    /**
     * Because this is a HashMap keyed by Integer, putting a second fee under an existing key
     * replaces the first one.
     */
    public HashMap<Integer, BookingOtherFee> otherFeesHashMap = new HashMap<>();
    public ArrayList<String> selectedMsgList = new ArrayList<>();
    public HashMap<String, DriverCannedMsg> dispMsg;
    public AlertDialog dialogDateTimePicker, alertDialog;
    public String[] strings;
    public HashMap<String, Address.ReceiverInfo> receiverInfoMap = new HashMap<>();
    public BookingNotAllowFragment bookingNotAllowFragment = new BookingNotAllowFragment();
    public LinearLayout dialogLayout;
    public TextView dialogTitle;
    public MtaxiButton btnDialogOk;
    public BottomSheetDialog bottomSheetDialog;
    public LinearLayout pointLayout;
    /**
     * Being final only fixes the adapter reference; the adapter's content can still change.
     */
    public final BookingDestinationAdapter originAdapter = new BookingDestinationAdapter();
    public final BookingDestinationAdapter destinationAdapter = new BookingDestinationAdapter();
    public View viewDate, viewContact;
    public LinearLayout checkBoxLayout;

    public MtaxiButton btnReceiverComplete;
    public int baggageNum, maxBaggage;

    public boolean isCheckBookB320;
    public AppCompatCheckBox checkBoxB330;
    public LinearLayout layoutB330;
    public RecyclerView listB320Origin, listDateType, listDestination;
    public MtaxiButton btnDeliveryInstant, btnDeliverySelectDate;
    public TextView textDeliveryNote;
    public final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
    public long time;
    public SharedPreferences bankSetting;
    public Dialog bookingB320Alert;

    public int airportNumber;
    /**
     * These three balances start as empty objects rather than null, and their handlers ignore a
     * null result, so code reading them always finds an object.
     */
    public PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();
    public PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();
    public MPointBalance mPointBalance = new MPointBalance();
    public ArrayList<PayMethod> airportPickupPaymethodList = new ArrayList<>();
    public SharedPreferences businessSetting;
    public FlightNumberInfo selectedFlightNumberInfo;
    public String airportTerminal;

    /**
     * Receives the booking estimate response; a non-null partner list leads to a partner-choice
     * dialog, and otherwise the result is checked for a time restriction before being applied.
     */
    public OnTaskCompleted<BookingEstimate> getBookingEstimateHandler = new OnTaskCompleted<BookingEstimate>() {
        @Override
        public void onTaskCompleted(BookingEstimate bookingEstimate) {
            // The loading dialog is cancelled before any branch, so it closes on every outcome,
            // including a null response.
            JDialog.cancelLoading();
            // The flag is cleared on every response, whichever branch follows.
            isCheckBookB320 = false;
            if (bookingEstimate != null) {
                // When a partner list is present, the user must pick one before the estimate goes
                // on; an empty list gives a dialog with no options whose complete button stays
                // disabled.
                if (bookingEstimate.getPartnerInformation() != null) {
                    View partnerView = LayoutInflater.from(requireContext()).inflate(R.layout.view_booking_partner_select, null, false);
                    RadioGroup groupPartner = partnerView.findViewById(R.id.group_partner);
                    Button btnComplete = partnerView.findViewById(R.id.btn_complete);
                    // The complete button starts disabled and at 30 percent alpha, so it can't be
                    // pressed before a partner is selected.
                    btnComplete.setEnabled(false);
                    btnComplete.setAlpha(0.3f);

                    // Any check in the group re-enables the button and restores full opacity.
                    groupPartner.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
                        btnComplete.setEnabled(true);
                        btnComplete.setAlpha(1f);
                    });

                    for (int i = 0; i < bookingEstimate.getPartnerInformation().size(); i++) {
                        BookingEstimate.PartnerInformation items = bookingEstimate.getPartnerInformation().get(i);
                        RadioButton radioButton = new RadioButton(requireContext());
                        radioButton.setButtonDrawable(R.drawable.ic_booking_partner_checkbox);
                        radioButton.setText(items.getName());
                        // The tag carries the partner's sn, which the complete button's click
                        // listener reads back.
                        radioButton.setTag(items.getSn());
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        // Padding is given in dp and converted with the screen density; at density
                        // 2.0, for example, the left padding is 10 px and the bottom padding 20
                        // px.
                        float density = requireContext().getResources().getDisplayMetrics().density;
                        radioButton.setPadding((int) (5f * density), 0, 0, (int) (10f * density));
                        groupPartner.addView(radioButton);
                    }

                    // The dialog is built after all radio buttons are added, so it shows the full
                    // partner list.
                    Dialog partnerDialog = JDialog.createCustomViewDialog(requireContext(), "請選擇合作商", partnerView);

                    // Re-estimate with the partner chosen in the dialog
                    btnComplete.setOnClickListener(view -> {
                        // This listener can only run after a check has enabled the button, so the
                        // lookup uses the id of a radio button that was actually checked.
                        int sn = (int) groupPartner.findViewById(groupPartner.getCheckedRadioButtonId()).getTag();
                        // Requests a second estimate for the chosen partner; its response comes
                        // back through this same handler.
                        getBookingEstimate(sn);
                        partnerDialog.dismiss();
                    });
                    partnerDialog.show();
                } else {
                    // A response marked as not allowed for the chosen time shows the server's
                    // message instead of applying the estimate.
                    if (bookingEstimate.isTimeNotAllow()) {
                        showTimeNotAllowAlert(bookingEstimate.getMsg());
                    } else {
                        getEstimate(bookingEstimate);
                    }
                }
            } else {
                // A null response means no reply was received, so the invalid dialog is shown with
                // the no-response text.
                showInvalidDialog(app.getString(R.string.no_resp), 0);
            }
        }
    };

    /**
     * Handles the signing list for the selected payment method; the list is used only when it
     * holds at least one entry.
     */
    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> list) {
            if (list != null && list.size() > 0) {
                // For pay UI 4 the list is filtered into signingList; for pay UI 8 only the first
                // entry matters, and it is stored as the reimburse signing only when its mode is
                // "4".
                if (selectedPaymethod.getPayUi() == 4) {
                    signingList = filterSigning(list);
                } else if (selectedPaymethod.getPayUi() == 8 && list.get(0).getMode().equals("4")) {
                    DispatchActivity.dispatchInfo.setReimburseSigning(list.get(0));
                }
                // setSigning runs for any non-empty list, even when the pay UI is neither 4 nor 8
                // and the list itself was not used.
                setSigning();
            } else if (selectedPaymethod.getPayUi() == 8) {
                setSigning();
            }
        }
    };

    public OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 prePayBalanceP2) {
            // Both texts are written first with a "0" fallback, so a null result shows zero
            // values; a balance of 120, for example, replaces "@balance" with "120".
            textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance)
                    .replace("@balance",
                            prePayBalanceP2 != null ? String.valueOf(prePayBalanceP2.getBalance()) : "0"));
            textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg)
                    .replace("@point",
                            prePayBalanceP2 != null ? String.valueOf(prePayBalanceP2.getPendingBalance()) : "0"));

            // Only a non-null result replaces discountBalanceP2; after a null result the earlier
            // value stays.
            if (prePayBalanceP2 != null) {
                discountBalanceP2 = prePayBalanceP2;
                if (selectedPaymethod.getPayUi() == 7) {
                    textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance)
                            .replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
                }
                textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg)
                        .replace("@point", String.valueOf(discountBalanceP2.getPendingBalance())));
            }
        }
    };

    /**
     * Handles the balance lookup for a selected ticket id; a null result drops the ticket and
     * falls back to the general discount balance.
     */
    public OnTaskCompleted<PrePayBalanceP2> getDiscountTicketByIDHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 prePayBalanceP2) {
            if (prePayBalanceP2 != null) {
                discountBalanceP2 = prePayBalanceP2;
                if (selectedPaymethod.getPayUi() == 7) {
                    textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance)
                            .replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
                }
            } else {
                // The title text and colour are reset and the selected ticket id is cleared, so
                // the screen no longer refers to the dropped ticket.
                textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
                textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
                getDiscountBalance();
                app.setSelectedTicketId("");
            }
        }
    };

    /**
     * The m-point balance is stored only when non-null, and the coupon text is shown only while
     * pay UI 5 is selected; for other methods the text's visibility is left as it was.
     */
    public final OnTaskCompleted<MPointBalance> getMPointBalanceHandler = new OnTaskCompleted<MPointBalance>() {
        @Override
        public void onTaskCompleted(MPointBalance result) {
            if (result != null) {
                mPointBalance = result;
                if (selectedPaymethod.getPayUi() == 5) {
                    textCouponBalance.setVisibility(View.VISIBLE);
                    textCouponBalance.setText(app.getString(R.string.mpoint_balance_note)
                            .replace("@balance", String.valueOf(mPointBalance.getBalance())));
                }
            }
        }
    };

    public final OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 result) {
            // Loading is cancelled even when the result is null; in that case the previous
            // prePayBalanceP2 is kept.
            JDialog.cancelLoading();
            if (result != null) {
                prePayBalanceP2 = result;
            }
        }
    };

    public final OnTaskCompleted<String> getPaymentRedirectionHandler = new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String result) {
            JDialog.cancelLoading();
            // A null or empty redirection result is ignored.
            if (result != null && result.length() > 0) {
                // The URL is saved to the member profile only for pay UI 8 when no reimburse
                // signing exists; the signing handler sets that signing when the first entry has
                // mode "4".
                if (selectedPaymethod.getPayUi() == 8
                        && DispatchActivity.dispatchInfo.getReimburseSigning() == null) {
                    app.getMemberProfile().setReimburseUrl(result);
                }
            }
        }
    };

}
