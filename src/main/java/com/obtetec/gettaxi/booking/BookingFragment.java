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

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.BookingDestinationAdapter;
import com.obtetec.gettaxi.adapter.DateTypeAdapter;
import com.obtetec.gettaxi.adapter.ListSelectAdapter;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.GetBookingAirportPickupList;
import com.obtetec.gettaxi.asynctask.GetBookingEstimate;
import com.obtetec.gettaxi.asynctask.GetBookingOrder;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.SigningCheckLmtTask;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.asynctask.SigningNegoCheck;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingHours;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.BookingPartnerRoute;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.database.HistoryLocationDb;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The handlers below use view fields such as textDiscountBalance and textDiscountTitle without
 * null checks, so those views must already be bound when a callback fires.
 */
public class BookingFragment extends BaseFragment {


    /**
     * Inflated layout that every lookup in findView searches. If it is still null when findView
     * runs, the first lookup throws NullPointerException.
     */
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

    //UI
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

    /**
     * The text must always be a plain integer, because every counter handler parses it with
     * Integer.parseInt or Integer.valueOf.
     */
    public TextView textPassengerNum;

    /**
     * MtaxiButton fields are assigned without an explicit cast. Because findViewById is generic, a
     * layout view of another type under one of these ids throws ClassCastException at the
     * assignment.
     */
    public MtaxiButton btnPassengerMinus, btnPassengerPlus;
    public TextView textTitlePassenger;

    public LinearLayout layoutBaggage;
    public TextView textBaggageDesc;
    public TextView textBaggageNum;
    public MtaxiButton btnBaggageMinus, btnBaggagePlus;

    //飛航資訊
    public LinearLayout layoutFlight;
    public EditText editFlight;
    public TextView textAirportNote;

    public LinearLayout hoursLayout;

    /**
     * After a pick, setSelectList overwrites this field's view id with the chosen list position.
     */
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

    /**
     * Typed input such as origin, destination, hours, flight and the driver message is read from
     * these references.
     */
    public EditText editDrvMessage;

    public LinearLayout viewSigning;
    public TextView textSigning;

    /**
     * btnSigning is declared as LinearLayout, so the btn_signing view in the layout must be a
     * LinearLayout or a subclass of it.
     */
    public LinearLayout btnSigning;

    public MtaxiButton btnPayMethod;
    public LinearLayout layoutPaymethod;
    public LinearLayout layoutPay;
    public TextView textChangPaymethod;

    public MtaxiButton btnComplete;

    /**
     * Passed by value in the bundle to the contact screen opened with request code 8.
     */
    public BookingContact contact;

    //乘客行李數量
    public int passengerNum;

    //乘客行李數量最大值
    public int maxPassenger;

    /**
     * Passed unchanged to PlaceActivity under the "msg_callcar" key.
     *
     * Placed at the front of the driver message when non-empty.
     */
    public String msgCallcar;

    /**
     * Compared by getBookingState against each partner transaction code. isTransIDExistOrder only
     * ever flips from false to true.
     */
    public String transactionID;

    /**
     * Cleared on every back-stack change. While it is true, the complete handler skips the prompt
     * to set a credit card; after any fragment push or pop, the prompt can appear again.
     *
     * Reset to false in init and set to true once showSetCredit has shown its dialog.
     */
    public boolean isShowCredit;

    /**
     * Set just before PayNewCreditCard is opened from the estimate callback, and cleared each time
     * getBookingInfo builds a new estimate screen.
     */
    public boolean bindCardAutoEstimate;
    public boolean isCheckPay;

    /**
     * Works together with transactionID. Booking is blocked only when transactionID is non-null
     * and this flag is true.
     */
    public boolean isTransIDExistOrder;
    public String promoCode;
    public String partnerKey;

    /**
     * Only one of the conditions that require a nego before booking with a QR-paper signing. When
     * false, that gate never blocks.
     *
     * Set to true only by the checkNego callback; no method here ever resets it to false.
     */
    public boolean isNeedNego;

    /**
     * Set to true when the user picks "later" on the soon-to-expire card dialog, so the re-run of
     * the complete handler skips that dialog. No shown code resets it to false, so the dialog
     * appears at most once per fragment instance.
     */
    public boolean checkCardSoonExpired;

    /**
     * The complete handler calls length() on it without a null check, so it must be non-null. An
     * empty string stops the flow with the phone hint dialog.
     */
    public String phone;

    /**
     * When its type equals bookingType, the fee ids it holds are ticked in advance by
     * setOtherFees.
     *
     * When its type equals bookingType and its pay title is non-empty, setDefaultPayMethod
     * preselects the pay method whose title matches.
     */
    public BookingRemind bookingRemind;
    public String welcomeSignTitle, welcomeSignMsg;

    /**
     * Its getPayUi() value decides which payment gates apply. Many gates call it without a null
     * check once the pay method list is non-empty, so a method must be selected whenever
     * bookingSetting offers any.
     *
     * Pay method last applied by setPaymethod. Its getPayUi code drives the balance checks in
     * fixRouteToCallTaxi and the branches in setCredit, setSigning and
     * setDefaultReimburseCreditCard, so it must be non-null before they run.
     */
    public PayMethod selectedPaymethod;

    /**
     * Null means the list has not been loaded yet and setSigning starts a fetch; an empty list
     * means it loaded with no entries, and the signing button is disabled.
     *
     * Passed as a serializable extra to ActivityPointAdd only when the selected pay UI is 4.
     */
    public ArrayList<PaySigningBean> signingList;

    /**
     * Passed through unchanged to every toPaySelect call. The payment screens therefore reopen on
     * the same tab.
     *
     * Set by setPaymethod to a PaySelectActivity tab constant for pay-UI codes 3, 4, 5, 7 and 8;
     * codes 0 and 2 set the tab on dispatchInfo instead.
     *
     * Passed to toPaySelect together with selectedPaymethod, so the pay selection screen opens on
     * the user's current choice.
     */
    public int selectedPayTabPosition;
    public boolean isBookOnly;

    /**
     * Minutes added to the current time by setAddBookingTime; for example, 30 at 14:50 gives
     * 15:20.
     */
    public int addBookingTime;
    public String addrDesc;

    /**
     * Compared against "AirportPickUp", "AirportSeeOff" and "Delivery". Almost every handler calls
     * equals on it directly, and only one routing gate checks it for null, so it must be assigned
     * before any listener can fire.
     *
     * Compared against the literals "AirportPickUp", "General", "Delivery" and "AirportSeeOff" to
     * switch UI and flow.
     *
     * Compared against "AirportPickUp", "AirportSeeOff" and "Delivery". It must be non-null
     * because equals is called on it directly.
     *
     * inTime equals the literal assigned by the instant button once that option is picked, and is
     * empty after the user chooses to pick a date instead.
     *
     * Compared with "AirportPickUp" and "AirportSeeOff" by calling equals on it, so it must be
     * non-null before any method that reads it.
     */
    public String bookingType;

    /**
     * Set in setDetail to the "PickTeam" preferences; null until setDetail has run.
     */
    public SharedPreferences sharedPreferences;

    /**
     * inTime stays empty unless a partner AirportSeeOff booking sets it to "即時".
     *
     * When it equals the literal "即時", the picker opens at the current time. The literal is also
     * sent unchanged in the request.
     *
     * Set by setDate to "即時" for an immediate booking, or to an empty string for a scheduled one.
     */
    public String inTime;

    /**
     * Most payment gates in the complete handler first require bookingSetting.getPayMethod() to be
     * non-null and non-empty before they look at selectedPaymethod. An empty list therefore skips
     * nearly every payment check and lets the flow fall through toward the estimate.
     *
     * Source of the midway count for toEditAddress and of the fee list for setOtherFees. It must
     * be non-null before either is called.
     *
     * Supplies the service types, the pay-method list and the partner flag that go into the
     * estimate request.
     */
    public BookingSetting bookingSetting;

    /**
     * Only timeMinute gets an explicit initialiser, but the other int instance fields on this line
     * also start at 0 by Java's defaults.
     *
     * year to min are copied from calendar in setDetail, with month zero-based as Calendar returns
     * it; hours comes from the first hoursList entry; maxPassenger is fixed at 8; a positive
     * addBookingTime triggers setAddBookingTime.
     *
     * Hour count taken from the hoursList entry chosen in showInvalidDialog.
     *
     * Booking hour and minute. They are reset to the current time whenever calendar has fallen
     * into the past.
     *
     * Values picked in the time dialog. They reach calendar only when the confirm button is
     * pressed.
     *
     * month is zero-based, matching Calendar.MONTH and DatePicker.
     *
     * When zero, checkDrvMsg leaves the editHours text out of the summary.
     */
    //日期
    //點選範圍時間
    public int year, month, day, hour, timeMinute = 0, hours, min, timeHour;

    /**
     * The 2 is only an initial capacity, not a limit; the list still grows if more addresses are
     * added.
     *
     * Ordered stops: index 0 is the pickup and the last index is the destination. A null entry
     * marks an empty slot, and the handlers pad with null so the list keeps at least two slots.
     *
     * Route slots: index 0 is the origin, the last index is the destination, and stops sit
     * between. A null entry is a slot not yet chosen. The capacity of 2 only sizes the backing
     * array; the list starts empty, so entries must be added elsewhere before any listener reads
     * point.get(0).
     *
     * Route points in order: index 0 is the origin, the last index is the destination and any
     * entries between are midway stops. Entries may be null, and the list starts empty even though
     * its capacity is 2.
     *
     * Ordered stops. The initial capacity of 2 is only a sizing hint: the list starts empty, so
     * get(0) throws until stops are added.
     *
     * Route stops in order: index 0 is the origin, the last index is the destination, and any
     * entries in between are midway stops. getCalendarEventValue reads index 0 and the last index,
     * so it needs at least one entry.
     *
     * Element 0 is read by the airport methods. The capacity of 2 creates no elements, so
     * point.get(0) needs an element to have been added. The null checks only cover a null that was
     * stored in the list.
     */
    //DATA
    // 原始資料
    public ArrayList<Address> point = new ArrayList<>(2);
    public Address currentAddr, currentDestAddr;

    /**
     * Booking date and time. Request 21 keeps the date part and replaces the time of day.
     *
     * Holds the chosen pickup date. The flight search formats it as a year-month-day string, and
     * the airport routing gates pass it to selectTabIndex along with the rest of the form.
     *
     * Booking time, formatted as yyyy/MM/dd HH:mm for the estimate request.
     *
     * The chosen booking time. setDate does nothing while it is null, and it may overwrite it with
     * now plus five minutes.
     */
    // 日曆
    public Calendar calendar;

    /**
     * Replaced in init by bookingSetting.getHours(); setDetail reads only its first entry.
     */
    // 時間選項
    public ArrayList<BookingHours> hoursList = new ArrayList<>();
    public int selectedCarTypeId;

    //預約 其他選項
    public ArrayList<BookingOtherFee> otherFees = new ArrayList<>();
    public ArrayList<BookingOtherFee> selectedOtherFees = new ArrayList<>();

    /**
     * Because this is a HashMap keyed by Integer, putting a second fee under an existing key
     * replaces the first one.
     *
     * Maps a fee id to its fee object. Each checkbox's view id is a fee id, so the checkbox
     * listener can find the matching fee.
     *
     * Replaced with an empty map whenever the airport fee section is hidden.
     */
    public HashMap<Integer, BookingOtherFee> otherFeesHashMap = new HashMap<>();
    public ArrayList<String> selectedMsgList = new ArrayList<>();

    /**
     * Replaced as a whole map whenever request 7 or 17 returns one.
     *
     * Appended to the driver message through UiHelper.Map2Str whenever it is non-empty.
     */
    // Key:ID,Value:DriverCannedMsg
    public HashMap<String, DriverCannedMsg> dispMsg;

    /**
     * The dialog most recently shown by setSelectDialog. The OK and list click handlers dismiss
     * it, which works because it is assigned at the end of setSelectDialog, before any click can
     * arrive.
     */
    public AlertDialog dialogDateTimePicker, alertDialog;

    /**
     * Display labels built from hoursList in the same order, so a list position indexes both
     * arrays.
     */
    public String[] hourLabels;

    /**
     * Holds the last receiver entered for the origin under "Origin" and for the destination under
     * "Dest". setReceiverInfo copies these onto stops that have none.
     */
    public HashMap<String, Address.ReceiverInfo> receiverInfoMap = new HashMap<>();
    public BookingNotAllowFragment bookingNotAllowFragment = new BookingNotAllowFragment();
    public LinearLayout dialogLayout;
    public TextView dialogTitle;
    public MtaxiButton btnDialogOk;
    public BottomSheetDialog bottomSheetDialog;

    /**
     * Container layouts are kept apart from the widgets inside them, so a whole section can be
     * handled as one view.
     */
    public LinearLayout pointLayout;

    /**
     * Being final only fixes the adapter reference; the adapter's content can still change.
     *
     * The complete handler may call select(0) on these adapters to force the first listed airport
     * entry before validating.
     *
     * For "168" airport pickups, its selected index plus one is sent as the terminal; for example,
     * selection 0 sends "1".
     */
    //ADAPTER
    public final BookingDestinationAdapter originAdapter = new BookingDestinationAdapter();

    /**
     * Final, so the same adapter lives as long as the fragment. select(-1) clears its selection
     * when a free-form destination is set.
     */
    public final BookingDestinationAdapter destinationAdapter = new BookingDestinationAdapter();

    /**
     * Declared as plain View, so any view type found under these ids is accepted.
     */
    public View viewDate, viewContact;
    public LinearLayout checkBoxLayout;

    public MtaxiButton btnReceiverComplete;
    public int baggageNum, maxBaggage;

    /**
     * Cleared whenever request 7 delivers a new point list.
     *
     * Set to true once the B320 notice is confirmed, so later estimate calls skip the notice.
     * Cancel sets it back to false.
     */
    public boolean isCheckBookB320;
    public AppCompatCheckBox checkBoxB330;
    public LinearLayout layoutB330;

    /**
     * Both lists share the RecyclerView type. listB320Origin is bound to the list_origin id.
     */
    public RecyclerView listB320Origin, listDateType, listDestination;
    public MtaxiButton btnDeliveryInstant, btnDeliverySelectDate;
    public TextView textDeliveryNote;

    /**
     * getSelected() is compared with DATE_TYPE_FLIGHT_NUMBER to decide whether a flight number is
     * mandatory for B330 airport pickups.
     *
     * Holds two date-type entries; position 0 is the first type, and any other position clears the
     * flight field in onDateTypeSelected.
     */
    public final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();

    /**
     * Booking time from the arguments; 0 means none, and setDetail reads it as seconds or
     * milliseconds by its digit count.
     */
    public long time;
    public SharedPreferences bankSetting;
    public Dialog bookingB320Alert;

    /**
     * Set to 1 or 2 by setAirportPickupB320Setting before it calls setOtherFees.
     */
    public int airportNumber;

    /**
     * These three balances start as empty objects rather than null, and their handlers ignore a
     * null result, so code reading them always finds an object.
     *
     * These three balances are created eagerly so the balance gates can call getBalance() without
     * null checks. A later load is expected to replace or fill them.
     */
    public PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();
    public PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();
    public MPointBalance mPointBalance = new MPointBalance();
    public ArrayList<PayMethod> airportPickupPaymethodList = new ArrayList<>();
    public SharedPreferences businessSetting;

    /**
     * Sent to the flight search screen so the previous choice can be shown there. It is not
     * cleared by anything in this listener setup.
     *
     * Cleared, together with the flight text, whenever a date is picked in showDateTimePicker.
     */
    public FlightNumberInfo selectedFlightNumberInfo;

    /**
     * Sent as the terminal, except for "168" airport pickups, which use the originAdapter
     * selection instead.
     */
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

    /*
     * Holds the state of one booking form tab and applies the results that other screens send back to
     * it. onCreateView inflates the layout and calls findView, setListener and init in that order.
     * onActivityResult picks a branch by request code. Each branch updates shared fields such as
     * point, selectedPaymethod, calendar, contact or the static DispatchActivity.dispatchInfo, then
     * calls setters such as setPoint, setSigning or setPaymethod to redraw the form. onResume pads or
     * trims point before redrawing. setUserVisibleHint copies a reminder held by the host
     * BookingMainActivity into this tab once.
     *
     * Most fields are public and are changed in place by the handlers below. When a result carries a
     * new point list, the field is reassigned to that list and is not copied.
     */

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
                                airportLocation = app.getAirportPickupList().get(4).getLocation();
                                break;
                            case "RMQ":
                                airportLocation = app.getAirportPickupList().get(3).getLocation();
                                break;
                            case "TPE":
                                // Terminal "2" uses a fixed coordinate. Every other terminal uses
                                // list entry 0.
                                if (selectedFlightNumberInfo.getArrivalTerminal().equals("2")) {
                                    //第二航廈
                                    airportLocation = new LatLng(25.076943504228364, 121.23157614794911);
                                } else {
                                    airportLocation = app.getAirportPickupList().get(0).getLocation();
                                }
                                break;
                            case "TSA":
                                airportLocation = app.getAirportPickupList().get(2).getLocation();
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
                // callback, the off-address, then sets the stops to [on, off]. The second, for a
                // route without an on-address, geocodes only the off-address and sets the stops to
                // [current pickup, off]. In both chains the displayed text is overwritten with the
                // route's own address strings.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    BookingPartnerRoute partnerRoute = (BookingPartnerRoute) data.getSerializableExtra("route");
                    if (partnerRoute != null && partnerRoute.getOnAddr() != null && !partnerRoute.getOnAddr().isEmpty()) {
                        Geocoding onAddrGeocoding = new Geocoding(app, address -> {
                            // An address the geocoder could not resolve (null) leaves the stops
                            // as they are, as in the off-address-only chain.
                            if (address == null) {
                                JDialog.cancelLoading();
                                return;
                            }
                            address.setDisplay(partnerRoute.getOnAddr());
                            Geocoding offAddrGeocoding = new Geocoding(app, offAddress -> {
                                if (offAddress == null) {
                                    JDialog.cancelLoading();
                                    return;
                                }
                                offAddress.setDisplay(partnerRoute.getOffAddr());
                                ArrayList<Address> stops = new ArrayList<>(2);
                                stops.add(address);
                                stops.add(offAddress);
                                setPoint(stops);
                                editDestination.setVisibility(View.VISIBLE);
                                destinationAdapter.select(-1);
                                JDialog.cancelLoading();
                            }, app.getMapApiSetting().getType());
                            offAddrGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), partnerRoute.getOffAddr());
                        }, app.getMapApiSetting().getType());
                        onAddrGeocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), partnerRoute.getOnAddr());
                    } else if (partnerRoute != null && partnerRoute.getOffAddr() != null && !partnerRoute.getOffAddr().isEmpty()) {
                        Geocoding offAddrGeocoding = new Geocoding(app, address -> {
                            if (address != null) {
                                address.setDisplay(partnerRoute.getOffAddr());
                                ArrayList<Address> stops = new ArrayList<>(2);
                                // Keeps the existing pickup at index 0 and swaps in only the
                                // geocoded destination.
                                stops.add(point.get(0));
                                stops.add(address);
                                setPoint(stops);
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
        // Guarantees at least two slots, then drops an empty midway slot just before the last one
        // unless the tab is AirportSeeOff. For example, [A, null, B] becomes [A, B], while an empty
        // origin in [null, B] stays.
        if (point.size() < 2) {
            point.add(null);
        } else if (point.size() > 2 && point.get(point.size() - 2) == null && !bookingType.equals("AirportSeeOff")) {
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
                    textPassengerNum.setText(String.valueOf(((BookingMainActivity) activity).getBookingRemind().getPassengers()));
                    textBaggageNum.setText(String.valueOf(((BookingMainActivity) activity).getBookingRemind().getBaggage()));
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

    /*
     * Keeps references to the booking screen's widgets in public fields and fills them all from one
     * inflated root view in findView, so code working with the form can read and change its trip,
     * passenger, baggage, payment and contact controls directly. root must be assigned before findView
     * runs, and every other field stays null until findView has run.
     *
     * Holds only view references; no listeners or data are attached in this class.
     */

    // Looks up the booking screen's views from the root view.
    private void findView() {
        // Each lookup returns null when its id is not in root's hierarchy. That leaves the field
        // null without any error, so code touching a field should expect null if its view is
        // absent.
        viewDate = root.findViewById(R.id.view_date);
        textDate = root.findViewById(R.id.text_date);
        editOrigin = root.findViewById(R.id.edit_origin);
        editDestination = root.findViewById(R.id.edit_destination);
        listDestination = root.findViewById(R.id.list_destination);
        listB320Origin = root.findViewById(R.id.list_origin);
        layoutDateType = root.findViewById(R.id.layout_date_type);
        listDateType = root.findViewById(R.id.list_date_type);
        btnDriverMsg = root.findViewById(R.id.btn_driver_message);
        textPassengerNum = root.findViewById(R.id.text_passenger_number);
        textBaggageNum = root.findViewById(R.id.text_baggage_number);
        btnDestAddPoint = root.findViewById(R.id.btn_dest_add_point);

        // The plus and minus buttons for passengers and baggage are bound next to the number texts
        // above, which show the counts they change.
        btnPassengerMinus = root.findViewById(R.id.btn_passenger_minus);
        btnPassengerPlus = root.findViewById(R.id.btn_passenger_plus);
        btnBaggagePlus = root.findViewById(R.id.btn_baggage_plus);
        btnBaggageMinus = root.findViewById(R.id.btn_baggage_minus);
        viewContact = root.findViewById(R.id.view_contact);
        textContact = root.findViewById(R.id.text_contact);
        btnCheckState = root.findViewById(R.id.btn_checkState);
        btnComplete = root.findViewById(R.id.btn_complete);
        pointLayout = root.findViewById(R.id.point_layout);
        hoursLayout = root.findViewById(R.id.layout_hours);
        editHours = root.findViewById(R.id.edit_hours);
        textTitlePassenger = root.findViewById(R.id.text_title_passenger);
        textDeliveryNote = root.findViewById(R.id.text_delivery_note);
        passengerLayout = root.findViewById(R.id.passenger_layout);
        textBaggageDesc = root.findViewById(R.id.text_baggage_desc);
        btnDestAddInfo = root.findViewById(R.id.btn_dest_add_info);
        textDestInfo = root.findViewById(R.id.text_dest_info);
        originReceiverInfoLayout = root.findViewById(R.id.origin_receiver_info_layout);
        destReceiverInfoLayout = root.findViewById(R.id.dest_receiver_info_layout);
        btnOriginAddInfo = root.findViewById(R.id.btn_origin_add_info);
        textOriginInfo = root.findViewById(R.id.text_origin_info);
        btnPayMethod = root.findViewById(R.id.btn_paymethod);
        layoutDiscount = root.findViewById(R.id.layout_discount);
        layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
        textDiscountTitle = root.findViewById(R.id.text_discount_title);
        textDiscountBalance = root.findViewById(R.id.text_discount_balance);
        layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
        textDiscountPendingBalance = root.findViewById(R.id.text_discount_pending_balance);
        viewSigning = root.findViewById(R.id.view_signing);
        textSigning = root.findViewById(R.id.text_signing);
        btnSigning = root.findViewById(R.id.btn_signing);
        textCouponBalance = root.findViewById(R.id.text_coupon_balance);
        layoutPaymethod = root.findViewById(R.id.layout_paymethod);
        layoutPay = root.findViewById(R.id.layout_pay);
        layoutBaggage = root.findViewById(R.id.layout_baggage);
        textAirportNote = root.findViewById(R.id.text_airport_note);

        // The flight layout and its edit field are separate references, so the section's container
        // and the typed flight text can each be reached on their own.
        layoutFlight = root.findViewById(R.id.layout_flight);
        editFlight = root.findViewById(R.id.edit_flight);
        textChangPaymethod = root.findViewById(R.id.text_change_paymethod);
        layoutDrvMessage = root.findViewById(R.id.layout_drv_message);

        nestedScrollView = root.findViewById(R.id.nested_scroll_view);
        btnSettingContact = root.findViewById(R.id.btn_setting_contact);
        editDrvMessage = root.findViewById(R.id.edit_drv_message);

        layoutCarType = root.findViewById(R.id.layout_car_type);
        btnCarType = root.findViewById(R.id.btn_car_type);
        btnDestAddPoint = root.findViewById(R.id.btn_dest_add_point);
        layoutB330 = root.findViewById(R.id.layout_b330);
        // The checkbox and its surrounding layout are separate fields, so the layout can be
        // handled as a view while the checkbox's checked state is read directly.
        checkBoxB330 = root.findViewById(R.id.checkbox_b330);

        // These are the last lookups. A new widget needs a public field above, a findViewById line
        // here and a matching id in the layout; until all three exist, its field stays null.
        checkBoxLayout = root.findViewById(R.id.check_box_layout);
        otherFeeLayout = root.findViewById(R.id.other_fee_layout);
    }

    /*
     * Wires every control of the booking form to its behaviour. Text watchers restyle the date,
     * origin, destination, passenger and baggage fields as they fill or empty. Click listeners open
     * the date picker, address editors, flight search, contact, payment and signing screens. The
     * complete button runs an ordered chain of validation gates and stops at the first one that fails;
     * only when all pass does it ask for a booking estimate. The route is held in point, with the
     * origin at index 0, the destination at the last index and extra stops between them. Payment gates
     * read both this fragment's fields and the shared DispatchActivity.dispatchInfo, so setListener
     * must run only after views, point, bookingSetting, phone and bookingType are assigned.
     *
     * Form state is kept in public fields rather than captured locals. Every anonymous listener below
     * reads these fields at the moment it fires, so a handler always sees the latest route, payment
     * method and balances, not the values that existed when setListener registered it.
     */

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
        dateTypeAdapter.setOnSelectListener(position -> onDateTypeSelected(position));
        viewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the date container, not the text, opens the picker. This keeps the date
                // chosen only through the picker.
                BookingFragment.this.showDateTimePicker();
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
        originAdapter.setOnSelectListener(position -> onOriginAddressSelected(position));
        destinationAdapter.setOnSelectListener(position -> onDestinationAddressSelected(position));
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
                // The destination is always the last slot, whatever the number of stops. With [A,
                // B] it edits index 1; with [A, S, B] it edits index 2.
                BookingFragment.this.setAddress(BookingFragment.this.point.size() - 1, null);
            }
        });
        btnDestAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the list changes and the address editor opens.
                BookingFragment.this.hideKeyboard();
                // Insert an empty stop right before the destination and edit it
                BookingFragment.this.point.add(BookingFragment.this.point.size() - 1, null);
                // After the insert, the new null stop sits at size - 2. For example, [A, B]
                // becomes [A, null, B] with size 3, so index 1 is edited. The destination stays
                // last.
                BookingFragment.this.setAddress(BookingFragment.this.point.size() - 2, null);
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
                BookingFragment.this.setSelectDialog("Hours");
            }
        });
        btnPassengerMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus buttons go through the unlocked helper and the plus buttons through
                // the locked one. The string key tells the helper which counter and direction to
                // apply.
                BookingFragment.this.setPlusBtnUnLocked("PassengerMinus");
            }
        });
        btnPassengerPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus variant takes an extra argument, passed as null from both plus buttons.
                BookingFragment.this.setPlusBtnLocked("PassengerPlus", null);
            }
        });
        btnBaggageMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment.this.setPlusBtnUnLocked("BaggageMinus");
            }
        });
        btnBaggagePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment.this.setPlusBtnLocked("BaggagePlus", null);
            }
        });
        btnCheckState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFragment.this.hideKeyboard();
                // The keyboard is hidden before leaving for the booking state list so it does not
                // stay open over the next screen.
                BookingFragment.this.toBookingStateList();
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
                    BookingFragment.this.showAirportPickupMsg();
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
                    BookingFragment.this.showAirportPickupMsg();
                    return;
                }
                // The required fields are checked in a fixed order: date first, then phone, then
                // the address block. The user sees only the first missing item on each tap.
                if (BookingFragment.this.textDate.getText().length() == 0) {
                    BookingFragment.this.showInvalidDialog(BookingFragment.this.app.getString(R.string.booking_hint_date), 0.0);
                    return;
                }
                if (BookingFragment.this.phone.length() == 0) {
                    BookingFragment.this.showInvalidDialog(BookingFragment.this.app.getString(R.string.booking_hint_phone), 0.0);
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
                        BookingFragment.this.showInvalidDialog(BookingFragment.this.app.getString(R.string.booking_note_error_address_same), 0.0);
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
                        BookingFragment.this.showInvalidDialog(BookingFragment.this.app.getString(R.string.booking_B330_flight_hint), 0.0);
                        return;
                    }
                    // When payUi is 5 and the points balance is zero or less, the balance is shown
                    // by replacing "@balance" in the message. For example, a balance of 0 turns
                    // "@balance" into "0".
                    if (BookingFragment.this.bookingSetting.getPayMethod() != null
                            && BookingFragment.this.bookingSetting.getPayMethod().size() > 0
                            && BookingFragment.this.selectedPaymethod.getPayUi() == 5
                            && BookingFragment.this.mPointBalance.getBalance() <= 0) {
                        BookingFragment.this.showMPonitNullBalanceDialog(BookingFragment.this.app.getString(R.string.mpoint_call_car_no_balance)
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
                                if (BookingFragment.this.discountBalanceP2 != null
                                        && BookingFragment.this.app.getSelectedTicketId().length() > 0) {
                                    BookingFragment.this.showDiscountTicketAlert(BookingFragment.this.app.getString(R.string.discount_call_car_no_balance_hint)
                                            .replace("@balance",
                                            String.valueOf(BookingFragment.this.discountBalanceP2.getBalance())));
                                    return;
                                }
                            }
                            BookingFragment.this.showMPonitNullBalanceDialog(BookingFragment.this.app.getString(R.string.mpoint_call_car_no_balance)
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
                        BookingFragment.this.showMPonitNullBalanceDialog(BookingFragment.this.app.getString(R.string.mpoint_call_car_no_balance)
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
                        BookingFragment.this.showSetCredit();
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
                        BookingFragment.this.showErrorDialog(BookingFragment.this.app.getString(R.string.reimburse_call_car_credit_card_not_selected_msg));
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
                                        BookingFragment.this.isPreFare(), true, true, true,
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
                                        BookingFragment.this.isPreFare(), true, true, true,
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
                            && BookingFragment.this.isPreFare()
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
                                        BookingFragment.this.isPreFare(), true, true, true,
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
                                BookingFragment.this.getBookingEstimate(0);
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
                                BookingFragment.this.toBookingStateList();
                            }
                        }});
                        return;
                    }
                    // Every gate passed, so the estimate is requested with argument 0. The handler
                    // returns so the address error below is not reached.
                    BookingFragment.this.getBookingEstimate(0);
                    return;
                }
                // This is reached only when the address block condition fails. Missing text, an
                // unchosen end slot and a missing location all share this one message.
                BookingFragment.this.showInvalidDialog(BookingFragment.this.app.getString(R.string.booking_note_error_address), 0.0);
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
                // Index 0 and the origin's existing receiver info are passed, so the alert can
                // start from the saved values.
                BookingFragment.this.showReceiverInfoAlert(0, null,
                        BookingFragment.this.point.get(0).getReceiverInfo());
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
                BookingFragment.this.showReceiverInfoAlert(BookingFragment.this.point.size() - 1, null,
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
                        BookingFragment.this.isPreFare(), true, true, true,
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
                        BookingFragment.this.isPreFare(), true, true, true,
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
                        BookingFragment.this.isPreFare(), true, true, true,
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
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(BookingFragment.this.activity.getPackageManager()) != null) {
                        BookingFragment.this.startActivity(intent);
                    }
                }
            }
        });
    }

    /*
     * Fills the booking form from fragment arguments, app scheme data and the supplied BookingSetting,
     * then keeps the shared `point` list in step with the addresses the user picks. Index 0 of `point`
     * is the origin, the last index is the destination, and any entries between are midway stops. init
     * reads the arguments, picks a payment method, and runs setDetail, which builds `point`, before
     * setPaymethod, setAddress and the airport steps read `point.get(0)`. For AirportPickUp bookings,
     * two chained async tasks load the pickup-point list and reverse geocode it, which may replace the
     * origin. init also clears booking fields on the static DispatchActivity.dispatchInfo so values
     * from an earlier booking don't carry over.
     *
     * 常用預約主畫面.
     */


    private void init() {
        checkForeignPhoneEmailConfirm();
        bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        businessSetting = activity.getSharedPreferences("BusSetting", Context.MODE_PRIVATE);

        // Arguments must be present, because the bundle and the bookingSetting it carries are
        // dereferenced without checks.
        final Bundle bundle = getArguments();
        // The activity type and to-list flag are cleared before navigating so a later init (another
        // page's too) doesn't jump to the state list again; init still goes on to fill the form
        // afterwards.
        if (bundle.getBoolean("isToList") && ((BookingMainActivity) activity).isToList || (((BookingMainActivity) activity).getType() != null && ((BookingMainActivity) activity).getType().equals("bookingstatelist"))) {
            ((BookingMainActivity) activity).setType(null);
            ((BookingMainActivity) activity).isToList = false;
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
            selectedPaymethod = bookingSetting.getPayMethod().get(0);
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
                dateTypeAdapter.select(dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER);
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
                }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), app.getAirportPickupList().get(app.getString(R.string.appTypeNew).equals("168")?0:1).getLocation());
            }
        });
        getBookingAirportPickupList.executeOnExecutor(Executors.newSingleThreadExecutor(), getBookingAirportPickupList.new Request(app.getLocaleStr().contains("zh")));
    }

    /**
     * Sets up the form in this order: adapters, then the calendar, then `point`, then texts, then
     * visibility. Visibility for the origin field is set several times, and the last write wins.
     */
    private void setDetail() {
        sharedPreferences = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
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
            point.add(0, app.getString(R.string.appTypeNew).equals("168")&&bookingType.equals("AirportPickUp") && bookingSetting.getOnLocation() != null ? bookingSetting.getOnLocation().get(0) : currentAddr);
            point.add(1, bookingSetting.getOffLocation() != null ? bookingSetting.getOffLocation().get(0) : currentDestAddr);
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
        dateTypeAdapter.select(dateTypeAdapter.DATE_TYPE_TIME);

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
            SpannableStringBuilder selectTimeHint = new SpannableStringBuilder(app.getString(R.string.booking_delivery_select_time));
            selectTimeHint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), "173".equals(app.getString(R.string.appTypeNew))?R.color.text_btn:R.color.Light_Red)), 0, selectTimeHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textDate.setText(selectTimeHint);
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
        updateAddress(originAdapter.getCurrentList().get(position), 0);
        editOrigin.setVisibility(View.GONE);
    }

    public final void onDestinationAddressSelected(int position) {
        if (position == -1)
            return;
        // The destination always goes to the last index of `point`, whatever its size.
        updateAddress(destinationAdapter.getCurrentList().get(position), point.size() - 1);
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

    /*
     * Runs the booking form's pickers and counters and reacts to the booking estimate reply. A date
     * picker leads to a time picker, and together they write a red-highlighted date and time into
     * textDate. A list dialog picks an hours option into editHours. Plus and minus buttons keep the
     * passenger and baggage counts within limits, and checkboxes collect the chosen extra fees into
     * otherFees. All state sits in public fields: the view references, bookingType, bookingSetting,
     * hoursList and maxPassenger must be assigned before these methods run. getEstimate sends the
     * server reply on to booking, a warning, a reminder, an error dialog or the booking list.
     *
     * Every dialog and listener reads and writes the same public fields. A value set in one step, such
     * as the date, the hours or the counts, is the one later steps and callers see.
     */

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
                        // listener sets calendar to the chosen date and time, appends the time to
                        // the same builder and writes the result into textDate.
                        final TimePickerDialog dateDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                        timeHour = hourOfDay;
                                        timeMinute = minute;
                                        calendar.set(year, month, day, timeHour, timeMinute);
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
                        // plus 10 minutes when the chosen date equals calendar's date, and
                        // midnight otherwise.
                        dateDialog.setAccentColor(activity.getResources().getColor(R.color.Light_Red));
                        // 時間選單title
                        dateDialog.setTitle(app.getString(R.string.booking_dialog_time));
                        // 加入下限
                        if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                                && day == calendar.get(Calendar.DAY_OF_MONTH))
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
                hourLabels = new String[hoursList.size()];
                // Builds one label per hoursList entry. An empty hoursList gives an empty list.
                for(int i = 0;i<hoursList.size();i++) {
                     hourLabels[i] = hoursList.get(i).getDisplay();
                 }
                // The target is always editHours, so the list click handler updates the hours
                // fields.
                setSelectList(editHours,hourLabels);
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
        // Old rows and the fees ticked on them are cleared first so that repeated calls do not
        // stack duplicate checkboxes or keep fees that the new, unticked boxes do not show.
        checkBoxLayout.removeAllViews();
        otherFees.clear();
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
                        // This runs before the listener is attached below, so the fee of a box
                        // ticked here is added to otherFees here.
                        checkBox.setChecked(true);
                        otherFees.add(otherFeesHashMap.get(checkBox.getId()));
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

    /*
     * Drives a taxi booking form: stops are kept in point, where index 0 is the origin, the last index
     * is the destination and any index between is a midway stop. Receiver details for each stop are
     * gathered in dialogs, and the origin and destination entries are remembered so they can be
     * applied to later stops. The booking time is shared by calendar, year/month/day and hour/min,
     * which setAddBookingTime, showDateTimePicker and getBookingEstimate all read or reset.
     * getBookingEstimate then builds one estimate request from these fields and runs it on a
     * background executor. The view fields, calendar, inTime, bookingType and sharedPreferences are
     * dereferenced without checks, so they must be assigned before any of these methods run.
     *
     * Nearly all state sits in public fields so that the dialogs, listeners and callbacks below share
     * one copy of it.
     */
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
        textReceiverTitle = dialogView.findViewById(R.id.text_receiver_title);
        editReceiverAddress=dialogView.findViewById(R.id.edit_receiver_address);
        editReceiverFloor=dialogView.findViewById(R.id.edit_receiver_floor);
        editReceiverPhone=dialogView.findViewById(R.id.edit_receiver_phone);
        editReceiverName=dialogView.findViewById(R.id.edit_receiver_name);
        btnReceiverComplete=dialogView.findViewById(R.id.btn_receiver_complete);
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

        MtaxiButton btnDeliveryInstant = dialogView.findViewById(R.id.btn_delivery_instant);
        MtaxiButton btnCancel = dialogView.findViewById(R.id.btn_cancel);
        MtaxiButton btnConfirm = dialogView.findViewById(R.id.btn_confirm);

        DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
        MtaxiButton btnTime = dialogView.findViewById(R.id.btn_time);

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
        btnTime.setOnClickListener(v -> {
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
        btnDeliveryInstant.setOnClickListener(v -> {
            calendar = Calendar.getInstance();
            setDate();
            dialogDateTimePicker.dismiss();
            editFlight.setText("");
            selectedFlightNumberInfo=null;
            if (bookingType.equals("AirportPickUp")){
                dateTypeAdapter.select(dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER);
            }
        });

        btnCancel.setOnClickListener(v -> dialogDateTimePicker.dismiss());

        btnConfirm.setOnClickListener(v -> {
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

    /*
     * Runs the booking form's payment setup and its final checks before a booking goes out.
     * setPaymethod picks a default pay method through setDefaultPayMethod and setCredit, then sets the
     * views for that method's pay-UI code. Depending on the code it calls setSigning,
     * setDefaultReimburseCreditCard or one of the async lookups for signing lists, discounts and
     * balances. Most choices are stored on the shared static DispatchActivity.dispatchInfo, and this
     * fragment's public fields keep the balances and selection. fixRouteToCallTaxi checks those
     * balances against the estimated fare. insertCalendarEvent writes the booked trip to the device
     * calendar.
     *
     * State is held in public fields so other code can read and set it; the chosen signing, card,
     * coupon and negotiation live on DispatchActivity.dispatchInfo, which setDefaultPayMethod creates
     * if it is null.
     */

    /**
     * Compares the fare with the balance of the selected prepaid method. A shortfall shows a
     * dialog and returns without passing the estimate on. When point is null, the book JSON is
     * missing, or its "cash" is 0 or below, the estimate is passed on with an empty string and no
     * check.
     */
    public void fixRouteToCallTaxi(BookingEstimate bookingEstimate) {
        JSONObject bookObject = bookingEstimate.getBook();

        if (point != null && bookObject != null && bookObject.optInt("cash") > 0) {

            // The fare is turned back into an int by each check. For example, cash 250 with an M
            // Point balance of 200 fails at the code-5 check because 200 < 250.
            String amount = String.valueOf(bookObject.optInt("cash"));

            // M Point不足
            if (bookingSetting.getPayMethod() != null &&
                    bookingSetting.getPayMethod().size() > 0 &&
                    selectedPaymethod.getPayUi() == 5 &&
                    mPointBalance.getBalance() < Integer.parseInt(amount)) {

                // Pay-UI code 5 uses mPointBalance. The @balance and @fare placeholders in the
                // message template are replaced with the two numbers, so the example above shows
                // 200 and 250.
                showMPonitNullBalanceDialog(app.getString(R.string.booking_estimate_balance_not_enough)
                        .replace("@balance", String.valueOf(mPointBalance.getBalance()))
                        .replace("@fare", String.valueOf(amount)));

                return;
            }

            // 優惠券餘額不足
            if (bookingSetting.getPayMethod() != null &&
                    bookingSetting.getPayMethod().size() > 0 &&
                    selectedPaymethod.getPayUi() == 7 &&
                    (discountBalanceP2 != null &&
                            discountBalanceP2.getBalance() < Integer.parseInt(amount))) {

                // Whether or not a specific discount ticket is selected, the same
                // insufficient-balance message is shown and the method returns before the estimate
                // is passed on.
                if (selectedPaymethod.getPayUi() == 7 && discountBalanceP2 != null &&
                        app.getSelectedTicketId().length() > 0) {
                    showMPonitNullBalanceDialog(app.getString(R.string.booking_estimate_balance_not_enough)
                            .replace("@balance", String.valueOf(mPointBalance.getBalance()))
                            .replace("@fare", String.valueOf(amount)));
                    return;
                }

                showMPonitNullBalanceDialog(app.getString(R.string.booking_estimate_balance_not_enough)
                        .replace("@balance", String.valueOf(mPointBalance.getBalance()))
                        .replace("@fare", String.valueOf(amount)));
                return;
            }

            // 預付餘額不足
            if (bookingSetting.getPayMethod() != null &&
                    bookingSetting.getPayMethod().size() > 0 &&
                    selectedPaymethod.getPayUi() == 4 && DispatchActivity.dispatchInfo.getSigning() != null &&
                    DispatchActivity.dispatchInfo.getSigning().getMode().equals("2") &&
                    prePayBalanceP2.getBalance() < Integer.parseInt(amount)) {
                // Pay-UI code 4 is checked only for a signing in mode "2", whose balance
                // prePayBalanceP2 is loaded by getPrePayBalance in setSigning. It reads
                // DispatchActivity.dispatchInfo, so that must already exist.
                showMPonitNullBalanceDialog(app.getString(R.string.booking_estimate_balance_not_enough)
                        .replace("@balance", String.valueOf(mPointBalance.getBalance()))
                        .replace("@fare", String.valueOf(amount)));
                return;
            }

            // All checks passed: the estimate goes on with the book JSON serialized as a string.
            setGetBookingEstimate(bookingEstimate, bookObject.toString(), true);
        } else {
            setGetBookingEstimate(bookingEstimate, "", true);
        }
    }

    /**
     * Inserts only when the activity's calendar permission check passes. Any exception, including
     * one from building the values, is swallowed, so a failure leaves no event and reports nothing
     * to the caller. calendar and point must be set first.
     */
    public final void insertCalendarEvent(String serialNo) {
        try {
            if (activity.checkReadCalendarPermission()) {
                activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, getCalendarEventValue(serialNo));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the event around the booked time in calendar. For a 10:00 booking, start becomes
     * 09:45 and is used only in the title text, end becomes 11:00, and DTSTART is 10:00 itself.
     */
    public final ContentValues getCalendarEventValue(String serialNo) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        start.setTime(calendar.getTime());
        start.add(Calendar.MINUTE, -15);

        end.setTime(calendar.getTime());
        end.add(Calendar.MINUTE, 60);

        StringBuilder midWay = new StringBuilder();
        // Midway text is built only when there are more than two stops. The loop skips the first
        // and last index, so with four stops only indices 1 and 2 are added, each as label,
        // full-width colon and name.
        if (point != null && point.size() > 2) {

            for (int i = 0; i < point.size(); i++) {
                if (i != 0 && i != point.size() - 1) {
                    // The locale display name is used when it is non-empty; otherwise getDisplay
                    // is used. The same rule applies to origin and destination below.
                    midWay.append(app.getString(R.string.booking_title_midway)).append("：").
                            append(point.get(i).getLocaleDisplay().length() > 0 ?
                                    point.get(i).getLocaleDisplay() : point.get(i).getDisplay());
                }
            }
        }

        // Formats with the device's default locale and time zone, the same zone written to
        // EVENT_TIMEZONE below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        StringBuilder title = new StringBuilder();
        // The title has these lines: the reminder header, the call time, the origin, the midway
        // line (only when one was built, so no empty line appears), and the destination.
        title.append(app.getString(R.string.menu_history_tab_booking_remind)).append('\n').
                append(app.getString(R.string.menu_history_tab_booking_remind_call_car)).append("：").
                append(dateFormat.format(start.getTime())).append('\n').
                append(app.getString(R.string.booking_title_origin)).append("：").
                append(point.get(0).getLocaleDisplay().length() > 0 ?
                        point.get(0).getLocaleDisplay() : point.get(0).getDisplay()).append('\n').
                append(midWay).append((midWay.length() > 0) ? '\n' : "").
                append(app.getString(R.string.booking_title_destination)).append("：").
                append(point.get(point.size() - 1).getLocaleDisplay().length() > 0 ?
                        point.get(point.size() - 1).getLocaleDisplay() : point.get(point.size() - 1).getDisplay());

        ContentValues calEvent = new ContentValues();
        calEvent.put(CalendarContract.Events.DTSTART, calendar.getTimeInMillis());
        calEvent.put(CalendarContract.Events.DTEND, end.getTimeInMillis());
        calEvent.put(CalendarContract.Events.TITLE, title.toString());
        // Calendar id from getCalendar; 0 when no visible primary calendar was found.
        calEvent.put(CalendarContract.Events.CALENDAR_ID, getCalendar());
        calEvent.put(CalendarContract.Events._ID, serialNo + serialNo);
        calEvent.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        calEvent.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        return calEvent;
    }

    /**
     * Queries the calendar provider for calendars that are both visible and primary and takes the
     * _id of the first row. It returns 0 when the cursor is null or empty. The cursor is closed on
     * both paths, and the long id is narrowed to int for the event value.
     */
    public int getCalendar() {
        Uri calendars = CalendarContract.Calendars.CONTENT_URI;
        long id = 0;
        String selection = "visible = 1 AND isPrimary = 1";
        Cursor calendarCursor = activity.getContentResolver().query(calendars, null, selection, null, null);
        if (calendarCursor != null && calendarCursor.moveToFirst()) {
            id = calendarCursor.getLong(calendarCursor.getColumnIndex("_id"));
        }
        if (calendarCursor != null) {
            calendarCursor.close();
        }
        return (int) id;
    }

    /**
     * Resets the card flags and hides the discount, signing and coupon views, so only the branch
     * for the new pay-UI code shows its own views. selectedPaymethod is reassigned only at the
     * end, so helpers called inside the switch read the value left before this call.
     */
    private void setPaymethod() {
        isCheckPay = false;
        checkCardSoonExpired = false;
        PayMethod payMethod = setDefaultPayMethod();
        layoutDiscount.setVisibility(View.GONE);
        viewSigning.setVisibility(View.GONE);
        textCouponBalance.setVisibility(View.GONE);
        // The pay-UI code picks the branch. Codes not listed here only update the button and
        // selectedPaymethod.
        switch (payMethod.getPayUi()) {
            case 0:
            case 2:
                DispatchActivity.dispatchInfo.setSelectedPayTabPosition(PaySelectActivity.PAY_SELECT_PERSON);
                break;
            case 1:
                // Code 1 is a credit card. The pay database is opened around
                // UiHelper.getSelectedCreditCard, which picks among cards of type "creditcard",
                // and is closed before the card is stored on dispatchInfo.
                PayDB db = new PayDB(activity);
                db.open();
                ArrayList<String> types = new ArrayList<>();
                types.add("creditcard");
                PayCardBean card = UiHelper.getSelectedCreditCard(activity, types);
                db.close();
                DispatchActivity.dispatchInfo.setCreditCard(card);
                SharedPreferences api_provider_setting = activity.getSharedPreferences("ThirdPaySetting", Context.MODE_PRIVATE);
                // A ThirdPay card counts only when the card is enabled and its flag in
                // ThirdPaySetting, keyed by card number and false by default, is true. The saved
                // key joins fleet id, condition code and pay-UI code: fleet "A1", condition "C"
                // and code 1 give "A1_C_1".
                if (card != null && "ThirdPay".equals(card.getCardType())) {
                    boolean isEnabled = api_provider_setting.getBoolean(card.getCardNum(), false);
                    if (card.isEnabled() && isEnabled) {
                        // remember the card for this business, condition and pay method
                        businessSetting.edit().putString(
                                String.format(Locale.TAIWAN
                                        , "%s_%s_%d"
                                        , DispatchActivity.dispatchInfo.getSelectedBusiness().getBfleetId()
                                        , DispatchActivity.dispatchInfo.getSelectedCondition().getCode()
                                        , DispatchActivity.dispatchInfo.getSelectedPayMethod().getPayUi())
                                , card.getId()).apply();
                    } else {
                        // Otherwise the method falls back to code 1 with no card and rereads the
                        // pay method from dispatchInfo, so the button shows that method.
                        DispatchActivity.dispatchInfo.setPayMethodUi(1);
                        DispatchActivity.dispatchInfo.setCreditCard(null);
                        payMethod = DispatchActivity.dispatchInfo.getSelectedPayMethod();
                    }
                }
                break;
            case 3:
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
                break;
            case 4:
                // Code 4 is a company signing. Any coupon is cleared first, because signing and
                // coupon are not kept together here; setSigning then picks and shows the signing.
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
                DispatchActivity.dispatchInfo.setCoupon(null);
                setSigning();
                break;
            case 5:
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
                // Starts the M Point lookup. The balance text uses mPointBalance as it stands now,
                // which may still be the default object.
                getMPointBalance();
                textCouponBalance.setVisibility(View.VISIBLE);
                textCouponBalance.setText(app.getString(R.string.mpoint_balance_note).replace("@balance", String.valueOf(mPointBalance.getBalance())));
                break;
            case 7:
                // Code 7 is a discount. With a ticket id, it shows the ticket title in teal, hides
                // the pending layout and fetches that ticket. Otherwise it shows the general
                // discount title in light blue, shows the pending layout and fetches the overall
                // discount balance.
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_DISCOUNT;
                layoutDiscount.setVisibility(View.VISIBLE);
                if (app.getSelectedTicketId().length() > 0) {
                    textDiscountTitle.setText(app.getString(R.string.call_car_discount_ticket_title));
                    textDiscountTitle.setTextColor(getResources().getColor(R.color.teal));
                    layoutDiscountPending.setVisibility(View.INVISIBLE);
                    getDiscountTicketByID();
                } else {
                    textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
                    textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
                    layoutDiscountPending.setVisibility(View.VISIBLE);
                    getDiscountBalance();
                }
                break;
            case 8:
                // Code 8 is reimbursement. It reuses an existing reimburse signing, or fetches the
                // list with type "4", and then chooses the reimburse credit card.
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_REIMBURSE;
                if (DispatchActivity.dispatchInfo.getReimburseSigning() != null) {
                    setSigning();
                } else {
                    getSigningListV3("4");
                }
                setDefaultReimburseCreditCard();
                break;
        }
        // The button shows the reimburse card for code 8 and the ordinary credit card for every
        // other code.
        UiHelper.setPaymethodView(app, btnPayMethod, payMethod,
                payMethod.getPayUi() == 8 ? DispatchActivity.dispatchInfo.getReimburseCardBean() : DispatchActivity.dispatchInfo.getCreditCard()
                , true, null);
        selectedPaymethod = payMethod;
    }

    /**
     * Priority: first the pay method whose title matches a booking reminder of the same type, then
     * the one with the same pay-UI code as the current selection, then a new copy of the first
     * method. The first two return the list's own instance. The pay-method list must be non-empty,
     * because get(0) throws on an empty list.
     */
    private PayMethod setDefaultPayMethod() {

        if (DispatchActivity.dispatchInfo == null) {
            DispatchActivity.dispatchInfo = new DispatchInfo();
        }

        // booking remind
        if (bookingRemind != null &&
                bookingRemind.getType().equals(bookingType) &&
                !bookingRemind.getPay().isEmpty()) {

            for (int j = 0; j < bookingSetting.getPayMethod().size(); j++) {
                if (bookingSetting.getPayMethod().get(j).getTitle().equals(bookingRemind.getPay())) {
                    // setCredit runs before selectedPaymethod is reassigned, so it tests the code
                    // of the previous selection.
                    setCredit();
                    selectedPaymethod = bookingSetting.getPayMethod().get(j);
                    return bookingSetting.getPayMethod().get(j);
                }
            }
        }

        if (selectedPaymethod != null) {
            // Matches on pay-UI code only, so after the setting's list is replaced, the method
            // with the same code is kept even if its title changed.
            for (int j = 0; j < bookingSetting.getPayMethod().size(); j++) {

                if (bookingSetting.getPayMethod().get(j).getPayUi() == selectedPaymethod.getPayUi()) {
                    setCredit();
                    return bookingSetting.getPayMethod().get(j);
                }
            }

        }

        return new PayMethod(bookingSetting.getPayMethod().get(0));
    }

    /**
     * For code 1 with a ThirdPay card, replaces the card with the first card from the database
     * that matches tmpCreditCard's lock. The card id is saved under "id" in bankSetting, or an
     * empty id and a null card are saved when no card matches.
     */
    public final void setCredit() {
        if (selectedPaymethod.getPayUi() == 1 &&
                DispatchActivity.dispatchInfo.getCreditCard() != null &&
                DispatchActivity.dispatchInfo.getCreditCard().getCardType().equals("ThirdPay")) {
            PayDB db = new PayDB(activity);
            db.open();
            ArrayList<PayCardBean> payCardBeans = db.getCreditCardListByTypes(PayMethod.tmpCreditCard().getCreditLock(), 0);
            db.close();
            if (payCardBeans.size() == 0) {
                bankSetting.edit().putString("id", "").apply();
                DispatchActivity.dispatchInfo.setCreditCard(null);
            } else {
                bankSetting.edit().putString("id", payCardBeans.get(0).getId()).apply();
                DispatchActivity.dispatchInfo.setCreditCard(payCardBeans.get(0));
            }
        }
    }

    /**
     * Code 8 shows only the reimbursement company, or a "none" text plus a payment redirection.
     * Other codes either choose a signing from signingList or describe the signing already held on
     * dispatchInfo.
     */
    private void setSigning() {
        viewSigning.setVisibility(View.VISIBLE);
        textSigning.setVisibility(View.VISIBLE);
        btnSigning.setClickable(true);
        isNeedNego = false;

        if (selectedPaymethod.getPayUi() == 8) {
            PaySigningBean reimburseSigning = DispatchActivity.dispatchInfo.getReimburseSigning();
            viewSigning.setVisibility(View.GONE);
            textSigning.setVisibility(View.GONE);
            textCouponBalance.setVisibility(View.VISIBLE);
            // A reimburse signing counts only in mode "4" with a non-empty signing number.
            if (reimburseSigning != null && reimburseSigning.getMode().equals("4") &&
                    reimburseSigning.getSigningNo().length() > 0) {
                textCouponBalance.setText(reimburseSigning.getCompanyName());
            } else {
                getPaymentRedirection();
                textCouponBalance.setText(app.getString(R.string.reimburse_signing_bill_none));
            }
        } else {

            PaySigningBean signingBean = DispatchActivity.dispatchInfo.getSigning();

            // A QR-paper signing that needs negotiation and has no negotiation yet starts
            // checkNego before its text is built.
            if (signingBean != null && signingBean.isQRPaper() && signingBean.isNego() && DispatchActivity.dispatchInfo.getNego() == null) {
                checkNego();
            }

            // A signing is chosen from the list when a one-shot company id is saved or no signing
            // is set; otherwise the else branch describes the current signing.
            if (bankSetting.contains("call_car_signing_company_id") || (signingBean == null ||
                    (signingBean.getMode().equals("5") && signingBean.getMode().equals("4")))) {

                // Not loaded yet: the default text is shown, and for codes 4 and 8 the list is
                // fetched.
                if (signingList != null) {

                    if (signingList.size() > 0) {

                        String companyId;

                        // The one-shot id is removed as soon as it is read, so it steers only one
                        // selection; later selections use the stored "signing_company_id".
                        if (bankSetting.contains("call_car_signing_company_id")) {
                            companyId = bankSetting.getString("call_car_signing_company_id", "");
                            bankSetting.edit().remove("call_car_signing_company_id").apply();
                        } else {
                            companyId = bankSetting.getString("signing_company_id", "");
                        }

                        for (PaySigningBean bean : signingList) {

                            if ((bean.getQuota() != null &&
                                    (bean.getQuota() == null ||
                                            bean.getQuota().get(-1) == null))) {
                                continue;
                            }

                            // Skips signings outside their ride time, those that return rider
                            // info, and locked ones.
                            if (!bean.isRideTime() ||
                                    bean.isReturnRiderInfo() ||
                                    (bean.getMode().equals("5") && bean.getMode().equals("4")) ||
                                    bean.isLock()) {
                                continue;
                            }

                            // An exact company match wins and ends the loop. Until then, the first
                            // eligible signing is kept as a fallback, but only while dispatchInfo
                            // has no signing. The negotiation is cleared because it belonged to
                            // the previous signing.
                            if (companyId.equals(bean.getCompanyId())) {
                                DispatchActivity.dispatchInfo.setSigning(bean);
                                DispatchActivity.dispatchInfo.setNego(null);

                                break;
                            } else if (DispatchActivity.dispatchInfo.getSigning() == null && !bean.getMode().equals("5") &&
                                    !bean.getMode().equals("4")) {
                                DispatchActivity.dispatchInfo.setSigning(bean);
                                DispatchActivity.dispatchInfo.setNego(null);
                            }
                        }

                        if (DispatchActivity.dispatchInfo.getSigning() != null) {
                            // Calling itself again ends in the display branch: the one-shot key is
                            // gone and a signing is now set.
                            setSigning();
                        } else {
                            textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
                        }

                    } else {
                        textSigning.setText(app.getString(R.string.call_car_esigning_none));
                        btnSigning.setClickable(false);
                    }

                } else {
                    textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));

                    if (selectedPaymethod.getPayUi() == 4 ||
                            selectedPaymethod.getPayUi() == 8) {
                        getSigningListV3("");
                    }
                }

            } else {

                // Mode "2" is prepaid, so its balance is fetched for the fare check in
                // fixRouteToCallTaxi.
                if (signingBean.getMode().equals("2")) {
                    getPrePayBalance();
                }

                PpeNegoMsgBean ppeNegoMsgBean = DispatchActivity.dispatchInfo.getNego();

                // Within ride time, the text shows the entry name, the last three characters of
                // the signing number, and the negotiated address and price, or the meter text.
                // Entry "Co", number "A12345", address "X" and price 300 give "Co-345(X$300)". The
                // signing number needs at least three characters.
                if (signingBean.isRideTime()) {
                    StringBuilder s = new StringBuilder();
                    s.append(signingBean.isNewVersion() ? signingBean.getAppEntry() :
                            app.getString(R.string.slide_call_car_esigning_bill_text_default)).
                            append("-").
                            append(signingBean.getSigningNo().substring(signingBean.getSigningNo().length() - 3)).
                            append("(").
                            append(ppeNegoMsgBean != null ? String.format("%s$%s", ppeNegoMsgBean.getOf_addr(), ppeNegoMsgBean.getPrice()) :
                                    app.getString(R.string.call_car_esigning_bill_text_nego_meter)).
                            append(")");

                    textSigning.setText(s.toString());
                } else {
                    // Outside ride time, the text shows the entry name, the department and the
                    // ride-time message instead.
                    StringBuilder s = new StringBuilder();
                    s.append(signingBean.isNewVersion() ? signingBean.getAppEntry() :
                            app.getString(R.string.slide_call_car_esigning_bill_text_default)).
                            append("-").
                            append(signingBean.getDepartment()).
                            append(": ").
                            append(signingBean.getRideTimeMsg());

                    textSigning.setText(s.toString());
                }
            }
        }

        // A new-version signing with tasks but no chosen task defaults to the first task.
        if (DispatchActivity.dispatchInfo.getSigning() != null && DispatchActivity.dispatchInfo.getSigning().isNewVersion() && DispatchActivity.dispatchInfo.getSigning().getSigningTask() == null
                && DispatchActivity.dispatchInfo.getSigning().getTask() != null && DispatchActivity.dispatchInfo.getSigning().getTask().size() > 0) {
            DispatchActivity.dispatchInfo.getSigning().setSigningTask(DispatchActivity.dispatchInfo.getSigning().getTask(0));
        }
    }

    /**
     * 取得優惠券餘額
     */
    private void getDiscountBalance() {
        // Each call makes a new single-thread executor and sends the user's phone; the result
        // comes back through getDiscountBalanceHandler.
        GetDiscountBalance getDiscountBalance = new GetDiscountBalance(app, getDiscountBalanceHandler);
        getDiscountBalance.executeOnExecutor(Executors.newSingleThreadExecutor(), app.getPhone());
    }

    /**
     * 取得指定的優惠券
     */
    private void getDiscountTicketByID() {
        // Looks up only the ticket whose id is held in app; the result comes back through
        // getDiscountTicketByIDHandler.
        GetDiscountTicketByID getDiscountTicketByID = new GetDiscountTicketByID(app, getDiscountTicketByIDHandler);
        getDiscountTicketByID.executeOnExecutor(Executors.newSingleThreadExecutor(),
                getDiscountTicketByID.new Request(app.getSelectedTicketId()));
    }

    /**
     * The type is "" for the general list and "4" for reimbursement; the result goes to
     * getSigningListHandler, which sets up signingList for setSigning.
     */
    private void getSigningListV3(String type) {
        SigningListGetV3 signingListGetV3 = new SigningListGetV3(app, getSigningListHandler);
        signingListGetV3.executeOnExecutor(Executors.newSingleThreadExecutor(), signingListGetV3.new Request(type, ""));
    }

    /**
     * Loads BankSetting if it is null, then acts only for pay-UI code 8 with a business set.
     * Priority: the saved card id, then the first card with filter mode 8, then the first card;
     * the last two are saved as the new choice. The first two return early and skip the button
     * refresh at the end.
     */
    private void setDefaultReimburseCreditCard() {
        if (bankSetting == null) {
            bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        }

        if (DispatchActivity.dispatchInfo != null && DispatchActivity.dispatchInfo.getBusiness() != null && selectedPaymethod.getPayUi() == 8) {

            PayDB db = new PayDB(activity);
            db.open();
            ArrayList<String> types = new ArrayList<>();
            types.add("creditcard");
            ArrayList<PayCardBean> payCardBeans = db.getCreditCardListByTypes(types);
            db.close();
            if (payCardBeans.size() > 0) {

                for (PayCardBean bean : payCardBeans) {
                    if (bankSetting.contains("selected_reimburse_card_Id") &&
                            bankSetting.getString("selected_reimburse_card_Id", "").length() > 0
                            && bean.getId().equals(bankSetting.
                            getString("selected_reimburse_card_Id", ""))) {

                        DispatchActivity.dispatchInfo.setReimburseCardBean(bean);
                        return;
                    }
                }

                if (DispatchActivity.dispatchInfo.getReimburseCardBean() == null) {
                    for (PayCardBean bean : payCardBeans) {
                        if (bean.getFilterMode() == 8 &&
                                DispatchActivity.dispatchInfo.getReimburseCardBean() == null) {

                            DispatchActivity.dispatchInfo.setReimburseCardBean(bean);
                            bankSetting.edit().putString("selected_reimburse_card_Id", bean.getId()).apply();
                            return;
                        }
                    }
                }

                if (DispatchActivity.dispatchInfo.getReimburseCardBean() == null) {
                    DispatchActivity.dispatchInfo.setReimburseCardBean(payCardBeans.get(0));
                    bankSetting.edit().putString("selected_reimburse_card_Id", payCardBeans.get(0).getId()).apply();
                }
            } else {
                // With no credit cards, the reimburse card is cleared and an empty id is saved, so
                // an old id cannot match later.
                DispatchActivity.dispatchInfo.setReimburseCardBean(null);
                bankSetting.edit().putString("selected_reimburse_card_Id", "").apply();
            }

            // Refreshes the pay-method button with the card chosen by the last-resort or
            // empty-list path.
            UiHelper.setPaymethodView(app, btnPayMethod, selectedPaymethod, DispatchActivity.dispatchInfo.getReimburseCardBean(), true, null);
        }
    }

    /*
     * Holds the state of a taxi booking form and keeps its views in step with it. The state covers the
     * addresses in point, the chosen time in calendar, the selected pay method and tab, the airport
     * extra fees and the signing list. Refresh methods read this shared state to redraw the date
     * label, the airport fee section, the flight layouts and the pay button. Other methods start
     * background tasks, each on a new single-thread executor, and their callbacks set flags such as
     * isNeedNego and isTransIDExistOrder. Dialog helpers let the user go back to pay selection through
     * activity.toPaySelect or open ActivityPointAdd to top up. bookingType, point, calendar and the
     * views must be set before the refresh methods run.
     */

    /**
     * Returns a new list that keeps every bean whose mode is not "4" and leaves the input
     * unchanged. For example, modes "1", "4", "2" yield "1", "2". A null or empty input yields an
     * empty list, and a bean with a null mode throws.
     */
    private ArrayList<PaySigningBean> filterSigning(ArrayList<PaySigningBean> list) {
        ArrayList<PaySigningBean> blackList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (PaySigningBean bean : list) {
                //排除 mode 為 "4" 的項目
                if (!bean.getMode().equals("4")) {
                    blackList.add(bean);
                }
            }
        }
        return blackList;
    }

    /**
     * Shows a two-button dialog. The first button reopens pay selection from the current state,
     * with the airport flags taken from bookingType. The second opens the top-up screen, whose
     * mode and request code depend on the pay UI.
     */
    private void showMPonitNullBalanceDialog(String message) {
        JDialog.showDialog(activity, app.getString(R.string.note), message, -1,
                app.getString(R.string.mpoint_change_paymethod), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.toPaySelect(activity, point, bookingSetting.getPayMethod(), selectedPaymethod,
                                selectedPayTabPosition, false, isPreFare(), true, true, true,
                                bookingType.equals("AirportPickUp"),
                                bookingType.equals("AirportSeeOff"), false, false);
                    }
                }, app.getString(R.string.mpoint_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Bundle bundle = null;
                        Intent intent = null;
                        // Pay UI 5 sends mode "0" with request code 9. Pay UI 4 sends mode "2"
                        // with code 19, plus the signing list and the current signing. Pay UI 7
                        // sends mode "5" with code 12. Any other pay UI makes this button do
                        // nothing.
                        switch (selectedPaymethod.getPayUi()) {
                            case 5:
                                intent = new Intent(activity, ActivityPointAdd.class);
                                bundle = new Bundle();

                                bundle.putString("mode", "0");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 9);
                                break;

                            case 4:
                                intent = new Intent(activity, ActivityPointAdd.class);
                                bundle = new Bundle();

                                bundle.putString("mode", "2");
                                bundle.putSerializable("signingList", signingList);
                                bundle.putSerializable("signing", DispatchActivity.dispatchInfo.getSigning());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 19);
                                break;
                            case 7:
                                intent = new Intent(activity, ActivityPointAdd.class);
                                bundle = new Bundle();

                                bundle.putString("mode", "5");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 12);
                                break;
                        }

                    }
                });
    }

    private void showDiscountTicketAlert(String message) {

        // Has a single button, and it opens pay selection only when dispatchInfo has a business
        // set.
        JDialog.showDialog(activity, app.getString(R.string.note), message, -1,
                app.getString(R.string.mpoint_change_paymethod), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (DispatchActivity.dispatchInfo.getBusiness() != null) {
                            activity.toPaySelect(activity, point, bookingSetting.getPayMethod(), selectedPaymethod,
                                    selectedPayTabPosition, false, isPreFare(), true, true, true,
                                    bookingType.equals("AirportPickUp"),
                                    bookingType.equals("AirportSeeOff"), false, false);
                        }

                    }
                });
    }

    private void showReimburseErrorDialog() {
        // The first button opens the reimburse URL in a web view only if the URL is non-null and
        // non-empty. Both buttons always dismiss the dialog.
        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.reimburse_signing_bill_none_info), -1,
                app.getString(R.string.reimburse_signing_bill_none_info_detail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (app.getMemberProfile().getReimburseUrl() != null && app.getMemberProfile().getReimburseUrl().length() > 0) {

                            MWebView.open(activity, app.getString(R.string.reimburse_signing_bill_apply), app.getMemberProfile().getReimburseUrl());
                        }
                        dialog.dismiss();
                    }
                }, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showErrorDialog(String message) {
        // A plain one-button notice that only dismisses itself.
        JDialog.showDialog(activity, app.getString(R.string.note), message, -1, app.getString(R.string.understand),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void getPrePayBalance() {
        // Shows the loading dialog, then asks for the prepaid balance of the current signing's
        // company. The result goes to getPrePayBalanceP2Handler. This assumes dispatchInfo has a
        // signing.
        JDialog.showLoading(activity);
        GetPrePayBalanceP2 prePayBalance = new GetPrePayBalanceP2(app, getPrePayBalanceP2Handler);
        prePayBalance.executeOnExecutor(Executors.newSingleThreadExecutor(),
                prePayBalance.new Request(DispatchActivity.dispatchInfo.getSigning().getCompanyId()));
    }

    private void getPaymentRedirection() {
        // Shows the loading dialog and requests a payment redirection for the selected pay UI. The
        // result goes to getPaymentRedirectionHandler.
        JDialog.showLoading(activity);
        GetPaymentRedirection redirection = new GetPaymentRedirection(app, getPaymentRedirectionHandler);
        redirection.executeOnExecutor(Executors.newSingleThreadExecutor(),
                redirection.new Request(selectedPaymethod.getPayUi()));
    }

    public final void checkForeignPhoneEmailConfirm() {
        // Applies only to phones that do not start with "0" and whose email is not yet confirmed.
        // For example, a number starting "+" with an unconfirmed email shows the dialog, while a
        // number starting "0" skips it. In that case loading is cancelled and a dialog is shown
        // whose OK button calls finish and opens MenuMember. Otherwise nothing happens.
        if (!app.getPhone().startsWith("0") && !app.getMemberProfile().isMailConfirm()) {
            //驗證email

            JDialog.cancelLoading();

            JDialog.showDialog(activity, null, app.getString(R.string.call_car_email_check_msg), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    Intent intent = new Intent(activity, MenuMember.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void getMPointBalance() {
        // Unlike the other requests, this one shows no loading dialog. Its result goes to
        // getMPointBalanceHandler.
        new GetMPointBalance(app, getMPointBalanceHandler).executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    public final void setAirportPickupB320Setting() {

        // The airport fee mode applies only to an airport pickup whose first address has a
        // dispatch fleet id of "B320".
        if (bookingType.equals("AirportPickUp")
                && point.get(0) != null && point.get(0).getDph() != null
                && point.get(0).getDph().getFleetId() != null
                && point.get(0).getDph().getFleetId().equals("B320")) {

            // Any display text without the first-terminal marker, including text for any other
            // terminal, maps to airportNumber 2.
            if (point.get(0) != null && point.get(0).getDisplay().contains("第一航廈")) {
                airportNumber = 1;
            } else {
                airportNumber = 2;
            }
            otherFeeLayout.setVisibility(View.VISIBLE);

            setOtherFees();
            btnComplete.setText(app.getString(R.string.booking_airport_reverse));
            textAirportNote.setVisibility(View.VISIBLE);
        } else {
            otherFeeLayout.setVisibility(View.GONE);
            // The fee map and the ticked fees are cleared so that fees chosen earlier are not kept
            // once the fee section is hidden.
            otherFeesHashMap = new HashMap<>();
            otherFees.clear();
            btnComplete.setText(app.getString(R.string.next));
            textAirportNote.setVisibility(View.GONE);
        }
        // Always runs last, so the date label reflects the mode that was just chosen.
        setDate();
    }

    public final void setAirportPickupFlight() {

        // && binds tighter than ||, so the inner test reads as airport pickup with a first point
        // that is null or not B320. The layouts are hidden for app type "168" and whenever that
        // test fails. For example, "AirportSeeOff" always hides them.
        if (app.getString(R.string.appTypeNew).equals("168") ||
                !(bookingType.equals("AirportPickUp") && point.get(0) == null ||
                        bookingType.equals("AirportPickUp") && point.get(0) != null && !point.get(0).isB320())) {
            layoutDateType.setVisibility(View.GONE);
            layoutFlight.setVisibility(View.GONE);
            return;
        }

        layoutDateType.setVisibility(View.VISIBLE);
        // The flight layout is shown only while the date type adapter has flight-number mode
        // selected.
        layoutFlight.setVisibility(dateTypeAdapter.getSelected() == dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER ? View.VISIBLE : View.GONE);
    }


    public final void setGetBookingEstimate(BookingEstimate bookingEstimate, String useCoupons, boolean isSkipSetPayMethod) {
        // This branch needs a non-airport, non-partner booking, a true skip flag, and a pay UI of
        // 0 or -1. The method never reads bookingEstimate or useCoupons.
        if (!bookingType.equals("AirportPickUp")
                && !(bookingSetting.isPartner())
                && isSkipSetPayMethod
                && (selectedPaymethod.getPayUi() == 0 || selectedPaymethod.getPayUi() == -1)) {

            selectedPaymethod = new PayMethod(1);
            if (selectedPaymethod.getPayUi() == 1 && DispatchActivity.dispatchInfo.getCreditCard() == null) {
                //選到無信用卡
                JDialog.showMessage(activity, app.getString(R.string.note), app.getString(R.string.booking_estimate_none_credit_card_selected));
                // The button is redrawn with the reimburse card when the pay UI is 8, and with the
                // credit card otherwise.
                UiHelper.setPaymethodView(app, btnPayMethod, selectedPaymethod,
                        selectedPaymethod.getPayUi() == 8 ? DispatchActivity.dispatchInfo.getReimburseCardBean() : DispatchActivity.dispatchInfo.getCreditCard(), true, null);
            }
        } else if (!isSkipSetPayMethod && selectedPaymethod.getPayUi() == -1) {
            selectedPaymethod = new PayMethod(0);
            UiHelper.setPaymethodView(app, btnPayMethod, selectedPaymethod,
                    selectedPaymethod.getPayUi() == 8 ? DispatchActivity.dispatchInfo.getReimburseCardBean() : DispatchActivity.dispatchInfo.getCreditCard(), true, null);
        }
    }

    public JSONArray otherFeeToJson() {

        //取得id
        ArrayList<Integer> ids = new ArrayList<>();
        // Collects ids in the order of otherFees and keeps duplicates. An empty list gives an
        // empty JSON array.
        for (int i = 0; i < otherFees.size(); i++) {
            ids.add(otherFees.get(i).getId());
        }

        JSONArray jsonArr = new JSONArray();
        for (int id : ids) {
            jsonArr.put(id);
        }

        return jsonArr;
    }

    public final void updateWrongAddressFromDB(Address address) {
        try {
            HistoryLocationDb db = new HistoryLocationDb(activity);
            db.open();
            // Looks up the history entry with the same display text.
            Address db_address = db.getByFull(address.getDisplay()).getFirst();
            //如果有...市或縣
            if (!db_address.getDisplay().contains(db_address.getCountry()) && db_address.getDisplay().contains(address.getCountry())) {
                db.updateByAddress(address);
            }
            db.close();

            FavoriteDb favoriteDb = new FavoriteDb(activity);
            favoriteDb.open();
            // Repeats the same check for the favorite with that display text, keeping its id and
            // name while replacing its address.
            FavoriteBean favoriteBean = favoriteDb.getByFull(address.getDisplay());
            //如果有...市或縣
            if (!favoriteBean.getAddress().getDisplay().contains(favoriteBean.getAddress().getCountry()) && favoriteBean.getAddress().getDisplay().contains(address.getCountry())) {
                favoriteDb.updateById(favoriteBean.getId(), favoriteBean.getName(), address);
            }
        } catch (Exception e) {

        }
    }

    private void checkNego() {
        JDialog.showLoading(activity);
        SigningNegoCheck check = new SigningNegoCheck(app,
                new OnTaskCompleted<Integer>() {
                    @Override
                    public void onTaskCompleted(Integer result) {
                        JDialog.cancelLoading();
                        //成功
                        if (result != null && result > -1) {
                            isNeedNego = true;
                        }
                    }
                });
        check.executeOnExecutor(Executors.newSingleThreadExecutor(),
                check.new Request(DispatchActivity.dispatchInfo.getSigning().getSigningNo()));
    }

    private PayCardBean getCreditCard() {
        PayDB payDB = new PayDB(app);
        payDB.open();
        ArrayList<String> companys = new ArrayList<>();
        companys.add("creditcard");
        // Picks the selected card among those of the "creditcard" company, with the PayDB opened
        // around the lookup and closed afterwards.
        PayCardBean payCardBean = UiHelper.getSelectedCreditCard(app, companys);
        payDB.close();
        return payCardBean;
    }

    public void getBookingState() {
        // Returns early when the fragment is detached, so no task is started without a host.
        if (!isAdded() || activity == null) {
            return;
        }

        GetBookingOrder order = new GetBookingOrder(app, new OnTaskCompleted<ArrayList<ArrayList<BookingState>>>() {
            @Override
            public void onTaskCompleted(ArrayList<ArrayList<BookingState>> result) {
                if (result != null && result.size() > 0) {
                    // Scans only the first inner list of the result and stops at the first code
                    // that equals transactionID. A null or empty result leaves the flag unchanged.
                    for (BookingState state : result.get(0)) {
                        if (state.getPartnerTransactionCode().equals(transactionID)) {
                            isTransIDExistOrder = true;
                            break;
                        }
                    }
                }
            }
        });
        order.executeOnExecutor(Executors.newSingleThreadExecutor(),
                order.new Request(app.getString(R.string.appTypeNew), app.getPhone()));
    }

    public final void setDate() {
        if (!isAdded() || activity == null || calendar == null) {
            return;
        }

        // Time in milliseconds from now until the chosen time. Anything under 360000 ms (six
        // minutes), including past times, counts as immediate. For example, with a chosen time of
        // 10:00, the span is 180000 at 9:57 (immediate) and 600000 at 9:50 (scheduled).
        long span = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (span < 1000 * 60 * 6) {
            inTime = "即時";
            String type = app.getString(R.string.appTypeNew);
            if (bookingType.equals("AirportPickUp")) {
                // An immediate airport pickup is moved to now plus five minutes, and that time is
                // shown.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5);

                SpannableStringBuilder ss = new SpannableStringBuilder(app.getString(R.string.booking_title));
                ss.append(" ");
                int start = ss.length();
                // Calendar months start at zero, hence the +1. %02d pads, so month index 2 prints
                // as 03.
                ss.append(String.format("%d/%02d/%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                ss.append(" ");
                //接機非B320且選擇班機時，不顯示時間
                String myTime = "";
                // The time is left out only for an airport pickup whose first point is non-null
                // and not B320 while flight-number mode is selected.
                if (!bookingType.equals("AirportPickUp") || point == null || point.get(0) == null || point.get(0).isB320()
                        || dateTypeAdapter.getSelected() != dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER
                ) {

                    myTime = String.format("%02d:%02d",
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE));
                    ss.append(myTime);
                }
                // Uses text_btn for app type "173" and Light_Red otherwise. The span starts after
                // the title, so only the date and time are coloured.
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(),
                        type.equals("173") ? R.color.text_btn : R.color.Light_Red)), start, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textDate.setText(ss);
            } else {
                // Immediate bookings other than airport pickups show only the time prompt,
                // coloured in full.
                SpannableStringBuilder ss = new SpannableStringBuilder(app.getString(R.string.booking_delivery_select_time));

                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(),
                        type.equals("173") ? R.color.text_btn : R.color.Light_Red)), 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textDate.setText(ss);
            }
            return;
        }
        //預約單
        String type = app.getString(R.string.appTypeNew);

        // Scheduled booking: the label is built the same way from the unchanged calendar.
        SpannableStringBuilder ss = new SpannableStringBuilder(app.getString(R.string.booking_title));
        ss.append(" ");
        int start = ss.length();
        ss.append(String.format("%d/%02d/%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
        ss.append(" ");

        String myTime = "";
        //接機非B320且選擇班機時，不顯示時間
        if (!bookingType.equals("AirportPickUp") || point == null || point.get(0) == null || point.get(0).isB320()
                || dateTypeAdapter.getSelected() != dateTypeAdapter.DATE_TYPE_FLIGHT_NUMBER) {

            myTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            ss.append(myTime);
        }


        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(),
                type.equals("173") ? R.color.text_btn : R.color.Light_Red)), start, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An empty inTime marks the booking as scheduled.
        inTime = "";
        textDate.setText(ss);
    }

    /**
     * Always false. Its value is what every toPaySelect call here passes as the pre-fare flag.
     */
    public final boolean isPreFare() {
        return false;
    }

}
