/*
 * Describes one payment option offered when calling a car: a display title, a PAY_UI_* code that
 * picks the payment screen, a reward flag, and flag, condition and fleet strings used for
 * dispatch. initByJsonArray turns the server's array into a list, keeps each entry's array
 * position as its index, and falls back to a single cash entry. The other constructors and
 * factories build fixed options from a UI code alone. getType maps the chosen option, together
 * with any welfare or pregnancy offset in use, to a type string.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.util.CrashUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethod implements Serializable {
    public static final int PAY_UI_NONE = 0;
    public static final int PAY_UI_CREDITCARD = 1;
    public static final int PAY_UI_EASYCARD = 2;
    public static final int PAY_UI_BILL = 3;
    public static final int PAY_UI_EBILL = 4;
    public static final int PAY_UI_MPOINT = 5;
    public static final int PAY_UI_PREGNANT = 6;
    public static final int PAY_UI_DISCOUNT = 7;
    public static final int PAY_UI_REIMBURSE = 8; //企業省錢王
    public static final int PAY_UI_QR_EBILL = 9; //已領電子簽單
    public static final int PAY_UI_ANDROIDPAY = 99;
    public static final int PAY_UI_CANCEL = 100;

    /**
     * Position of this entry in the server array; options built without an index keep 0.
     */
    private int index;
    private String title;
    private int payUi;
    private boolean bonus;
    private String dynamicFlagFlag;
    private String dynamicFlag;
    private String dispatchCondFlag;
    private String dispatchCond;
    private String fleetFlag;
    private String fleet;
    private ArrayList<String> creditLock;
    private String desc;

    /**
     * Every key read with getString is required and throws JSONException when absent. A
     * non-numeric "ui" throws NumberFormatException instead, and initByJsonArray catches both.
     */
    public PayMethod(int index, JSONObject json) throws JSONException {
        this.index = index;
        title = json.getString("title");
        payUi = Integer.parseInt(json.getString("ui"));
        // Only the exact string "1" sets the reward flag; an absent key defaults to "0" and reads
        // as false.
        bonus = "1".equals(json.optString("cc_reward", "0"));
        dynamicFlagFlag = json.getString("dynamic_flag_flag");
        dynamicFlag = json.getString("dynamic_flag");
        dispatchCondFlag = json.getString("dispatch_cond_flag");
        dispatchCond = json.getString("dispatch_cond");
        fleetFlag = json.getString("fleet_flag");
        fleet = json.getString("fleet");
        // The comma list is split as it stands, so "a,b" gives [a, b] and an empty value gives one
        // empty string. Without the key, creditLock stays null, unlike the empty list from the
        // no-argument constructor.
        if (json.has("credit_lock")) {
            creditLock = new ArrayList<>(Arrays.asList(json.getString("credit_lock").split(",")));
        }
        desc = json.optString("desc");
    }

    /**
     * The cash default: every string is empty rather than null and the credit lock list is empty,
     * so callers can read them without null checks.
     */
    public PayMethod() {
        title = "現金";
        payUi = 0;
        bonus = false;
        dynamicFlagFlag = "";
        dynamicFlag = "";
        dispatchCondFlag = "";
        dispatchCond = "";
        fleetFlag = "";
        fleet = "";
        creditLock = new ArrayList<>();
        desc = "";
    }

    public PayMethod(PayMethod payMethod) {
        index = payMethod.index;
        title = payMethod.title;
        payUi = payMethod.payUi;
        bonus = payMethod.bonus;
        this.dynamicFlagFlag = payMethod.dynamicFlagFlag;
        dynamicFlag = payMethod.dynamicFlag;
        this.dispatchCondFlag = payMethod.dispatchCondFlag;
        this.dispatchCond = payMethod.dispatchCond;
        this.fleetFlag = payMethod.fleetFlag;
        this.fleet = payMethod.fleet;
        // The credit lock list is shared with the source rather than copied, so a change made
        // through one object shows up in both.
        this.creditLock = payMethod.creditLock;
        this.desc = payMethod.desc;
    }

    /**
     * These shorter constructors leave the flag, condition, fleet and credit lock fields null.
     */
    public PayMethod(int index, String title, int payUi, boolean bonus) {
        this.index = index;
        this.title = title;
        this.payUi = payUi;
        this.bonus = bonus;
    }

    public PayMethod(int index, String title, int payUi, boolean bonus, String desc) {
        this.index = index;
        this.title = title;
        this.payUi = payUi;
        this.bonus = bonus;
        this.desc = desc;
    }

    /**
     * Picks the title from the UI code; a code with no case here leaves title null. The flag,
     * condition, fleet and credit lock fields stay null.
     */
    public PayMethod(int payUi, String desc) {
        switch (payUi) {
            case PAY_UI_NONE:
                title = "現金";
                break;
            case PAY_UI_CANCEL:
                title = "現金";
                break;
            case PAY_UI_CREDITCARD:
                title = "信用卡";
                break;
            case PAY_UI_EASYCARD:
                title = "悠遊卡";
                break;
            case PAY_UI_EBILL:
                title = "電子簽單";
                break;
            case PAY_UI_BILL:
                title = "紙本簽單";
                break;
            case PAY_UI_MPOINT:
                title = "錢包";
                break;
            case PAY_UI_PREGNANT:
                title = "好孕券";
                break;
            case PAY_UI_DISCOUNT:
                title = "乘車金";
                break;
            case PAY_UI_REIMBURSE:
                title = "企業省錢王";
                break;
            case PAY_UI_ANDROIDPAY:
                title = "第三方支付";
                break;
        }
        this.payUi = payUi;
        bonus = false;
        this.desc = desc;
    }

    /**
     * Uses the same mapping as the two-argument form plus PAY_UI_QR_EBILL, and sets desc to empty.
     * The flag, condition, fleet and credit lock fields stay null.
     */
    public PayMethod(int payUi) {
        switch (payUi) {
            case PAY_UI_ANDROIDPAY:
                title = "第三方支付";
                break;
            case PAY_UI_NONE:
                title = "現金";
                break;
            case PAY_UI_CANCEL:
                title = "現金";
                break;
            case PAY_UI_CREDITCARD:
                title = "信用卡";
                break;
            case PAY_UI_EASYCARD:
                title = "悠遊卡";
                break;
            case PAY_UI_EBILL:
                title = "電子簽單";
                break;
            case PAY_UI_BILL:
                title = "紙本簽單";
                break;
            case PAY_UI_MPOINT:
                title = "錢包";
                break;
            case PAY_UI_PREGNANT:
                title = "好孕券";
                break;
            case PAY_UI_DISCOUNT:
                title = "乘車金";
                break;
            case PAY_UI_REIMBURSE:
                title = "企業省錢王";
                break;
            case PAY_UI_QR_EBILL:
                title = "已領電子簽單";
                break;
        }
        this.payUi = payUi;
        bonus = false;
        desc = "";
    }

    /**
     * Starts from the cash default so unset strings stay empty, then marks the option as the
     * easy-card screen with a fixed dispatch condition and its condition flag set to "1".
     */
    static public PayMethod PayMethodEasyCard() {
        PayMethod pm = new PayMethod();
        pm.setTitle("悠遊卡 (實體悠遊卡)");
        pm.setPayUi(PAY_UI_EASYCARD);
        pm.setDispatchCond("^0/$$D53/$$D53/");
        pm.setDispatchCondFlag("1");
        return pm;
    }

    /**
     * A credit-card option with the reward flag on and a single "creditcard" credit lock entry.
     */
    static public PayMethod tmpCreditCard() {
        PayMethod pm = new PayMethod();
        pm.setTitle("信用卡");
        pm.setPayUi(PAY_UI_CREDITCARD);
        pm.setBonus(true);

        ArrayList<String> rules = new ArrayList<>();
        rules.add("creditcard");
        pm.setCreditLock(rules);


        return pm;
    }

    public static ArrayList<PayMethod> initByJsonArray(JSONArray jsonArray) {
        // A null array yields a one-element list holding the cash default.
        if (jsonArray == null) return new ArrayList<>(Collections.singletonList(new PayMethod()));

        int size = jsonArray.length();
        ArrayList<PayMethod> paymethods = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            try {
                // Entries that fail to parse are logged and skipped, but each kept entry keeps its
                // original position i, so indexes can have gaps. For example, if entry 1 of 3
                // fails, the list holds indexes 0 and 2.
                paymethods.add(new PayMethod(i, jsonArray.getJSONObject(i)));
            } catch (Exception e) {
                CrashUtil.logException(e, "paymethod", jsonArray.optString(i));
            }
        }

        // When the array was empty or every entry failed, the cash default is added so the
        // returned list is never empty.
        if (paymethods.size() < 1) {
            paymethods.add(new PayMethod());
        }
        paymethods.trimToSize();
        return paymethods;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() { //展示用
        return title;
    }

    public void setPayUi(int payUi) {
        this.payUi = payUi;
    }

    public int getPayUi() {
        return payUi;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public boolean isBonus() {
        return bonus;
    }

    public String getDynamicFlagFlag() {
        return dynamicFlagFlag;
    }

    public String getDynamicFlag() {
        return dynamicFlag;
    }

    public void setDispatchCondFlag(String flag) {
        dispatchCondFlag = flag;
    }

    public String getDispatchCondFlag() {
        return dispatchCondFlag;
    }

    public void setDispatchCond(String cond) {
        dispatchCond = cond;
    }

    public String getDispatchCond() {
        return dispatchCond;
    }

    public String getFleetFlag() {
        return fleetFlag;
    }

    public String getFleet() {
        return fleet;
    }

    public void setCreditLock(ArrayList<String> cl) {
        creditLock = cl;
    }

    public ArrayList<String> getCreditLock() {
        return creditLock;
    }

    /**
     * Checks run in a fixed order: a welfare selection wins over a pregnancy offset, and both win
     * over the UI code. For example, an e-bill option returns "welfare" when a welfare is passed
     * and "voucher" when both arguments are null. Any code not listed, including cash and credit
     * card, returns "personal".
     */
    public String getType(Welfare offWelfare, Offset offOffset) {
        if (offWelfare != null) {
            return "welfare";
        } else if (offOffset != null) {
            return "pregnant";
        } else if (payUi == PAY_UI_DISCOUNT) {
            return "discount";
        } else if (payUi == PAY_UI_EBILL ||
                payUi == PAY_UI_BILL ||
                payUi == PAY_UI_QR_EBILL) {
            return "voucher";
        } else if (payUi == PAY_UI_REIMBURSE) {
            return "reimburse";
        } else {
            return "personal";
        }
    }
}
