/*
 * A stored credit card or third-party payment: one row of PayDB's CreditCard table (type, number,
 * expiry, authorization and encoded numbers, memo, bank, bonus, order, password, 3D check, key
 * and token of the card's binding, enabled flag, filter mode (0 personal, 1 company) and the
 * lock message). toString writes it as JSON text and the String constructor reads that text back,
 * so TmpMpayBean can keep it in its own JSON. The static samples are the cards the pay setting's
 * test mode adds.
 */
package com.obtetec.gettaxi.bean;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PayBasicBean, which holds the row id. String fields start as "", every string setter
 * turns null into "", and the JSON constructor reads them with optString, so no string field is
 * ever null.
 */
public class PayCardBean extends PayBasicBean {
    private String cardType = "";
    private String cardNum = "";
    private String cardLimitDate = "";
    private String cardAuthNum = "";
    private String encodeNum = "";
    private String memoInfo = "";
    private String bankName = "";
    private int bonus = 0;
    private int sorting = 0;
    private String cardPass = "";
    private boolean is3dChecked = false;
    private String cardKey = "";
    private String cardToken = "";
    private boolean isEnabled = true;
    private int filterMode = 0;
    private String lockMsg = "";

    public PayCardBean() {
    }

    /**
     * Reads the JSON text written by toString.
     */
    public PayCardBean(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object. A missing key falls back to ""
        // for strings, 0 for ints and false for is3dChecked.
        JSONObject obj = new JSONObject(json);
        // The id goes through setId, so it is stored in the base class with the same null rule as
        // the other setters.
        setId(obj.optString("id"));
        cardType = obj.optString("cardType");
        cardNum = obj.optString("cardNum");
        cardLimitDate = obj.optString("cardLimitDate");
        cardAuthNum = obj.optString("cardAuthNum");
        encodeNum = obj.optString("encodeNum");
        memoInfo = obj.optString("memoInfo");
        bankName = obj.optString("bankName");
        bonus = obj.optInt("bonus");
        sorting = obj.optInt("sorting");
        cardPass = obj.optString("cardPass");
        is3dChecked = obj.optBoolean("is3dChecked");
        cardKey = obj.optString("cardKey");
        cardToken = obj.optString("cardToken");
        // Unlike is3dChecked, the enabled flag falls back to true. Text written without this key
        // therefore reads back as a usable card, matching the field's default.
        isEnabled = obj.optBoolean("isEnabled", true);
        filterMode = obj.optInt("filterMode");
        lockMsg = obj.optString("lockMsg");
    }

    @Override
    public String toString() {
        // Each key written here is the one the String constructor reads, so a card turned into
        // text and back keeps every field, including the inherited id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", getId());
            obj.put("cardType", cardType);
            obj.put("cardNum", cardNum);
            obj.put("cardLimitDate", cardLimitDate);
            obj.put("cardAuthNum", cardAuthNum);
            obj.put("encodeNum", encodeNum);
            obj.put("memoInfo", memoInfo);
            obj.put("bankName", bankName);
            obj.put("bonus", bonus);
            obj.put("sorting", sorting);
            obj.put("cardPass", cardPass);
            obj.put("is3dChecked", is3dChecked);
            obj.put("cardKey", cardKey);
            obj.put("cardToken", cardToken);
            obj.put("isEnabled", isEnabled);
            obj.put("filterMode", filterMode);
            obj.put("lockMsg", lockMsg);
        } catch (JSONException ignore) {
        }
        return obj.toString();
    }

    /**
     * Builds a VISA card with a fixed expiry of "209912", so isExpired gives -1 for it. The key
     * and token are the number with a fixed prefix. A disabled card gets a lock message, and an
     * enabled one keeps it empty.
     */
    private static PayCardBean sample(String cardNum, boolean enabled, int filterMode, String memo) {
        PayCardBean card = new PayCardBean();
        card.setCardType("VISA");
        card.setCardNum(cardNum);
        card.setCardLimitDate("209912");
        // Masks the number as its first six digits, six stars and its last four, e.g.
        // "4052881121232" becomes "405288******1232". substring throws for a number shorter than
        // six characters; each sample here passes thirteen digits.
        card.setEncodeNum(cardNum.substring(0, 6) + "******" + cardNum.substring(cardNum.length() - 4));
        card.setMemoInfo(memo);
        card.setBankName("測試銀行");
        card.setIs3dChecked(true);
        card.setCardKey("test-key-" + cardNum);
        card.setCardToken("test-token-" + cardNum);
        card.setIsEnabled(enabled);
        card.setFilterMode(filterMode);
        card.setLockMsg(enabled ? "" : "此卡暫停使用");
        return card;
    }

    /**
     * Disabled personal card (filter mode 0). Its lock message is set by sample.
     */
    public static PayCardBean disableTest() {
        return sample("4052881121301", false, 0, "測試卡1301");
    }

    public static PayCardBean test() {
        return sample("4052881121232", true, 0, "測試卡1232");
    }

    public static PayCardBean test2() {
        return sample("4052881121406", true, 0, "測試卡1406");
    }

    /**
     * Disabled company card (filter mode 1). The three enabled samples cover two personal cards
     * and one company card.
     */
    public static PayCardBean disableCompanyTest() {
        return sample("4052881121302", false, 1, "企業測試卡1302");
    }

    public static PayCardBean testCompany() {
        return sample("4052881121233", true, 1, "企業測試卡1233");
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType == null ? "" : cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum == null ? "" : cardNum;
    }

    public String getCardLimitDate() {
        return cardLimitDate;
    }

    public void setCardLimitDate(String cardLimitDate) {
        this.cardLimitDate = cardLimitDate == null ? "" : cardLimitDate;
    }

    public String getCardAuthNum() {
        return cardAuthNum;
    }

    public void setCardAuthNum(String cardAuthNum) {
        this.cardAuthNum = cardAuthNum == null ? "" : cardAuthNum;
    }

    public String getEncodeNum() {
        return encodeNum;
    }

    public void setEncodeNum(String encodeNum) {
        this.encodeNum = encodeNum == null ? "" : encodeNum;
    }

    public String getMemoInfo() {
        return memoInfo;
    }

    public void setMemoInfo(String memoInfo) {
        this.memoInfo = memoInfo == null ? "" : memoInfo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName == null ? "" : bankName;
    }

    /**
     * Compares the card's expiry month (CardLimitDate as yyyyMM, or MMYY / MM/YY) with this month:
     * 1 when it has expired, 0 when it expires this month or next, -1 when it is good for longer
     * or the date is unknown.
     */
    public int isExpired() {
        // Drops every non-digit first, so "12/25" and "1225" are read the same way, and "2099-12"
        // becomes "209912".
        String digits = cardLimitDate.replaceAll("[^0-9]", "");
        int year, month;
        try {
            // Six digits are read as yyyyMM: "209912" gives year 2099, month 12.
            if (digits.length() == 6) {
                year = Integer.parseInt(digits.substring(0, 4));
                month = Integer.parseInt(digits.substring(4, 6));
            } else if (digits.length() == 4) {
                month = Integer.parseInt(digits.substring(0, 2));
                year = 2000 + Integer.parseInt(digits.substring(2, 4));
            } else {
                // Any other digit count, including an empty date, counts as unknown and is not
                // treated as expired.
                return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        // left is the number of months from this month to the expiry month. Calendar.MONTH counts
        // from 0, hence the +1. Say now is March 2025: expiry 202504 gives left 1 and returns 0,
        // 202503 gives 0 and returns 0, and 202502 gives -1 and returns 1. The month is not
        // range-checked, so "201300" counts as December 2012.
        int left = (year * 12 + month) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1);
        if (left < 0) return 1;
        // A card is still usable in its expiry month. This branch only flags it as expiring this
        // month or next.
        if (left <= 1) return 0;
        return -1;
    }

    public int getBonus() {
        return bonus;
    }

    /**
     * The bonus is stored as given, with no range check, and is written to and read back from the
     * JSON text as an int.
     */
    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getSorting() {
        return sorting;
    }

    /**
     * The sorting value is kept as given. It is written to the JSON text and read back like the
     * other ints, defaulting to 0.
     */
    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

    public String getCardPass() {
        return cardPass;
    }

    public void setCardPass(String cardPass) {
        this.cardPass = cardPass == null ? "" : cardPass;
    }

    public boolean is3dChecked() {
        return is3dChecked;
    }

    public void setIs3dChecked(boolean is3dChecked) {
        this.is3dChecked = is3dChecked;
    }

    public String getCardKey() {
        return cardKey;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey == null ? "" : cardKey;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken == null ? "" : cardToken;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        // Saved as is; toString writes it, and the String constructor restores it, defaulting to
        // true.
        this.isEnabled = isEnabled;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public String getLockMsg() {
        return lockMsg;
    }

    /**
     * Empty for an enabled card built by sample; a null message is stored as "".
     */
    public void setLockMsg(String lockMsg) {
        this.lockMsg = lockMsg == null ? "" : lockMsg;
    }
}
