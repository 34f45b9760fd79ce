/*
 * Holds the service-fee figures and messages parsed from one JSON object. Integers default to 0
 * and strings to "" when their keys are missing.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ServiceFee implements Serializable {
    private int serviceFee = 0;
    private int serviceFeeFail = 0;
    private int drvFee = 0;

    private String callFlag = "";
    private String serviceFeeMsg = "";
    private String driverMsg = "";

    /**
     * The "1" default survives only with the no-argument constructor. The JSON constructor
     * replaces it with "" when meter_add is absent.
     */
    private String meterAdd = "1";
    private String watMemo = "";
    private String title = "";

    public ServiceFee() {
    }

    /**
     * optInt gives 0 when a key is missing or not numeric.
     */
    public ServiceFee(JSONObject info) {
        callFlag = info.optString("callflag");
        serviceFee = info.optInt("svc_fee");
        serviceFeeFail = info.optInt("svc_fee_fail");
        drvFee = info.optInt("drv_fee");

        serviceFeeMsg = info.optString("svc_msg");
        driverMsg = info.optString("drv_msg");

        meterAdd = info.optString("meter_add");
        watMemo = info.optString("wat_memo");
        title = info.optString("title");
    }

    public int getServiceFee() {
        return serviceFee;
    }

    public int getServiceFeeFail() {
        return serviceFeeFail;
    }

    public int getDrvFee() {
        return drvFee;
    }

    public String getCallFlag() {
        return callFlag;
    }

    public String getServiceFeeMsg() {
        return serviceFeeMsg;
    }

    public String getDriverMsg() {
        return driverMsg;
    }

    public String getMeterAdd() {
        return meterAdd;
    }

    public String getWatMemo() {
        return watMemo;
    }

    public String getTitle() {

        return title;
    }
}
