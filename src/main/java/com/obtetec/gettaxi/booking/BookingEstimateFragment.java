/*
 * Shows a taxi booking estimate, lets the user choose a car type and extra demands, and submits
 * the booking. The estimate and current choices arrive as fragment arguments. Tapping the car type
 * or demand rows opens BookingEstimateSelectedFragment, whose callback writes the choices back and
 * redraws them. The complete button passes through card, balance, tip and cancel-term prompts
 * before doBooking runs DoBooking on a background executor. doBookingHandler receives the result
 * and shows a success dialog, which opens BookingStateList and then reports onBookingSuccess
 * through Callback. If the fragment is paused when the result arrives, onResume shows that dialog
 * later, using bookingId as the signal.
 */
package com.obtetec.gettaxi.booking;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.BookingEstimateAdapter;
import com.obtetec.gettaxi.asynctask.DoBooking;
import com.obtetec.gettaxi.bean.CarTypePrice;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.callcar.CancelTermFragment;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Arguments must be set before the view is created, because init reads them through getArguments
 * without a null check.
 */
public class BookingEstimateFragment extends BaseFragment {

    public View root;
    public MtaxiButton btnBack, btnComplete, btnTerm;
    public RecyclerView recyclerEstimate;
    /**
     * textCarTypeOlePrice shows the original price, and setCarTypePrice makes it visible only when
     * that price differs from the total.
     */
    public TextView textTitle, textCarType, textCarTypeOlePrice, textCarTypePrice, textNoCreditHint;
    public LinearLayout viewCarType, layoutCarType, layoutDemand;
    public FlexboxLayout layoutDemandDetail;

    public BookingEstimateAdapter bookingEstimateAdapter;
    /**
     * The car type currently shown. It stays null when the estimate has no price list, and
     * doBooking then falls back to bookingEstimate.getCarTypeId().
     */
    public CarTypePrice selectedCarTypePrice;
    /**
     * selectedTip is set only by the tip prompt, and 0 means no tip. price is the figure written
     * onto the complete button, built from the car type total plus the selected fee prices.
     */
    public int selectedTip, price;
    /**
     * bookingType is compared against "Delivery" and "AirportPickUp" when deciding whether a
     * credit card is required.
     */
    public String bookingType, welcomeSignTitle, welcomeSignMsg;
    public BookingEstimate bookingEstimate;
    public BookingContact contact;
    public DoBooking.BookingResult bookingResult;
    public Callback callback;
    /**
     * Holds the success dialog so onResume can dismiss it before showing it again.
     */
    public Dialog dialog;
    /**
     * msgList holds the message templates offered in the selection screen. selectedMsgList holds
     * the chosen messages, which getMsg joins into the text sent with the booking.
     */
    public ArrayList<String> msgList, selectedMsgList;
    public ArrayList<BookingOtherFee> otherFees, selectedOtherFees;
    public PayMethod paymethod;
    public PaySigningBean signingBean;
    public BookingEstimateSelectedFragment bookingEstimateSelectedFragment;

    /**
     * The default of 3 is replaced in init by getInt, which gives 0 when the key is missing. A
     * balance of -1 means no balance was passed, and that turns off the insufficient-balance
     * check.
     */
    public int selectedCarTypeId = 3, balance = -1;
    /**
     * A nonzero value means a booking succeeded and its result dialog has not yet led to
     * BookingStateList. The success dialog resets it to 0.
     */
    public int bookingId;

    /**
     * isShowTipAlert and isShowCancelTermMsg make each of those prompts appear at most once per
     * fragment. isCheckUseCredit becomes true once the user agrees to continue despite a low
     * balance, so the next pass skips that check.
     */
    public boolean isPause, isB330, isCheckPay, isShowTipAlert, isShowCancelTermMsg, isCheckUseCredit = false, isB320;

    /**
     * The lists start empty so they are non-null before init. init replaces them with argument
     * values, which may be null.
     */
    public BookingEstimateFragment() {
        otherFees = new ArrayList<>();
        selectedOtherFees = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isPause && this.bookingId != 0) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            showDoBookingSuccess();
        }
        this.isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPause = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_booking_estimate, container, false);

        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        btnComplete = root.findViewById(R.id.btn_complete);
        btnTerm = root.findViewById(R.id.btn_term);
        recyclerEstimate = root.findViewById(R.id.recycler_estimate);
        textTitle = root.findViewById(R.id.title);
        viewCarType = root.findViewById(R.id.view_car_type);
        layoutCarType = root.findViewById(R.id.layout_car_type);
        textCarType = root.findViewById(R.id.text_car_type);
        textCarTypeOlePrice = root.findViewById(R.id.text_car_type_ole_price);
        textCarTypePrice = root.findViewById(R.id.text_car_type_price);
        layoutDemand = root.findViewById(R.id.layout_demand);
        layoutDemandDetail = root.findViewById(R.id.layout_demand_detail);
        textNoCreditHint = root.findViewById(R.id.text_no_credit_hint);
    }

    private void setListener() {
        // Back closes this screen and returns the current choices with toCardPay false, so the
        // caller can keep them.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (callback != null) {
                    callback.callback(selectedCarTypeId, selectedOtherFees, selectedMsgList, welcomeSignTitle, welcomeSignMsg, false);
                }
            }
        });

        // The complete button passes through several gates in order. Each gate that shows a prompt
        // returns early, and a later click re-enters the chain, so doBooking runs only after every
        // gate has passed.
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This preference key is removed on every press, before any gate runs.
                activity.getSharedPreferences("BusSetting", Context.MODE_PRIVATE)
                        .edit().remove("showBookToDispatchChat").apply();

                // A card is required unless the booking is Delivery, the booking is AirportPickUp
                // with isB320 set, or payUi is 1, 4 or 8. A null payment method skips the card
                // gate entirely.
                if (!bookingType.equals("Delivery") &&
                        !((isB320 &&
                                bookingType.equals("AirportPickUp"))) &&
                                paymethod != null && paymethod.getPayUi() != 1 && paymethod.getPayUi() != 4
                                && paymethod.getPayUi() != 8) {
                    // With no card selected, the positive action closes this screen and calls back
                    // with toCardPay true, so the caller can take the user to add a card.
                    if (getCreditCard() == null) {
                        JDialog.showDialog(activity, app.getString(R.string.note), getString(R.string.booking_need_card_msg), -1,
                                app.getString(R.string.booking_need_card_action), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        if (callback != null) {
                                            callback.callback(selectedCarTypeId, selectedOtherFees, selectedMsgList, welcomeSignTitle, welcomeSignMsg, true);
                                        }
                                    }
                                }, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        return;
                    } else if (getCreditCard() != null && getCreditCard().getLockMsg() != null
                            && getCreditCard().getLockMsg().length() > 0) {
                        StringBuilder sb = new StringBuilder(app.getString(R.string.call_car_condition_need_card)).append('\n').append(getCreditCard().getLockMsg());
                        JDialog.showDialog(activity, app.getString(R.string.note), sb.toString(), -1,
                                app.getString(R.string.booking_need_card_action), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        if (callback != null) {
                                            callback.callback(selectedCarTypeId, selectedOtherFees, selectedMsgList, welcomeSignTitle, welcomeSignMsg, true);
                                        }
                                    }
                                }, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        return;
                    }
                }

                // The balance gate applies to payUi 5, 7 or 4 when a balance was passed and it is
                // below the car type total. For example, with a balance of 200 and a total of 350,
                // the dialog shows 200 and 350. When no card is selected, no dialog appears, but
                // the click still stops here.
                if (!isCheckUseCredit && paymethod != null && (paymethod.getPayUi() == 5
                        || paymethod.getPayUi() == 7 || paymethod.getPayUi() == 4) && balance != -1
                        && selectedCarTypePrice != null && balance < selectedCarTypePrice.getTotalPrice()) {

                    isCheckUseCredit = false;
                    if (getCreditCard() != null) {
                        JDialog.showDialog(activity, app.getString(R.string.note),
                                app.getString(R.string.mpoint_call_car_not_enough_credit).replace("@balance", String.valueOf(balance))
                                        .replace("@fare", String.valueOf(selectedCarTypePrice.getTotalPrice())), -1
                                , app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        isCheckUseCredit = true;
                                        // performClick re-enters this listener at once with
                                        // isCheckUseCredit true, so the balance gate is skipped
                                        // and the chain continues from the tip gate.
                                        btnComplete.performClick();
                                    }
                                }, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }

                    return;
                }

                // The tip prompt appears once, and only when the estimate has a tip list and a
                // non-empty tip title.
                if (bookingEstimate.getTipShow() != null && !isShowTipAlert
                        && bookingEstimate.getTipShow().getTipList() != null
                        && bookingEstimate.getTipShow().getTipTitle().length() > 0) {
                    isShowTipAlert = true;

                    BookingSelectedAlertFragment bookingSelectedAlertFragment = new BookingSelectedAlertFragment();
                    Bundle args = new Bundle();
                    // One option is added per tip, plus a trailing no-tip option. For tips of 50
                    // and 100, indexes 0 and 1 select those tips and index 2 means no tip.
                    ArrayList<String> tipList = new ArrayList<>();

                    for (int tip : bookingEstimate.getTipShow().getTipList()) {
                        tipList.add(
                                app.getString(R.string.booking_estimate_add_tip_title).replace("@tip", String.valueOf(tip)));
                    }
                    tipList.add(app.getString(R.string.booking_estimate_none_tip_title));

                    // The mode comes from the new fragment's getSelectedTip before any arguments
                    // are set on it.
                    args.putInt("mode", bookingSelectedAlertFragment.getSelectedTip());
                    args.putSerializable("title", app.getString(R.string.booking_add_tip_title));
                    args.putSerializable("msg", app.getString(R.string.booking_add_tip_msg));
                    args.putSerializable("tipList", tipList);
                    bookingSelectedAlertFragment.setArguments(args);

                    startFragment(bookingSelectedAlertFragment, "bookingSelectedAlertFragment");
                    // The callback only records the tip and labels the button. It does not book,
                    // so the user must press again, and isShowTipAlert then sends the chain on to
                    // the cancel-term gate.
                    bookingSelectedAlertFragment.setCallBackData(new BookingSelectedAlertFragment.CallBackData() {
                        @Override
                        public void callBackData(int which) {
                            // Any index at or past the end of the tip list is the trailing no-tip
                            // option. With two tips, index 2 gives selectedTip 0 and the button
                            // text stays unchanged.
                            if (which >= bookingEstimate.getTipShow().getTipList().size()) {
                                selectedTip = 0;
                            } else {
                                selectedTip = bookingEstimate.getTipShow().getTipList().get(which);
                            }

                            if (selectedTip > 0) {
                                // The tip line is appended to the current button text rather than
                                // replacing it.
                                StringBuilder sb = new StringBuilder(btnComplete.getText())
                                        .append('\n').append(getString(R.string.booking_estimate_add_tip_msg)
                                                .replace("@tip", String.valueOf(selectedTip)));
                                btnComplete.setText(sb.toString());
                            }
                        }
                    });

                    return;
                } else if (showCancelTermRegion() && !isShowCancelTermMsg) {
                    CancelTermFragment cancelTermFragment = new CancelTermFragment();
                    Bundle args = new Bundle();
                    args.putString("buttonText", btnComplete.getText().toString());
                    args.putString("msg", app.getDispatchSettings().getBookingTermMsg());
                    cancelTermFragment.setArguments(args);

                    startFragment(cancelTermFragment, "cancelTermFragment");
                    cancelTermFragment.setCallBackData(new CancelTermFragment.Callback() {
                        @Override
                        public void callback() {
                            doBooking();
                            isShowCancelTermMsg = true;
                        }
                    });

                    return;
                }

                doBooking();
            }
        });

        // The term link opens only in the Chrome package. If no activity resolves for that intent,
        // the tap does nothing.
        btnTerm.setOnClickListener(v -> {
            if (app.getDispatchSettings().getBookingTerm() != null && app.getDispatchSettings().getBookingTerm().length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(app.getDispatchSettings().getBookingTerm()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");

                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // Both rows open the same selection screen. isCarType tells it whether to start on the car
        // type choice (true) or the demand choice (false).
        layoutCarType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBookingEstimateSelectedFragment(true);
            }
        });

        layoutDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBookingEstimateSelectedFragment(false);
            }
        });
    }

    /**
     * Reads the booking data from the arguments with unchecked casts. Keys guarded by containsKey
     * keep their field defaults when absent, so for example balance stays at -1.
     */
    private void init() {
        Bundle args = getArguments();
        bookingType = args.getString("bookingType");
        bookingEstimate = (BookingEstimate) args.getSerializable("bookingEstimate");
        otherFees = (ArrayList<BookingOtherFee>) args.getSerializable("otherFees");
        selectedCarTypeId = args.getInt("selectedCarTypeId");
        selectedOtherFees = (ArrayList<BookingOtherFee>) args.getSerializable("selectedOtherFees");
        selectedMsgList = (ArrayList<String>) args.getSerializable("selectedMsgList");
        welcomeSignTitle = args.getString("welcomeSignTitle", "");
        welcomeSignMsg = args.getString("welcomeSignMsg", "");
        msgList = (ArrayList<String>) args.getSerializable("msgTemplate");
        contact = (BookingContact) args.getSerializable("contact");
        paymethod = (PayMethod) args.getSerializable("paymethod");

        if (args.containsKey("signingBean")) {
            signingBean = (PaySigningBean) args.getSerializable("signingBean");
        }

        if (args.containsKey("balance")) {
            balance = args.getInt("balance");
        }

        isB330 = args.getBoolean("isB330");

        if (args.containsKey("isCheckPay")) {
            isCheckPay = args.getBoolean("isCheckPay");
        }

        if (args.containsKey("isB320")) {
            isB320 = args.getBoolean("isB320");
        }

        // The adapter must be built after bookingEstimate is assigned, since it takes the
        // estimate's content list.
        initBookingEstimateListAdapter();
        if (isB330) {
            textTitle.setText(app.getString(R.string.booking_B330_title));
        }

        // This text is overwritten by getCarTypePrice whenever the estimate has a non-empty price
        // list.
        btnComplete.setText(bookingEstimate.getBookingEstimateButtonString());
        getCarTypePrice();

        // setDemand runs after getCarTypePrice so the selected fee prices are added onto the car
        // type total already held in price.
        setDemand();
        textNoCreditHint.setVisibility(getCreditCard() == null ? View.VISIBLE : View.GONE);
        // The price color depends only on whether the appTypeNew string resource equals "173".
        textCarTypePrice.setTextColor(ContextCompat.getColor(requireContext(),
                "173".equals(app.getString(R.string.appTypeNew)) ? R.color.text_btn : R.color.Light_Red));

        // Opens the car type selection screen as soon as this fragment is set up.
        layoutCarType.performClick();
    }

    /**
     * Picks the first price entry as the default, then switches to the entry whose id matches
     * selectedCarTypeId. With ids 1, 3, 5 and a selected id of 3, the second entry wins; with no
     * match, the first stays. A null or empty list hides the car type row.
     */
    public final void getCarTypePrice() {
        if (bookingEstimate.getCarTypePriceList() != null &&
                bookingEstimate.getCarTypePriceList().size() > 0) {
            CarTypePrice selectedCarTypePrice = bookingEstimate.getCarTypePriceList().get(0);
            setCarTypePrice(selectedCarTypePrice);
            price = selectedCarTypePrice.getTotalPrice();
            btnComplete.setText(
                    app.getString(R.string.booking_estimate_cost).replace("@cost", String.valueOf(price)));

            for (CarTypePrice carTypePrice : bookingEstimate.getCarTypePriceList()) {
                if (carTypePrice.getId() == selectedCarTypeId) {
                    setCarTypePrice(carTypePrice);
                    price = carTypePrice.getTotalPrice();
                    btnComplete.setText(
                            app.getString(R.string.booking_estimate_cost).replace("@cost", String.valueOf(price)));
                    break;
                }
            }
        } else {
            viewCarType.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the chosen price and shows its name and total. The original price appears only when
     * it differs: a total of 300 with an original of 350 shows 350 beside 300.
     */
    public final void setCarTypePrice(CarTypePrice selectedCarTypePrice) {
        this.selectedCarTypePrice = selectedCarTypePrice;
        textCarType.setText(selectedCarTypePrice.getName());
        textCarTypePrice.setText(
                app.getString(R.string.booking_price)
                        .replace("@cost", String.valueOf(selectedCarTypePrice.getTotalPrice()))
        );

        if (selectedCarTypePrice.getTotalPrice() != selectedCarTypePrice.getOrignalPrice()) {
            textCarTypeOlePrice.setVisibility(View.VISIBLE);
            textCarTypeOlePrice.setText(String.valueOf(selectedCarTypePrice.getOrignalPrice()));
        } else {
            textCarTypeOlePrice.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the estimate's content entries vertically in the recycler.
     */
    public final void initBookingEstimateListAdapter() {
        bookingEstimateAdapter = new BookingEstimateAdapter(activity, bookingEstimate.getBookingContentList());
        recyclerEstimate.setLayoutManager(new LinearLayoutManager(activity));
        recyclerEstimate.setAdapter(bookingEstimateAdapter);
    }

    /**
     * If the result carries an alert with a non-empty message, that message and its button text
     * are used; otherwise the default success strings are. The dialog is kept in dialog for
     * onResume. Any exception while building it is caught, and then no dialog is shown.
     */
    public final void showDoBookingSuccess() {
        try {
            this.dialog = JDialog.showDialog(activity, app.getString(R.string.booking_order_info),
                    ((this.bookingResult == null || this.bookingResult.getAlert() == null
                            || this.bookingResult.getAlert().getMessage().length() <= 0)
                            ? app.getString(R.string.booking_note_success)
                            : this.bookingResult.getAlert().getMessage()),
                    -1,
                    (this.bookingResult == null || this.bookingResult.getAlert() == null
                            || this.bookingResult.getAlert().getMessage().length() <= 0)
                            ? app.getString(R.string.booking_note_check)
                            : this.bookingResult.getAlert().getButtonText(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            BookingEstimateFragment.this.dialog.dismiss();
                            // A result without an alert is handled like an empty action
                            String action = BookingEstimateFragment.this.bookingResult.getAlert() != null
                                    ? BookingEstimateFragment.this.bookingResult.getAlert().getAction() : "";
                            // Both "CheckOrder" and an empty action open BookingStateList for this
                            // booking, while any other action only dismisses the dialog.
                            if (!action.equals("CheckOrder")) {
                                if (action.length() == 0) {
                                    BookingStateList orderstate_fragment = new BookingStateList();
                                    Bundle args = new Bundle();
                                    args.putInt("bookingId", BookingEstimateFragment.this.bookingId);
                                    orderstate_fragment.setArguments(args);
                                    BookingEstimateFragment.this.startFragment(orderstate_fragment,
                                            "bookingState");
                                    // bookingId is cleared as soon as it is handed on, so onResume
                                    // will not show the success dialog again.
                                    BookingEstimateFragment.this.bookingId = 0;
                                    // When the state list reports back, the caller is told of the
                                    // success and this screen closes. isDataChanged is not used.
                                    orderstate_fragment.setCallBackData(new BookingStateList.CallBackData() {
                                        @Override
                                        public void callBackData(boolean isDataChanged) {
                                            if (callback != null) {
                                                callback.onBookingSuccess();
                                            }

                                            finish();
                                        }
                                    });
                                }
                            } else {
                                BookingStateList orderstate_fragment = new BookingStateList();
                                Bundle args = new Bundle();
                                args.putInt("bookingId", BookingEstimateFragment.this.bookingId);
                                orderstate_fragment.setArguments(args);
                                BookingEstimateFragment.this.startFragment(orderstate_fragment,
                                        "bookingState");
                                BookingEstimateFragment.this.bookingId = 0;
                                orderstate_fragment.setCallBackData(new BookingStateList.CallBackData() {
                                    @Override
                                    public void callBackData(boolean isDataChanged) {
                                        if (callback != null) {
                                            callback.onBookingSuccess();
                                        }

                                        finish();
                                    }
                                });
                            }
                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Any selection screen already open is closed first, so only one exists at a time. Optional
     * values are passed only when present and non-empty, and the callback writes the user's
     * choices back into this fragment.
     */
    public final void toBookingEstimateSelectedFragment(boolean isCarType) {
        if (this.bookingEstimateSelectedFragment != null) {
            this.bookingEstimateSelectedFragment.finish();
            this.bookingEstimateSelectedFragment = null;
        }
        this.bookingEstimateSelectedFragment = new BookingEstimateSelectedFragment();

        Bundle args = new Bundle();
        args.putSerializable("bookingType", bookingType);
        if (this.selectedCarTypePrice != null) {
            args.putSerializable("selectedCarTypePrice", this.selectedCarTypePrice);
        }
        if (bookingEstimate.getCarTypePriceList() != null &&
                bookingEstimate.getCarTypePriceList().size() > 0) {
            args.putSerializable("carTypePriceList", bookingEstimate.getCarTypePriceList());
        }
        if (this.otherFees != null) {
            args.putSerializable("otherFees", this.otherFees);
        }
        if (this.msgList != null) {
            args.putSerializable("msgList", this.msgList);
        }
        if (this.selectedOtherFees != null && this.selectedOtherFees.size() > 0) {
            args.putSerializable("selectedOtherFees", this.selectedOtherFees);
        }
        if (this.selectedMsgList != null && this.selectedMsgList.size() > 0) {
            args.putSerializable("selectedMsgList", this.selectedMsgList);
        }
        args.putBoolean("isCarType", isCarType);
        // The price handed to the selection screen comes from the estimate's storage entry, not
        // from the price field.
        args.putInt("price", bookingEstimate.getStorage().getPrice());
        args.putString("editWelcomeSignTitle", welcomeSignTitle);
        args.putString("editWelcomeSignMsg", welcomeSignMsg);

        this.bookingEstimateSelectedFragment.setArguments(args);
        startFragment(this.bookingEstimateSelectedFragment, "bookingEstimateSelectedFragment");

        this.bookingEstimateSelectedFragment.setCallback(new BookingEstimateSelectedFragment.Callback() {
            public void callback(CarTypePrice selectedCarTypePrice, ArrayList<BookingOtherFee> selectedOtherFees, ArrayList<String> selectedMsgList, String welcomeSignTitle, String welcomeSignMsg, int price) {
                // The car type is replaced only when one was already selected, that is, when the
                // estimate had a price list.
                if (BookingEstimateFragment.this.selectedCarTypePrice != null) {
                    BookingEstimateFragment.this.selectedCarTypePrice = selectedCarTypePrice;
                    BookingEstimateFragment.this.setCarTypePrice(BookingEstimateFragment.this.selectedCarTypePrice);
                    BookingEstimateFragment.this.selectedCarTypeId = selectedCarTypePrice.getId();
                }

                BookingEstimateFragment.this.selectedOtherFees = selectedOtherFees;
                BookingEstimateFragment.this.selectedMsgList = selectedMsgList;
                BookingEstimateFragment.this.setDemand();
                BookingEstimateFragment.this.welcomeSignTitle = welcomeSignTitle;
                BookingEstimateFragment.this.welcomeSignMsg = welcomeSignMsg;

                // The button shows the price returned by the selection screen rather than the
                // price field.
                BookingEstimateFragment.this.btnComplete.setText(BookingEstimateFragment.this.app.getString(R.string.booking_estimate_cost).replace("@cost", String.valueOf(price)));
            }
        });
    }

    /**
     * Clears the demand container, then adds one row per selected fee followed by one per selected
     * message. Each fee's price is added to price. For example, a car type total of 500 with fees
     * of 100 and 0 gives 600, and only the 100 fee shows a "+" price.
     */
    public final void setDemand() {
        layoutDemandDetail.removeAllViews();

        if (selectedOtherFees != null && selectedOtherFees.size() > 0) {
            for (int i = 0; i < selectedOtherFees.size(); i++) {
                BookingOtherFee selectedOtherFee = selectedOtherFees.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.item_booking_estimate_demand, null);
                TextView textDemand = view.findViewById(R.id.text_demand);
                TextView textDemandPrice = view.findViewById(R.id.text_demand_price);
                textDemand.setText(selectedOtherFee.getName());
                if (selectedOtherFee.getPrice() > 0) {
                    textDemandPrice.setVisibility(View.VISIBLE);
                    textDemandPrice.setText("+" +
                            app.getString(R.string.booking_price).replace("@cost", String.valueOf(selectedOtherFee.getPrice())));
                    textDemandPrice.setTextColor(ContextCompat.getColor(requireContext(),
                            "173".equals(app.getString(R.string.appTypeNew)) ? R.color.text_btn : R.color.Light_Red));
                }

                layoutDemandDetail.addView(view);
                // The container is made visible only once a row is added. When nothing is
                // selected, it keeps its previous visibility.
                layoutDemandDetail.setVisibility(View.VISIBLE);
                price += selectedOtherFee.getPrice();
            }

            // The button text is updated only when at least one fee is selected.
            this.btnComplete.setText(this.app.getString(R.string.booking_estimate_cost).replace("@cost", String.valueOf(price)));
        }

        if (selectedMsgList != null && selectedMsgList.size() > 0) {
            for (int i = 0; i < selectedMsgList.size(); i++) {
                String msg = selectedMsgList.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.item_booking_estimate_demand, null);
                TextView textDemand = view.findViewById(R.id.text_demand);
                textDemand.setText(msg);

                layoutDemandDetail.addView(view);
                layoutDemandDetail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the selected messages with a full-width comma: "A" and "B" give "A，B". A null or empty
     * list gives "". doBooking sends this string as the other-fee text.
     */
    private String getMsg() {
        if (this.selectedMsgList != null) {
            StringBuilder msg = new StringBuilder();
            for (int i = 0; i < this.selectedMsgList.size(); i++) {
                if (msg.toString().length() > 0) {
                    msg.append("，");
                }
                msg.append(this.selectedMsgList.get(i));
            }
            return msg.toString();
        }
        return "";
    }

    /**
     * Opens PayDB around the lookup of the selected card, limited to the "creditcard" type, then
     * closes it. Each call reopens the database, and the complete button may call this several
     * times in one press.
     */
    private PayCardBean getCreditCard() {
        PayDB payDB = new PayDB(app);
        payDB.open();

        ArrayList<String> cardTypeList = new ArrayList<>();
        cardTypeList.add("creditcard");

        PayCardBean payCardBean = UiHelper.getSelectedCreditCard(app, cardTypeList);

        payDB.close();

        return payCardBean;
    }

    /**
     * Returns true only when the fee-cancel mode is "taipei" and the pickup either has the region
     * text in its address or has a postal code starting with "1". Any other mode gives false.
     */
    private boolean showCancelTermRegion() {
        return app.getDispatchSettings().getFeeCancelMode() != null &&
                app.getDispatchSettings().getFeeCancelMode().length() > 0 &&
                bookingEstimate.getBookingRemind() != null &&
                bookingEstimate.getBookingRemind().getOnLocation().getAddress() != null &&
                (app.getDispatchSettings().getFeeCancelMode().equals("taipei")
                        && (bookingEstimate.getBookingRemind().getOnLocation().getAddress().contains(getString(R.string.call_car_cancel_fee_region_taipei))
                        || bookingEstimate.getBookingRemind().getOnLocation().getPostalCode().startsWith("1")));
    }

    public void doBooking() {
        // 預約
        String name = app.getMemberProfile().getName().length() > 0 ? app.getMemberProfile().getName() : "";
        // The member name is used as the contact name when no contact was passed.
        StringBuilder bookingName = new StringBuilder(name);
        JDialog.showLoading(activity, app.getString(R.string.waiting));
        DoBooking doBooking;
        // For payUi 4 or 8 with a signing bean, the signing variant of DoBooking is used. It also
        // gets a fare warranty date: the estimate's "T"-separated timestamp moved forward one day
        // and reformatted with a space. If parsing fails, the date is sent as "".
        if (signingBean != null && paymethod != null && (paymethod.getPayUi() == 4 || paymethod.getPayUi() == 8)) {
            String fareWarrantyDate = bookingEstimate != null ? bookingEstimate.getDateTime() : "";
            if (fareWarrantyDate.length() > 0) {
                try {
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(fareWarrantyDate));
                    calendar.add(Calendar.DATE, 1);
                    SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    fareWarrantyDate = _sdf.format(calendar.getTime());
                } catch (Exception e) {
                    fareWarrantyDate = "";
                }
            }

            doBooking = new DoBooking(this.app, this.doBookingHandler, this.signingBean, this.paymethod.getPayUi(), fareWarrantyDate);
        } else {
            doBooking = new DoBooking(this.app, this.doBookingHandler);
        }
        // Each booking runs on its own single-thread executor, and the result comes back through
        // doBookingHandler.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        String fareId = bookingEstimate.getFareId();
        String bookingContactName = contact == null ? bookingName.toString() : contact.getName();
        String bookingContactPhone = contact == null ? "" : contact.getPhone();
        int bookingTip = selectedTip;
        String bookingOtherFee = getMsg();
        // Falls back to the estimate's car type id when no price entry was ever selected.
        int getCarTypeId = selectedCarTypePrice != null ? selectedCarTypePrice.getId() : bookingEstimate.getCarTypeId();
        String getWelcomeSignTitle = welcomeSignTitle;
        String getWelcomeMsg = welcomeSignMsg;
        JSONArray getBookingMsgList = otherFeeToJson();

        doBooking.executeOnExecutor(exe, doBooking.new Request(fareId, bookingContactName, bookingContactPhone,
                bookingTip, bookingOtherFee, getCarTypeId, getWelcomeSignTitle, getWelcomeMsg, getBookingMsgList));
        exe.shutdown();
    }

    /**
     * Collects the ids of the selected fees in order, so fees with ids 2 and 7 give [2,7]. A null
     * list gives an empty array.
     */
    public JSONArray otherFeeToJson() {
        ArrayList<Integer> otherFeeList = new ArrayList<>();
        if (selectedOtherFees != null) {
            for (int i = 0; i < selectedOtherFees.size(); i++) {
                otherFeeList.add(selectedOtherFees.get(i).getId());
            }
        }

        JSONArray jsonArray = new JSONArray();
        for (int orderId : otherFeeList) {
            jsonArray.put(orderId);
        }
        return jsonArray;
    }

    /**
     * The callback is optional, since every call site checks it for null, but results are lost if
     * it is not set before the user acts.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * toCardPay is true only when the user accepted a card prompt and left to add or fix a card.
     * onBookingSuccess fires after BookingStateList reports back.
     */
    public interface Callback {
        void callback(int carTypeId, ArrayList<BookingOtherFee> selectedOtherFees, ArrayList<String> selectedMsgList, String welcomeSignTitle, String welcomeSignMsg, boolean toCardPay);

        void onBookingSuccess();
    }

    /**
     * Stores the result and hides the loading spinner. A non-null result records the booking id
     * and logs an event, then shows the success dialog unless paused, in which case onResume shows
     * it. A null result shows the profile's booking error message, or a default error when that is
     * null.
     */
    public OnTaskCompleted<DoBooking.BookingResult> doBookingHandler = new OnTaskCompleted<DoBooking.BookingResult>() {
        public void onTaskCompleted(DoBooking.BookingResult result) {
            BookingEstimateFragment.this.bookingResult = result;
            JDialog.cancelLoading();
            if (result != null) {
                BookingEstimateFragment.this.bookingId = result.getId();
                UiHelper.FirebaseLog(BookingEstimateFragment.this.app, "booking", "02", "booking");

                if (!BookingEstimateFragment.this.isPause) {
                    BookingEstimateFragment.this.showDoBookingSuccess();
                }
            } else {
                String error = (BookingEstimateFragment.this.app.getMemberProfile().getBookingErrMsg() != null) ? BookingEstimateFragment.this.app.getMemberProfile().getBookingErrMsg() : BookingEstimateFragment.this.app.getString(R.string.booking_note_error);
                JDialog.showDialog(
                        BookingEstimateFragment.this.activity,
                        BookingEstimateFragment.this.app.getString(R.string.note), error, -1,
                        BookingEstimateFragment.this.app.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    };

} // BookingEstimateFragment
