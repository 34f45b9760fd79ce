/*
 * One recent trip paid by a signing (company account): company and department, fare, boarding
 * time and record time in milliseconds (0 when unknown), signing number, car number, pick-up and
 * drop-off addresses, memo and the QR id of the trip.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PayUsedSigningBean implements Serializable {
    private String companyName = "";
    private String department = "";
    private String fare = "";
    private long onTime = 0;
    private long ppCrtime = 0;
    private String signingNo = "";
    private String carNo = "";
    private String onAddr = "";
    private String offAddr = "";
    private String memo = "";
    private String qrid = "";

    public PayUsedSigningBean(JSONObject obj) {
        this.companyName = obj.optString("company_name");
        this.department = obj.optString("department");
        this.fare = obj.optString("fare");
        this.onTime = obj.optLong("on_time");
        this.ppCrtime = obj.optLong("pp_crtime");
        this.signingNo = obj.optString("signing_no");
        this.carNo = obj.optString("car_no");
        this.onAddr = obj.optString("on_addr");
        this.offAddr = obj.optString("off_addr");
        this.memo = obj.optString("memo");
        this.qrid = obj.optString("qrid");
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartment() {
        return department;
    }

    public String getFare() {
        return fare;
    }

    public long getOnTime() {
        return onTime;
    }

    public long getPpCrtime() {
        return ppCrtime;
    }

    public String getSigningNo() {
        return signingNo;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getOnAddr() {
        return onAddr;
    }

    public String getOffAddr() {
        return offAddr;
    }

    public String getMemo() {
        return memo;
    }

    public String getQrid() {
        return qrid;
    }
}
