/*
 * Models one payment option the rider can choose, and converts it to and from JSON. Server lists
 * go through initByJsonArray, which builds items with the JSONObject constructor from the server's
 * short keys with defaults. toString writes the m-prefixed keys that the String constructor reads
 * back, so those two must change together. Two factories build fixed cash and credit card items
 * without JSON. getPayUi works out its value from mType and mCode on every call, and the payUi
 * field written by setPayUi plays no part in it.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.util.CrashUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPayMethodItem implements Serializable {
    /**
     * Values of mType that getPayUi switches on. The JSONObject constructor falls back to
     * MPAYMETHOD_CREDITCARD when "type" is absent.
     */
    public static final int MPAYMETHOD_CASH = 0;
    public static final int MPAYMETHOD_CREDITCARD = 1;
    public static final int MPAYMETHOD_CREDITCARD_BONUS = 2;
    public static final int MPAYMETHOD_ESIGNING = 3;
    public static final int MPAYMETHOD_HAPPYGO = 4;
    public static final int MPAYMETHOD_GOOGLEPAY = 5;
    public static final int MPAYMETHOD_QR_EBILL = 6;



    /**
     * Compared with mCode in getPayUi through a String switch, so matching is exact and
     * case-sensitive.
     */
    public static final String MPAYMETHOD_CODE_DISCOUNT = "discount";
    public static final String MPAYMETHOD_CODE_REIMBURSE = "reimburse";
    public static final String MPAYMETHOD_CODE_SIGNING = "signing";
    public static final String MPAYMETHOD_CODE_EBILLQR = "ebillqr";
    public static final String MPAYMETHOD_CODE_MPOINT = "mpoint";

    private String mTitle;
    private String mCode;
    private int mType;
    private int mUrlFirst;
    private String mUrl;
    private String mDesc;
    private boolean mCouponAllowed;
    private int mCurrency;
    private boolean isBonus;
    private int mNoDiscount;
    private int payUi;

    /**
     * Used only by the factories below, which then assign every field themselves.
     */
    private MPayMethodItem(){}


    /**
     * Reads the format that toString writes. Every key is required, so a missing or mistyped key
     * throws JSONException. payUi is not in that format and stays 0.
     */
    public MPayMethodItem(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        this.mTitle = obj.getString("mTitle");
        this.mCode = obj.getString("mCode");
        this.mType = obj.getInt("mType");
        this.mUrlFirst = obj.getInt("mUrlFirst");
        this.mUrl = obj.getString("mUrl");
        this.mDesc = obj.getString("mDesc");
        this.mCouponAllowed = obj.getBoolean("mCouponAllowed");
        this.mCurrency = obj.getInt("mCurrency");
        this.isBonus = obj.getBoolean("isBonus");
        this.mNoDiscount = obj.getInt("mNoDiscount");
    }

    /**
     * Parses the server's format. Every key has a fallback, so missing fields never throw. The
     * server's "ccReward" flag is stored in isBonus.
     */
    public MPayMethodItem(JSONObject obj){
        this.mTitle = obj.optString("title", "");
        this.mCode = obj.optString("code", "");
        this.mType = obj.optInt("type", MPAYMETHOD_CREDITCARD);
        this.mUrlFirst = obj.optInt("urlFirst",0);
        this.mUrl = obj.optString("url", "");
        this.mDesc = obj.optString("desc", "");
        this.mCouponAllowed = obj.optBoolean("couponAllowed", false);
        this.mCurrency = obj.optInt("currency", 0);
        this.isBonus = obj.optBoolean("ccReward", false);
        this.mNoDiscount = obj.optInt("noDiscount",0);
    }

    /**
     * Keeps array order. An element that is not an object is logged together with the whole array
     * and then skipped, so the result can be shorter than the input. Example: [{...}, "x", {...}]
     * gives two items.
     */
    public static ArrayList<MPayMethodItem> initByJsonArray(JSONArray list){
        int length = list.length();
        JSONObject jsonObject;
        ArrayList<MPayMethodItem> payMethodItems = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            try {
                jsonObject = list.getJSONObject(i);
                payMethodItems.add(new MPayMethodItem(jsonObject));
            } catch (Exception e) {
                CrashUtil.logException(e, "mpaymethod", list.toString());
            }
        }
        // Capacity was sized for every element; trimming drops the slots of skipped ones.
        payMethodItems.trimToSize();
        return payMethodItems;
    }

    /**
     * Fixed cash option with code "cash"; getPayUi returns 0 for it.
     */
    public static MPayMethodItem MPayMethodItemCash(){
        MPayMethodItem payMethodItem  = new MPayMethodItem();
        payMethodItem.mTitle = "現金";
        payMethodItem.mCode = "cash";
        payMethodItem.mType = MPayMethodItem.MPAYMETHOD_CASH;
        payMethodItem.mUrlFirst = 0;
        payMethodItem.mUrl = "";
        payMethodItem.mDesc = "";
        payMethodItem.mCouponAllowed = false;
        payMethodItem.mCurrency =0 ;
        payMethodItem.isBonus = false;
        payMethodItem.mNoDiscount = 0;
        payMethodItem.payUi = 0;
        return payMethodItem;
    }

    /**
     * Fixed credit card option with code "credit". That code is not "mpoint", so getPayUi gives 1.
     */
    public static MPayMethodItem tmpThirdPayMPayMethodItem(){
        MPayMethodItem payMethodItem  = new MPayMethodItem();
        payMethodItem.mTitle = "信用卡支付";
        payMethodItem.mCode = "credit";
        payMethodItem.mType = MPayMethodItem.MPAYMETHOD_CREDITCARD;
        payMethodItem.mUrlFirst = 0;
        payMethodItem.mUrl = "";
        payMethodItem.mDesc = "";
        payMethodItem.mCouponAllowed = false;
        payMethodItem.mCurrency =0 ;
        payMethodItem.isBonus = false;
        payMethodItem.mNoDiscount = 0;
        return payMethodItem;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmCode() {
        return mCode;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public int getmType() {
        return mType;
    }

    public int getmUrlFirst() {
        return mUrlFirst;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmDesc() {
        return mDesc;
    }

    public boolean ismCouponAllowed() {
        return mCouponAllowed;
    }

    public int getmCurrency() {
        return mCurrency;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public int getmNoDiscount() {
        return mNoDiscount;
    }

    public void setPayUi(int payUi) {
        this.payUi = payUi;
    }

    /**
     * Example: type 1 or 2 with code "mpoint" gives 5, and with "credit" gives 1. Type 3 or 6 with
     * "signing" or "ebillqr" gives 4, "reimburse" gives 8, "discount" gives 7, and an unlisted
     * code falls through to 0. Types 4, 5 and unknown values give 0.
     */
    public int getPayUi() {
        switch (mType) {
            case MPAYMETHOD_CASH:
                return 0;//cash
            case MPAYMETHOD_CREDITCARD:
            case MPAYMETHOD_CREDITCARD_BONUS:
                switch(mCode){
                    case MPAYMETHOD_CODE_MPOINT:
                        return 5;
                    default:
                        return 1;
                }
            case MPAYMETHOD_ESIGNING:
            case MPAYMETHOD_QR_EBILL:
                switch (mCode){
                    case  MPAYMETHOD_CODE_SIGNING:
                    case  MPAYMETHOD_CODE_EBILLQR:
                        return 4;
                    case  MPAYMETHOD_CODE_REIMBURSE:
                        return 8;
                    case  MPAYMETHOD_CODE_DISCOUNT:
                        return 7;
                }
                return 0;
            default:
                return 0;
        }
    }


    /**
     * Emits the keys the String constructor needs, so the result parses back to an equal item
     * except for payUi. A failing put is logged and the partial object is still returned.
     */
    public String toString(){
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("mTitle", mTitle);
            jsonObject.put("mCode", mCode);
            jsonObject.put("mType", mType);
            jsonObject.put("mUrlFirst", mUrlFirst);
            jsonObject.put("mUrl", mUrl);
            jsonObject.put("mDesc", mDesc);
            jsonObject.put("mCouponAllowed", mCouponAllowed);
            jsonObject.put("mCurrency", mCurrency);
            jsonObject.put("isBonus", isBonus);
            jsonObject.put("mNoDiscount", mNoDiscount);

        }catch (Exception e){
            CrashUtil.logException(e);
        }

        return jsonObject.toString();
    }

}
