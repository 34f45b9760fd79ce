/*
 * Gathers payment-related settings sent by the server: customer-service numbers, the QR pay
 * timeout, the isDisableGooglePay switch, cc_gw, third-party pay options, welfare and pregnancy
 * coupons, credit-card maintenance entries, pay groups, pay switches and a set of hint texts. The
 * JSON constructor first copies an earlier PaySettings through setInit, then overwrites only the
 * keys the new JSON carries, so a partial update keeps older values. Lists and maps are parsed by
 * the set* helpers and read back through getters. setThirdPay also writes default switches to
 * shared preferences and starts icon downloads.
 */
package com.obtetec.gettaxi.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.DownloadPNG;
import com.obtetec.gettaxi.bean.CreditCardMaintenance;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaySettings {
    /**
     * These defaults hold until the server sends its own values; the JSON constructor overwrites
     * each one only when its key is present.
     */
    public String mPayCsPhone = "0800000000";
    public String mPayCsMvpn = "00000";
    /**
     * Starts as an empty list, and setThirdPay always assigns a list, so this stays non-null in
     * the code shown.
     */
    public ArrayList<ThirdPay> thirdPay = new ArrayList<>();
    /**
     * Both stay null until a non-empty welfare or coupon array arrives.
     */
    public ArrayList<Welfare> welfareList;
    public ArrayList<Offset> offsetList;

    public PaySettings() {
    }

    /**
     * json must not be null, since has is called on it directly. Java runs all field initializers
     * before this body, including those declared further down, so every default is in place before
     * setInit and the key checks run.
     */
    public PaySettings(JSONObject json, PaySettings ps) {
        this();
        // setInit copies references, not contents, so the lists and maps are shared with ps.
        // welfareList and offsetList are not copied, so they stay null unless this JSON carries
        // them.
        if (ps != null) setInit(ps);
        if (json.has("MPayCustomerSev"))
            mPayCsPhone = json.optString("MPayCustomerSev", mPayCsPhone);
        if (json.has("MPayToCustomerSev"))
            mPayCsMvpn = json.optString("MPayToCustomerSev", mPayCsMvpn);

        // The timeout is stored in seconds; getQrpay_timeout converts it to milliseconds.
        if (json.has("qrpay_timeout")) {
            qrpay_timeout = json.optLong("qrpay_timeout", qrpay_timeout);
        }

        if (json.has("mapDisableGoogle")) {
            // Only the exact value "Y" turns the switch on; any other value that is present turns
            // it off.
            isDisableGooglePay = "Y".equals(json.optString("mapDisableGoogle", ""));
        }

        if (json.has("cc_gw")) {
            cc_gw = json.optString("cc_gw");
        }

        if (json.has("call_car_set_credit_msg")) {
            callCarSetCreditMsg = json.optString("call_car_set_credit_msg", callCarSetCreditMsg);
        }
        if (json.has("call_car_set_credit_nocash_msg")) {
            callCarSetCreditNoCashMsg = json.optString("call_car_set_credit_nocash_msg", callCarSetCreditNoCashMsg);
        }
        if (json.has("call_car_set_credit_creditonly_msg")) {
            callCarSetCreditCardOnlyMsg = json.optString("call_car_set_credit_creditonly_msg", callCarSetCreditCardOnlyMsg);
        }
        if (json.has("booking_set_credit_msg")) {
            bookingSetCreditMsg = json.optString("booking_set_credit_msg", bookingSetCreditMsg);
        }
        if (json.has("pp_fix_fare_limit_msg")) {
            ppFixFareLimitMsg = json.optString("pp_fix_fare_limit_msg", ppFixFareLimitMsg);
        }
        if (json.has("pp_booking_limit_msg")) {
            ppBookingLimitMsg = json.optString("pp_booking_limit_msg", ppBookingLimitMsg);
        }
        if (json.has("pp_tip_msg")) {
            ppTipMsg = json.optString("pp_tip_msg", ppTipMsg);
        }
        if (json.has("pp_peak_fixfare_msg")) {
            ppPeakFixfareMsg = json.optString("pp_peak_fixfare_msg", ppPeakFixfareMsg);
        }

        // The maintenance, welfare and coupon helpers replace their lists only when the array has
        // entries. setThirdPay always replaces thirdPay, using an empty list when the value is not
        // an array.
        if (json.has("credit_card_payment_maintenance"))
            setCreditCardMaintenanceList(json.optJSONArray("credit_card_payment_maintenance"));

        if (json.has("Pay3rdList"))
            setThirdPay(json.optJSONArray("Pay3rdList"));

        if (json.has("WelfareList"))
            setWelfareList(json.optJSONArray("WelfareList"));

        if (json.has("PregnantCouponList")) {
            setOffset(json.optJSONArray("PregnantCouponList"));
        }

        if (json.has("pay_group")) {
            JSONObject jsonObjPayGroup = json.optJSONObject("pay_group");
            // An empty or non-object pay_group leaves the inherited map untouched. Otherwise a
            // fresh map replaces it whole, so groups missing from this JSON are dropped.
            if (jsonObjPayGroup != null && jsonObjPayGroup.length() > 0) {
                HashMap<String, PayGroup> map = new HashMap<>();
                Iterator<String> keys = jsonObjPayGroup.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    map.put(key, new PayGroup(jsonObjPayGroup.optJSONObject(key)));
                }
                payGroupHashMap = map;
            }
        }

        if (json.has("pay_switch")) {
            JSONObject jsonObjPaySwitch = json.optJSONObject("pay_switch");
            if (jsonObjPaySwitch != null && jsonObjPaySwitch.length() > 0) {
                HashMap<Integer, HashMap<String, PaySwitchItem>> switchMap = new HashMap<>();
                Iterator<String> keys = jsonObjPaySwitch.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    // Only four keys map to a PayMethod UI code. Any other key falls back to
                    // PAY_UI_NONE, so several such keys share slot 0 and the one iterated last
                    // replaces the earlier ones.
                    int id = PayMethod.PAY_UI_NONE;
                    switch (key) {
                        case "wallet":
                            id = PayMethod.PAY_UI_MPOINT;
                            break;
                        case "ebill":
                            id = PayMethod.PAY_UI_EBILL;
                            break;
                        case "reimburse": // 企業省錢王
                            id = PayMethod.PAY_UI_REIMBURSE;
                            break;
                        case "discount":
                            id = PayMethod.PAY_UI_DISCOUNT;
                            break;
                    }

                    JSONObject jsonObjSubItems = jsonObjPaySwitch.optJSONObject(key);
                    // A switch whose value is empty or not an object gets no entry in the map.
                    if (jsonObjSubItems != null && jsonObjSubItems.length() > 0) {
                        HashMap<String, PaySwitchItem> subItems = new HashMap<>();
                        Iterator<String> subKeys = jsonObjSubItems.keys();
                        String subKey;
                        while (subKeys.hasNext()) {
                            subKey = subKeys.next();
                            subItems.put(subKey, new PaySwitchItem(jsonObjSubItems.optJSONObject(subKey)));
                        }
                        switchMap.put(id, subItems);
                    }
                }
                // As with pay_group, the whole switch map is replaced; it is keyed by UI code and
                // then by sub-key.
                paySettingMap = switchMap;
            }
        }
    }

    public void setInit(PaySettings ps) {
        mPayCsPhone = ps.mPayCsPhone;
        mPayCsMvpn = ps.mPayCsMvpn;
        thirdPay = ps.thirdPay;
        qrpay_timeout = ps.qrpay_timeout;
        isDisableGooglePay = ps.isDisableGooglePay;
        cc_gw = ps.cc_gw;
        payGroupHashMap = ps.payGroupHashMap;
        paySettingMap = ps.paySettingMap;
        callCarSetCreditMsg = ps.callCarSetCreditMsg;
        callCarSetCreditNoCashMsg = ps.callCarSetCreditNoCashMsg;
        callCarSetCreditCardOnlyMsg = ps.callCarSetCreditCardOnlyMsg;
        bookingSetCreditMsg = ps.bookingSetCreditMsg;
        ppFixFareLimitMsg = ps.ppFixFareLimitMsg;
        ppBookingLimitMsg = ps.ppBookingLimitMsg;
        ppTipMsg = ps.ppTipMsg;
        ppPeakFixfareMsg = ps.ppPeakFixfareMsg;
        creditCardMaintenanceList = ps.creditCardMaintenanceList;
    }

    /**
     * Uses the application-wide context from TaxiApp for the preferences, the file check and the
     * download task.
     */
    public final void setThirdPay(JSONArray payList) {
        if (payList == null) {
            thirdPay = new ArrayList<>();
            return;
        }
        // The private "ThirdPaySetting" preferences file holds one boolean per pay id.
        SharedPreferences sp = TaxiApp.getAppContext().getSharedPreferences("ThirdPaySetting", Context.MODE_PRIVATE);
        int size = payList.length();
        thirdPay = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            try {
                JSONObject obj = payList.getJSONObject(i);
                ThirdPay thirdPayObj = new ThirdPay(obj);
                // The option is added before the preference and icon steps, so a failure there is
                // logged but the option stays in the list. Only an element that is not an object
                // is skipped.
                thirdPay.add(thirdPayObj);

                // A pay id is switched on by default only the first time it appears with show "1"
                // and sw "Y". Once the key exists, the stored value, even false, is never
                // overwritten here.
                if ("1".equals(obj.optString("show"))
                        && "Y".equals(obj.optString("sw"))
                        && !sp.getAll().containsKey(thirdPayObj.getPayId())) {
                    sp.edit().putBoolean(thirdPayObj.getPayId(), true).apply();
                }

                // The local icon name is the last path segment of the URL, so ".../icons/pay.png"
                // becomes "pay.png". The download starts only when no file of that name exists
                // yet.
                String fileName = thirdPayObj.getImgUrl().substring(thirdPayObj.getImgUrl().lastIndexOf('/') + 1);
                if (!UiHelper.isFileExist(TaxiApp.getAppContext(), fileName)) {
                    new DownloadPNG((TaxiApp) TaxiApp.getAppContext(), null).executeOnExecutor(DownloadPNG.executorService, fileName, thirdPayObj.getImgUrl());
                }
            } catch (Exception e) {
                CrashUtil.logException(e, "third pay", payList.optString(i));
            }
        }
    }

    public final void setWelfareList(JSONArray welfareJsonArray) {
        // A null or empty array leaves welfareList as it was, and elements that are not objects
        // are skipped.
        if (welfareJsonArray != null && welfareJsonArray.length() > 0) {
            welfareList = new ArrayList<>();
            for (int i = 0; i < welfareJsonArray.length(); i++) {
                JSONObject obj = welfareJsonArray.optJSONObject(i);
                if (obj != null) {
                    welfareList.add(new Welfare(obj));
                }
            }
        }
    }

    public final void setOffset(JSONArray offsetJsonArray) {
        // Follows the same rule as setWelfareList: only a non-empty array replaces the list, and
        // elements that are not objects are skipped.
        if (offsetJsonArray != null && offsetJsonArray.length() > 0) {
            offsetList = new ArrayList<>();
            for (int i = 0; i < offsetJsonArray.length(); i++) {
                JSONObject obj = offsetJsonArray.optJSONObject(i);
                if (obj != null) {
                    offsetList.add(new Offset(obj));
                }
            }
        }
    }

    public ArrayList<ThirdPay> getThirdPay() {
        return thirdPay;
    }

    public String getmPayCsPhone() {
        return mPayCsPhone;
    }

    public String getmPayCsMvpn() {
        return mPayCsMvpn;
    }

    //region qrpay_timeout
    public long qrpay_timeout = 60L;

    /**
     * Converts the stored seconds to milliseconds, so the default 60 gives 60000.
     */
    public long getQrpay_timeout() {
        return qrpay_timeout * 1000L;
    }
    //endregion

    //region isDisableGooglePay
    public boolean isDisableGooglePay = false;

    public boolean IsDisableGooglePay() {
        return isDisableGooglePay;
    }
    //endregion

    //region cc_gw
    public String cc_gw = "tappay";
    //endregion

    public ArrayList<Welfare> getWelfareList() {
        return welfareList;
    }

    /**
     * Sorts the stored list in place and returns that same list, so any other holder of the list
     * sees the new order too. Null is returned when there are no coupons. currentLatLng must be
     * non-null whenever the list has entries.
     */
    public ArrayList<Offset> getOffsetList(LatLng currentLatLng) {
        if (offsetList != null && offsetList.size() > 0) {
            // nearest coupon area first
            Collections.sort(offsetList, (o1, o2) -> {
                float[] results = new float[3];
                // Distance is measured in metres from the current position to each coupon's
                // (lat_max, lng_max) point, and results[0] holds it. The closer coupon sorts
                // first.
                Location.distanceBetween(currentLatLng.latitude, currentLatLng.longitude, o1.getLat_max(), o1.getLng_max(), results);
                Float f1 = results[0];

                results = new float[3];
                Location.distanceBetween(currentLatLng.latitude, currentLatLng.longitude, o2.getLat_max(), o2.getLng_max(), results);
                Float f2 = results[0];

                return f1.compareTo(f2);
            });
            return offsetList;
        }
        return null;
    }

    //region pay_group
    public class PayGroup {
        public ArrayList<String> getExclude() {
            return exclude;
        }

        public ArrayList<String> getDflag() {
            return dflag;
        }

        /**
         * js must not be null. exclude and dflag stay null, not empty, when their arrays are
         * absent or empty, and each element is read as a string through optString.
         */
        public PayGroup(JSONObject js) {
            this();
            name = js.optString("name");

            JSONArray jsonArray = js.optJSONArray("exclude");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
                exclude = list;
            }

            jsonArray = js.optJSONArray("dflag");
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
                dflag = list;
            }
        }

        public PayGroup() {
            name = "";
            exclude = null;
            dflag = null;
        }

        public String name;
        public ArrayList<String> exclude;
        public ArrayList<String> dflag;
    }

    /**
     * Stays null until a non-empty pay_group object arrives, so callers must check for null.
     */
    public HashMap<String, PayGroup> payGroupHashMap = null;

    public HashMap<String, PayGroup> getPayGroupHashMap() {
        return payGroupHashMap;
    }
    //endregion

    //region pay_switch
    public class PaySwitchItem {
        public String getFid() {
            return fid;
        }

        public String getCond() {
            return cond;
        }

        /**
         * Starts from the no-argument constructor so fid and cond are empty strings, and a null js
         * keeps them that way.
         */
        public PaySwitchItem(JSONObject js) {
            this();
            if (js != null) {
                fid = js.optString("fid");
                cond = js.optString("cond");
            }
        }

        public PaySwitchItem() { //to prevent error for setting null value of fid or cond
            fid = "";
            cond = "";
        }

        public String fid, cond;
    }

    /**
     * Keyed first by a PayMethod UI code, then by the sub-key from the server; null until a
     * non-empty pay_switch object arrives.
     */
    public HashMap<Integer, HashMap<String, PaySwitchItem>> paySettingMap = null;

    public HashMap<Integer, HashMap<String, PaySwitchItem>> getPaySettingMap() {
        return paySettingMap;
    }
    //endregion

    //region setCreditHint
    public String callCarSetCreditMsg = "";
    /**
     * Each hint text defaults to an empty string and is overwritten only when its key is present
     * in the JSON.
     */
    public String callCarSetCreditNoCashMsg = "";
    public String callCarSetCreditCardOnlyMsg = "";
    public String bookingSetCreditMsg = "";
    public String ppFixFareLimitMsg = "";
    public String ppBookingLimitMsg = ""; //預約叫車限制
    public String ppTipMsg = "";
    public String ppPeakFixfareMsg = "";

    public String getCallCarSetCreditMsg() {
        return callCarSetCreditMsg;
    }

    public String getCallCarSetCreditNoCashMsg() {
        return callCarSetCreditNoCashMsg;
    }

    public String getCallCarSetCreditCardOnlyMsg() {
        return callCarSetCreditCardOnlyMsg;
    }

    public String getBookingSetCreditMsg() {
        return bookingSetCreditMsg;
    }

    public String getPpBookingLimitMsg() {
        return ppBookingLimitMsg;
    }

    public String getPpFixFareLimitMsg() {
        return ppFixFareLimitMsg;
    }

    public String getPpTipMsg() {
        return ppTipMsg;
    }

    public String getPpPeakFixfareMsg() {
        return ppPeakFixfareMsg;
    }
    //endregion

    //region CreditCardMaintenance
    public ArrayList<CreditCardMaintenance> creditCardMaintenanceList = null;

    public final void setCreditCardMaintenanceList(JSONArray ccmJsonArray) {
        // The list is replaced only when the array has entries. Elements that are not objects are
        // skipped, and an empty array keeps the inherited list.
        if (ccmJsonArray != null && ccmJsonArray.length() != 0) {
            creditCardMaintenanceList = new ArrayList<>();
            for (int i = 0; i < ccmJsonArray.length(); i++) {
                JSONObject obj = ccmJsonArray.optJSONObject(i);
                if (obj != null) {
                    creditCardMaintenanceList.add(new CreditCardMaintenance(obj));
                }
            }
        }
    }

    /**
     * Returns the first entry, in server order, that reports itself under maintenance. Returns
     * null when none does or when no list was received.
     */
    public CreditCardMaintenance getActiveCreditCardMaintenance() {
        if (creditCardMaintenanceList == null) return null;
        for (CreditCardMaintenance obj : creditCardMaintenanceList) {
            if (obj.isUnderMaintenance()) {
                return obj;
            }
        }
        return null;
    }
    //endregion
}
