/*
 * One coupon of the user: its code, call flag, amount, dynamic fare flags, title text, start and
 * end dates, remark, activity id and issuing company, plus what the coupon screen works out for
 * it (usable in the region, while busy and under the chosen condition, and the message when the
 * region rules it out). Built from the coupon server's JSON or from a pre-fare's values, and
 * passed between screens, so it is serializable.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCouponBean implements Serializable {
    private String coupon = "";
    private String callflag = "";
    private String amt = "";
    private String dynamic_flag = "";
    private String dynamic_flag_flag = "";
    private String s_txt = "";
    private String sdate = "";
    private String edate = "";
    private String remark = "";
    private String actId = "";
    private String companyName = "";
    private boolean regionEnable = true;
    private boolean busyEnable = true;
    private boolean conditionEnable = true;
    private String regionDisableMsg = "";

    public PayCouponBean() {
    }

    public PayCouponBean(String coupon, String callflag, String amt, String dynamicFlag, String dynamicFlagFlag) {
        this.coupon = coupon;
        this.callflag = callflag;
        this.amt = amt;
        this.dynamic_flag = dynamicFlag;
        this.dynamic_flag_flag = dynamicFlagFlag;
    }

    /**
     * Needs the coupon code; the other keys may be missing.
     */
    public PayCouponBean(JSONObject obj) throws JSONException {
        this.coupon = obj.getString("coupon");
        this.callflag = obj.optString("callflag");
        this.amt = obj.optString("amt");
        this.dynamic_flag = obj.optString("dynamic_flag");
        this.dynamic_flag_flag = obj.optString("dynamic_flag_flag");
        this.s_txt = obj.optString("s_txt");
        this.sdate = obj.optString("sdate");
        this.edate = obj.optString("edate");
        this.remark = obj.optString("remark");
        this.actId = obj.optString("act_id");
        this.companyName = obj.optString("company_name");
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getCallflag() {
        return callflag;
    }

    public void setCallflag(String callflag) {
        this.callflag = callflag;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getDynamic_flag() {
        return dynamic_flag;
    }

    public void setDynamic_flag(String dynamic_flag) {
        this.dynamic_flag = dynamic_flag;
    }

    public String getDynamic_flag_flag() {
        return dynamic_flag_flag;
    }

    public void setDynamic_flag_flag(String dynamic_flag_flag) {
        this.dynamic_flag_flag = dynamic_flag_flag;
    }

    public String getS_txt() {
        return s_txt;
    }

    public void setS_txt(String s_txt) {
        this.s_txt = s_txt;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getRemark() {
        return remark;
    }

    public String getActId() {
        return actId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isRegionEnable() {
        return regionEnable;
    }

    public void setRegionEnable(boolean regionEnable) {
        this.regionEnable = regionEnable;
    }

    public boolean isBusyEnable() {
        return busyEnable;
    }

    public void setBusyEnable(boolean busyEnable) {
        this.busyEnable = busyEnable;
    }

    public boolean isConditionEnable() {
        return conditionEnable;
    }

    public void setConditionEnable(boolean conditionEnable) {
        this.conditionEnable = conditionEnable;
    }

    public String getRegionDisableMsg() {
        return regionDisableMsg;
    }

    public void setRegionDisableMsg(String regionDisableMsg) {
        this.regionDisableMsg = regionDisableMsg;
    }
}
