/*
 * Turns one JSON object into a fixed set of signing-task settings: quota, aid, trip, shared-ride
 * and location limits. initByJsonArray builds a list of them from a JSONArray, one constructor
 * call per entry. The constructor reads every value through opt accessors, so an absent key gives
 * 0, an empty string or false rather than an error. The only state that can change after
 * construction is the SigningFareCode, which never comes from JSON and stays null until
 * setSigningFareCode is called.
 */
package com.obtetec.gettaxi.bean;

import com.obtetec.util.CrashUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigningTask implements Serializable {
    private int taskId;
    private String name;
    private boolean corideFlag;
    private boolean accumQuotaFlag;
    private int taskQuota;
    private String fareCodeMode;
    private String aidMode;
    private String aidPeriod;
    private int aidMaxAmt;
    private int aidPercent;
    private int aidDeductible;
    private boolean tripLimit;
    private int tripNo;
    private String tripPeriod;
    private String carType;
    private int shPaxQuote;
    private int shMaxPax;
    private int totalMaxAmt;
    private int totalPeriod;
    private boolean locLimit;

    public SigningTask(boolean isMvpn, JSONObject obj) throws JSONException {
        this.taskId = obj.optInt("taskId");
        this.name = obj.optString("Name");
        // Flags parsed this way accept either "Y" or "true". Any other text becomes false,
        // including a missing key, for which optString gives "".
        this.corideFlag = ("Y".equals(obj.optString("coride_flag")) || "true".equals(obj.optString("coride_flag")));
        this.accumQuotaFlag = ("Y".equals(obj.optString("accum_quota_flag"))
                || "true".equals(obj.optString("accum_quota_flag")));
        // the quota may arrive under either spelling of the key
        this.taskQuota = obj.optInt(obj.has("task_quote") ? "task_quote" : "task_quota");
        this.fareCodeMode = obj.optString("fare_code");
        this.aidMode = obj.optString("aid_mode");
        this.aidPeriod = obj.optString("aid_period");
        this.aidMaxAmt = obj.optInt("aid_maxamt");
        this.aidPercent = obj.optInt("aid_percent");
        this.aidDeductible = obj.optInt("aid_deductible");
        // Unlike the other flags, trip_limit is true only for "Y". A value of "true" yields false
        // here.
        this.tripLimit = "Y".equals(obj.optString("trip_limit"));
        this.tripNo = obj.optInt("trip_no");
        this.tripPeriod = obj.optString("trip_period");
        this.carType = obj.optString("car_type");
        this.shPaxQuote = obj.optInt("sh_pax_quote");
        this.shMaxPax = obj.optInt("sh_max_pax");
        this.totalMaxAmt = obj.optInt("total_maxamt");
        this.totalPeriod = obj.optInt("total_period");

        this.locLimit = ("Y".equals(obj.optString("loc_limit")) || "true".equals(obj.optString("loc_limit")));

    }

    /**
     * Builds the list in array order and passes isMvpn unchanged to each constructor call. An
     * entry that is not an object, or whose parsing throws, is logged through CrashUtil and
     * skipped, so the result can be shorter than jArray. An empty array gives an empty list.
     */
    public static ArrayList<SigningTask> initByJsonArray(boolean isMvpn, JSONArray jArray) throws JSONException {
        // Capacity is preset to the array length, which is the most entries the loop can add.
        ArrayList<SigningTask> signingTasks = new ArrayList<SigningTask>(jArray.length());

        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject taskJson = jArray.getJSONObject(i);
                SigningTask task = new SigningTask(isMvpn, taskJson);
                signingTasks.add(task);
            } catch (Exception e) {
                CrashUtil.logException(e);
                continue;
            }//try
        }//for

        return signingTasks;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public boolean isAccumQuotaFlag() {
        return accumQuotaFlag;
    }

    public boolean isCorideFlag() {
        return corideFlag;
    }

    public int getTaskQuota() {
        return taskQuota;
    }

    public String getFareCodeMode() {
        return fareCodeMode;
    }

    public String getAidMode() {
        return aidMode;
    }

    public String getAidPeriod() {
        return aidPeriod;
    }

    public int getAidMaxAmt() {
        return aidMaxAmt;
    }

    public int getAidPercent() {
        return aidPercent;
    }

    public int getAidDeductible() {
        return aidDeductible;
    }

    public boolean isTripLimit() {
        return tripLimit;
    }

    public int getTripNo() {
        return tripNo;
    }

    public int getTotalPeriod() {
        return totalPeriod;
    }

    public String getCarType() {
        return carType;
    }

    public int getShPaxQuote() {
        return shPaxQuote;
    }

    public int getShMaxPax() {
        return shMaxPax;
    }

    public int getTotalMaxAmt() {
        return totalMaxAmt;
    }

    public String getTripPeriod() {
        return tripPeriod;
    }

    public boolean isLocLimit() {
        return locLimit;
    }

    /**
     * Attaches the fare code after construction. getSigningFareCode returns null until this has
     * been called.
     */
    public void setSigningFareCode(SigningFareCode signingFareCode) {
        this.signingFareCode = signingFareCode;
    }

    public SigningFareCode getSigningFareCode() {
        return signingFareCode;
    }

    private SigningFareCode signingFareCode;

}
