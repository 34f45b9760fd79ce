/*
 * Helpers the screens share: the guest and log-out flows, dialing with confirmation, the
 * phone's location and providers, drawing a route's points and a pay method's label, the
 * selected card and the in-app pay methods, jumps to member pages, and small date, file and
 * text helpers.
 */
package com.obtetec.gettaxi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.menu.MenuEnterCoupon;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.DrawableUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.PermissionTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiHelper {

    // ---------------------------------------------------------------- guest and log-out

    /**
     * A guest asked for a member's page: offers to sign up (which logs the guest out to the
     * register screen). With isFinish, "later" also closes the screen that asked.
     */
    public static void loginLaterAct(Activity activity, boolean isFinish) {
        TaxiApp app = (TaxiApp) activity.getApplicationContext();
        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.login_later_msg), -1,
                app.getString(R.string.login_later_register), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    activity.getSharedPreferences("loginJson", Context.MODE_PRIVATE).edit().remove("loginJson").apply();
                    logout(activity, true);
                },
                app.getString(R.string.login_later_cancel), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    if (isFinish) activity.finish();
                });
    }

    /**
     * A guest asked for a booking: booking needs a member, so the only way on is to sign up.
     */
    public static void loginLaterActBook(Activity activity) {
        TaxiApp app = (TaxiApp) activity.getApplicationContext();
        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.login_register_booking_hint), -1,
                app.getString(R.string.login_register_booking_to_register), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    activity.getSharedPreferences("loginJson", Context.MODE_PRIVATE).edit().remove("loginJson").apply();
                    logout(activity, true);
                },
                app.getString(R.string.login_later_cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
    }

    /**
     * Forgets the signed-in member on this phone: stops following the rides, clears the stored
     * login with the settings that name the member (version_info, and GetAuxJson's copy, whose
     * phone the next number's profile would take and fetch this member's profile and e-mail by),
     * the member's name (which the profile, and DoLogin with it, would take as the next number's)
     * and the works, and with toRegister starts over on the register screen. The next number's
     * login is this phone's first again, so DoLogin names the number (refer_json).
     */
    public static void logout(Activity activity, boolean toRegister) {
        TaxiApp app = (TaxiApp) activity.getApplicationContext();
        MtaxiActivity.stopPollingAllWorkState();
        activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                .remove("phone").remove("password").remove("login_json").remove("login_version")
                .remove("version_info").remove("aux_json")
                .remove("member_profile").remove("member_name").remove("short_phone").remove("custId").remove("first_register")
                .apply();
        WorkDb workDb = new WorkDb(app);
        workDb.open();
        workDb.deleteAll();
        workDb.close();
        app.logout();
        if (toRegister) {
            Intent intent = new Intent(activity, ActivityRegister.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    // ---------------------------------------------------------------- phone

    /**
     * Asks before calling dialStr (isNeedReConfirm "1" asks the user to check the number) and
     * calls on the user's word; without the phone permission the dialer opens with the number.
     */
    public static void doDialAction(Activity activity, String dialStr, String isNeedReConfirm) {
        TaxiApp app = (TaxiApp) activity.getApplicationContext();
        hideKeyboard(activity);
        PhoneState phoneState = new PhoneState();
        if (!phoneState.capableToDial(app, true)) {
            JDialog.showMessage(activity, app.getString(R.string.note), phoneState.mMessage);
            return;
        }
        phoneState.dialConfirmation(activity, dialStr, isNeedReConfirm);
        JDialog.showDialog(activity, app.getString(R.string.note), phoneState.mMessage, -1,
                app.getString(R.string.contact_phone_user), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    Uri uri = Uri.parse("tel:" + dialStr);
                    boolean canCall = PermissionTool.checkPermission(activity, Manifest.permission.CALL_PHONE);
                    activity.startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri));
                },
                app.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
    }

    /**
     * Digits only, ten at most (a Taiwanese mobile number).
     */
    public static InputFilter[] getPhoneFilters() {
        return new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    StringBuilder sb = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        if (Character.isDigit(source.charAt(i))) sb.append(source.charAt(i));
                    }
                    return sb.length() == end - start ? null : sb.toString();
                },
                new InputFilter.LengthFilter(10)
        };
    }

    /**
     * The phone's contacts with a number, as [{friend_name, friend_memid}]; empty without the
     * contacts permission.
     */
    public static JSONArray fetchContactInformation(Context context) {
        JSONArray contacts = new JSONArray();
        if (!PermissionTool.checkPermission(context, Manifest.permission.READ_CONTACTS)) return contacts;
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                String number = c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9+]", "");
                if (number.startsWith("+886")) number = "0" + number.substring(4);
                if (number.isEmpty()) continue;
                contacts.put(new JSONObject().put("friend_name", c.getString(0)).put("friend_memid", number));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return contacts;
    }

    // ---------------------------------------------------------------- location

    public static Location getLocation(Context context) {
        return LocationUtil.getCurrentLocation(context);
    }

    public static boolean isGPSProvider(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isAnyProvider(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableId) {
        return DrawableUtil.bitmapDescriptorFromVector(context, drawableId);
    }

    // ---------------------------------------------------------------- route points

    public static void setLayoutPoint(LinearLayout layout, ArrayList<Address> points, boolean isClickable, View.OnClickListener listener) {
        setLayoutPoint(layout, points, isClickable, listener, true, false, false);
    }

    public static void setLayoutPoint(LinearLayout layout, ArrayList<Address> points, boolean isClickable, View.OnClickListener listener, boolean isShowAddress) {
        setLayoutPoint(layout, points, isClickable, listener, isShowAddress, false, false);
    }

    public static void setLayoutPoint(LinearLayout layout, ArrayList<Address> points, boolean isClickable, View.OnClickListener listener, boolean isShowAddress, boolean isSingleLine) {
        setLayoutPoint(layout, points, isClickable, listener, isShowAddress, isSingleLine, false);
    }

    /**
     * One row per visible point of a route: its mark (origin on the first row shown, destination
     * on the last, stop between) and its name, with the full address under it when isShowAddress.
     * isSingleLine cuts long names to one line; isShowStopNumber numbers the stops among the rows
     * shown. Clickable rows carry their index into points as tag for listener.
     */
    public static void setLayoutPoint(LinearLayout layout, ArrayList<Address> points, boolean isClickable, View.OnClickListener listener,
                                      boolean isShowAddress, boolean isSingleLine, boolean isShowStopNumber) {
        if (points == null) return;
        Context context = layout.getContext();
        ArrayList<Integer> shown = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) != null && points.get(i).isVisible()) shown.add(i);
        }
        for (int n = 0; n < shown.size(); n++) {
            int i = shown.get(n);
            Address address = points.get(i);
            boolean isOrigin = n == 0;
            boolean isDestination = n == shown.size() - 1 && n > 0;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, 4, 0, 4);

            TextView name = new TextView(context);
            String mark = isOrigin ? context.getString(R.string.point_origin_mark)
                    : isDestination ? context.getString(R.string.point_destination_mark)
                    : isShowStopNumber ? context.getString(R.string.point_stop_mark) + n : context.getString(R.string.point_stop_mark);
            name.setText(mark + " " + address.getDisplay());
            name.setTextColor(ContextCompat.getColor(context, isOrigin ? R.color.point_origin : isDestination ? R.color.point_destination : R.color.point_stop));
            if (isSingleLine) {
                name.setSingleLine(true);
                name.setEllipsize(TextUtils.TruncateAt.END);
            }
            row.addView(name);

            if (isShowAddress && address.getAddress() != null && address.getAddress().length() > 0
                    && !address.getAddress().equals(address.getDisplay())) {
                TextView detail = new TextView(context);
                detail.setText(address.getAddress());
                detail.setTextColor(ContextCompat.getColor(context, R.color.text_comment));
                detail.setTextSize(12);
                row.addView(detail);
            }
            if (isClickable) {
                row.setTag(i);
                row.setOnClickListener(listener);
            }
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // ---------------------------------------------------------------- pay methods

    /**
     * Shows a pay method on a text button: its logo in front and its name; with isShowCard the
     * card's last digits follow the name of a card or reimburse method (an e-wallet shows its
     * own name), and a welfare subsidy used for the ride follows in brackets.
     */
    public static void setPaymethodView(TaxiApp app, TextView view, PayMethod payMethod, PayCardBean card, boolean isShowCard, Welfare welfare) {
        int icon;
        String title = payMethod.getTitle();
        switch (payMethod.getPayUi()) {
            case PayMethod.PAY_UI_NONE:
            case PayMethod.PAY_UI_CANCEL:
                icon = R.drawable.ic_cash_payment;
                break;
            case PayMethod.PAY_UI_CREDITCARD:
                icon = card == null ? R.drawable.ic_visa_payment : cardIcon(card);
                if (isShowCard) title = setPayMethodCardLast4(title, card, app);
                if (card != null && "ThirdPay".equals(card.getCardType())) title = card.getMemoInfo();
                break;
            case PayMethod.PAY_UI_EASYCARD:
                icon = R.drawable.ic_paper_sign_payment_copy;
                break;
            case PayMethod.PAY_UI_BILL:
                icon = R.drawable.ic_paper_sign_payment;
                break;
            case PayMethod.PAY_UI_EBILL:
                icon = R.drawable.ic_electronic_sign_payment;
                break;
            case PayMethod.PAY_UI_MPOINT:
                icon = R.drawable.ic_mpoint_payment;
                break;
            case PayMethod.PAY_UI_REIMBURSE:
                icon = R.drawable.ic_reimburse_payment;
                if (isShowCard) title = setPayMethodCardLast4(title, card, app);
                break;
            default:
                icon = R.drawable.ic_discount_payment;
                break;
        }
        Drawable[] old = view.getCompoundDrawables();
        view.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(app, icon), old[1], old[2], old[3]);
        if (welfare != null && welfare.getName() != null && welfare.getName().length() > 0) {
            title = String.format("%s(%s)", title, welfare.getName());
        }
        view.setText(title);
    }

    private static int cardIcon(PayCardBean card) {
        switch (card.getCardType()) {
            case "MASTER":
                return R.drawable.ic_master_card_payment;
            case "JCB":
                return R.drawable.ic_jcb_payment;
            case "AE":
                return R.drawable.ic_american_express_payment;
            case "ANDROIDPAY":
                return R.drawable.ic_google_pay_mark_800_gray;
            default:
                return R.drawable.ic_visa_payment;
        }
    }

    /**
     * "title(1234)": the method's name with the card's last four digits; the name alone without
     * a card.
     */
    public static String setPayMethodCardLast4(String title, PayCardBean card, TaxiApp app) {
        if (card == null || card.getCardNum() == null || card.getCardNum().length() < 4) return title;
        String num = card.getCardNum();
        return String.format("%s(%s)", title, num.substring(num.length() - 4));
    }

    /**
     * The card the member chose (its id under "BankSetting") among the cards of the given kinds,
     * or the first such card when that one is gone; null when there is none.
     */
    public static PayCardBean getSelectedCreditCard(Context context, ArrayList<String> types) {
        String selectedId = context.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("id", "");
        PayDB db = new PayDB(context);
        db.open();
        try {
            PayCardBean card = selectedId.isEmpty() ? null : db.getCreditCardByIdInTypes(selectedId, types);
            if (card == null) {
                ArrayList<PayCardBean> cards = db.getCreditCardListByTypes(types);
                if (cards != null && !cards.isEmpty()) card = cards.get(0);
            }
            return card;
        } finally {
            db.close();
        }
    }

    /**
     * Builds app.mMpayMethod from the pay parameters saved at login ("mpay_param" in
     * "BankSetting"); no saved parameters give no methods.
     */
    public static void getMPayMethod(Context context) {
        TaxiApp app = (TaxiApp) context.getApplicationContext();
        TaxiApp.MpayMethod method = new TaxiApp.MpayMethod();
        String param = context.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("mpay_param", "");
        try {
            if (param.length() > 0) {
                JSONArray list = new JSONObject(param).optJSONArray("mpay_method");
                if (list != null) method.mMPayMethodItem = MPayMethodItem.initByJsonArray(list);
            }
        } catch (Exception e) {
            CrashUtil.logException(e, "mpay_param", param);
        }
        app.mMpayMethod = method;
    }

    /**
     * Scales a downloaded pay logo to the size of the built-in ones (32x24dp).
     */
    public static Drawable setDrawableSize(TaxiApp app, BitmapDrawable drawable) {
        float density = app.getResources().getDisplayMetrics().density;
        Bitmap scaled = Bitmap.createScaledBitmap(drawable.getBitmap(), (int) (32 * density), (int) (24 * density), true);
        return new BitmapDrawable(app.getResources(), scaled);
    }

    // ---------------------------------------------------------------- files

    public static boolean isFileExist(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * Saves the picture at fileUrl under the app's files as saveName; a failed download leaves
     * no file.
     */
    public static void downloadPNG(Context context, String fileUrl, String saveName) {
        File target = new File(context.getFilesDir(), saveName);
        File part = new File(context.getFilesDir(), saveName + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", TaxiApp.getUserAgent());
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            if (!part.renameTo(target)) part.delete();
        } catch (Exception e) {
            part.delete();
            CrashUtil.logException(e, "url", fileUrl);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // ---------------------------------------------------------------- pages

    public static void getBookingWeb(Activity activity, String type) {
        String url;
        // The page ids and the home screen's booking forms (booking types) name the same pages.
        switch (type) {
            case "bookingtour":
            case "Tour":
                url = activity.getString(R.string.booking_airport_tour_web);
                break;
            case "bookingairportseeoff":
            case "AirportSeeOff":
                url = activity.getString(R.string.booking_airport_seeoff_web);
                break;
            case "bookinggeneral":
            case "General":
                url = activity.getString(R.string.booking_airport_general_web);
                break;
            case "traveltour":
            case "TourList":
                url = activity.getString(R.string.booking_airport_tour_list_web);
                break;
            case "AirportPickUp":
                url = activity.getString(R.string.booking_airport_pickup_web);
                break;
            default:
                // no web page for this kind (e.g. Delivery)
                return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void toMy(TaxiApp app, Context context) {
        Page.PAGE_MY.goTo((BaseActivity) context, null, null);
    }

    public static void toMPay(TaxiApp app, Context context, Bundle bundle) {
        Page.PAGE_MPAY.goTo((BaseActivity) context, bundle, null);
    }

    public static void toMPayQR(TaxiApp app, Context context) {
        Page.PAGE_MPAY_QR.goTo((BaseActivity) context, null, null);
    }

    public static void toPrePaySigning(TaxiApp app, Context context) {
        Page.PAGE_PREPAY_SIGNING_CHARGE.goTo((BaseActivity) context, null, null);
    }

    public static void toSetEmail(TaxiApp app, Context context) {
        Page.PAGE_PROFILE.goTo((BaseActivity) context, null, null);
    }

    public static void toSetCredit(TaxiApp app, Context context) {
        Page.PAGE_CREDIT.goTo((BaseActivity) context, null, null);
    }

    public static void toMenuShareCoupon(TaxiApp app, Context context, Bundle bundle) {
        Page.PAGE_SHARE.goTo((BaseActivity) context, bundle, null);
    }

    public static void toDiscountAdd(TaxiApp app, Context context) {
        Page.PAGE_DISCOUNTADD.goTo((BaseActivity) context, null, null);
    }

    public static void toDiscountRecord(TaxiApp app, Context context) {
        Page.PAGE_DISCOUNTRECORD.goTo((BaseActivity) context, null, null);
    }

    public static void toDiscountUsablePoint(TaxiApp app, Context context) {
        Page.PAGE_DISCOUNTUSABLEPOINT.goTo((BaseActivity) context, null, null);
    }

    public static void toBlackDrv(TaxiApp app, Context context) {
        Page.PAGE_BLACKLIST_DRV.goTo((BaseActivity) context, null, null);
    }

    /**
     * The coupon page on its tab (0 enter a code, 1 check coupons), with a code to fill in.
     */
    public static void toMenuEnterCoupon(TaxiApp app, Context context, int tabPosition, String coupon) {
        if (app.getMemberProfile().isGuest()) {
            loginLaterAct((Activity) context, false);
            return;
        }
        Intent intent = new Intent(context, MenuEnterCoupon.class);
        intent.putExtra("tabPosition", tabPosition);
        if (coupon != null && coupon.length() > 0) intent.putExtra("coupon", coupon);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- small helpers

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes a ListView inside a scroll view as tall as all its rows.
     */
    public static void setListViewHeightWrapContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * The messages picked for the driver as one line, "a,b,c".
     */
    public static String Map2Str(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Object value : map.values()) {
            if (value == null) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", as the push records' readers (MenuOther, MenuNotifyTab) parse it.
     */
    public static String getNowDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(new Date());
    }

    /**
     * Now as "yyyyMMddHHmmssSSS", unique enough to key a push record.
     */
    public static String getNowDateTimeMillis() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.TAIWAN).format(new Date());
    }

    /**
     * True while now is before startTime ("yyyy/MM/dd HH:mm"); a time that cannot be read counts
     * as passed.
     */
    public static boolean compareToDate(String startTime) {
        try {
            Date start = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).parse(startTime);
            return new Date().before(start);
        } catch (ParseException e) {
            CrashUtil.logException(e, "startTime", startTime);
            return false;
        }
    }

    /**
     * Records a user action for the app's analytics.
     */
    public static void FirebaseLog(TaxiApp app, String event, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        FirebaseAnalytics.getInstance(app).logEvent(event, bundle);
    }
}
