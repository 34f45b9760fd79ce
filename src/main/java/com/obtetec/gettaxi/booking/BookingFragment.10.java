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
package com.obtetec.gettaxi.booking;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.DateTypeAdapter;
import com.obtetec.gettaxi.asynctask.GetBookingOrder;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.SigningNegoCheck;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.database.HistoryLocationDb;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class BookingFragment extends BaseFragment {

    public MtaxiButton btnComplete;

    /**
     * Passed as a serializable extra to ActivityPointAdd only when the selected pay UI is 4.
     */
    public ArrayList<PaySigningBean> signingList;

    public BookingSetting bookingSetting;

    /**
     * Passed to toPaySelect together with selectedPaymethod, so the pay selection screen opens on
     * the user's current choice.
     */
    public int selectedPayTabPosition;
    public PayMethod selectedPaymethod;

    /**
     * Set to true only by the checkNego callback; no method here ever resets it to false.
     */
    public boolean isNeedNego;

    /**
     * Element 0 is read by the airport methods. The capacity of 2 creates no elements, so
     * point.get(0) needs an element to have been added. The null checks only cover a null that was
     * stored in the list.
     */
    public ArrayList<Address> point = new ArrayList<>(2);

    /**
     * The chosen booking time. setDate does nothing while it is null, and it may overwrite it with
     * now plus five minutes.
     */
    public Calendar calendar;

    /**
     * Set by setDate to "即時" for an immediate booking, or to an empty string for a scheduled one.
     */
    public String inTime;
    /**
     * Compared by getBookingState against each partner transaction code. isTransIDExistOrder only
     * ever flips from false to true.
     */
    public String transactionID;
    public boolean isTransIDExistOrder;

    public ArrayList<BookingOtherFee> otherFees = new ArrayList<>();
    /**
     * Replaced with an empty map whenever the airport fee section is hidden.
     */
    public HashMap<Integer, BookingOtherFee> otherFeesHashMap = new HashMap<>();
    /**
     * Set to 1 or 2 by setAirportPickupB320Setting before it calls setOtherFees.
     */
    public int airportNumber;

    public LinearLayout otherFeeLayout;

    public MtaxiButton btnPayMethod;

    public TextView textDate;

    /**
     * Compared with "AirportPickUp" and "AirportSeeOff" by calling equals on it, so it must be
     * non-null before any method that reads it.
     */
    public String bookingType;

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
            // The fee map is cleared so that fees chosen earlier are not kept once the fee section
            // is hidden.
            otherFeesHashMap = new HashMap<>();
            btnComplete.setText(app.getString(R.string.next));
            textAirportNote.setVisibility(View.GONE);
        }
        // Always runs last, so the date label reflects the mode that was just chosen.
        setDate();
    }

    //飛航資訊
    public LinearLayout layoutFlight;

    public LinearLayout layoutDateType;

    public final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();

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

    public TextView textAirportNote;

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
