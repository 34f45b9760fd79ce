/*
 * A page waiting to be opened once the app is ready, as a push or link asked for it: the target
 * page and what that page needs (a coupon number and whether to open it, or the QR id, encoding,
 * amount and old fare of a payment).
 */
package com.obtetec.gettaxi.bean;

public class TmpPageBean {
    private String target = "";
    private String couponNum = "";
    private boolean autoOpenCoupon = false;
    private String qrid = "";
    private String encode = "";
    private String amount = "";
    private String oldFare = "";

    public TmpPageBean(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    public boolean isAutoOpenCoupon() {
        return autoOpenCoupon;
    }

    public void setAutoOpenCoupon(boolean autoOpenCoupon) {
        this.autoOpenCoupon = autoOpenCoupon;
    }

    public String getQrid() {
        return qrid;
    }

    public void setQrid(String qrid) {
        this.qrid = qrid;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOldFare() {
        return oldFare;
    }

    public void setOldFare(String oldFare) {
        this.oldFare = oldFare;
    }
}
