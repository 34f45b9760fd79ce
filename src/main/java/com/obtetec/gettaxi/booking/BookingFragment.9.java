/*
 * Runs the booking form's payment setup and its final checks before a booking goes out.
 * setPaymethod picks a default pay method through setDefaultPayMethod and setCredit, then sets the
 * views for that method's pay-UI code. Depending on the code it calls setSigning,
 * setDefaultReimburseCreditCard or one of the async lookups for signing lists, discounts and
 * balances. Most choices are stored on the shared static DispatchActivity.dispatchInfo, and this
 * fragment's public fields keep the balances and selection. fixRouteToCallTaxi checks those
 * balances against the estimated fare. insertCalendarEvent writes the booked trip to the device
 * calendar.
 */
package com.obtetec.gettaxi.booking;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * State is held in public fields so other code can read and set it; the chosen signing, card,
 * coupon and negotiation live on DispatchActivity.dispatchInfo, which setDefaultPayMethod creates
 * if it is null.
 */
public class BookingFragment extends BaseFragment {

    /**
     * Route stops in order: index 0 is the origin, the last index is the destination, and any
     * entries in between are midway stops. getCalendarEventValue reads index 0 and the last index,
     * so it needs at least one entry.
     */
    public ArrayList<Address> point = new ArrayList<>(2);
    public BookingSetting bookingSetting;
    public MtaxiButton btnPayMethod;
    /**
     * Set by setPaymethod to a PaySelectActivity tab constant for pay-UI codes 3, 4, 5, 7 and 8;
     * codes 0 and 2 set the tab on dispatchInfo instead.
     */
    public int selectedPayTabPosition;
    public boolean isCheckPay;
    public SharedPreferences bankSetting;
    public boolean checkCardSoonExpired;
    /**
     * Pay method last applied by setPaymethod. Its getPayUi code drives the balance checks in
     * fixRouteToCallTaxi and the branches in setCredit, setSigning and
     * setDefaultReimburseCreditCard, so it must be non-null before they run.
     */
    public PayMethod selectedPaymethod;
    public LinearLayout btnSigning, viewSigning;
    public TextView textSigning;
    public Calendar calendar;
    public LinearLayout layoutDiscount, layoutDiscountPending;
    public TextView textCouponBalance, textDiscountTitle;
    public PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();
    /**
     * Null means the list has not been loaded yet and setSigning starts a fetch; an empty list
     * means it loaded with no entries, and the signing button is disabled.
     */
    public ArrayList<PaySigningBean> signingList;
    public boolean isNeedNego;
    public PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();
    public MPointBalance mPointBalance = new MPointBalance();
    public SharedPreferences businessSetting;
    public SharedPreferences sharedPreferences;
    /**
     * When its type equals bookingType and its pay title is non-empty, setDefaultPayMethod
     * preselects the pay method whose title matches.
     */
    public BookingRemind bookingRemind;
    public String bookingType;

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

}
