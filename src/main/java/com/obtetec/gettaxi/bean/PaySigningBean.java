/*
 * Holds one signing record parsed from a server JSON object: company, department, project, memo,
 * reason, a task list and a quota map, plus many Y/N options. The JSON constructor turns the
 * server's flag encodings ("Y", "true", "1") into booleans and full-width separators into ASCII.
 * The setters let callers overwrite the user-entered fields and the lock state, which never comes
 * from JSON. Custom writeObject/readObject carry the quota map through Java serialization, and
 * toString rebuilds a JSON subset using the same keys the constructor reads.
 */
package com.obtetec.gettaxi.bean;

import android.util.SparseArray;

import com.obtetec.util.CrashUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySigningBean implements Serializable {
    private String companyId;

    private String signingNo;

    private String companyName;
    private String department;
    private boolean nego;
    private String helpMsg;

    /**
     * Parsed from is_ridetm. Defaults to true when the key is absent.
     */
    private boolean rideTime;//是否需要填寫搭車時間
    private String rideTimeMsg;

    /**
     * Raw bill_type text from the server. It is kept as a string, so it should be compared with
     * the MODE_* constants below using equals.
     */
    private String mode;
    public static final String MODE_MPOINT = "0";//By M Point Deduction扣除M Point
    public static final String MODE_NORMAL = "1";//By CC Deduction刷加盟簽帳金融卡
    public static final String MODE_PREPAY = "2";//Prepay Card預付卡
    public static final String MODE_CREDITPAY = "3";//By credit card信用卡
    public static final String MODE_REIMBURSE = "4";//實體卡報銷
    public static final String MODE_DISCOUNT = "5";//折價卷

    private String discountPercent;
    private boolean returnRiderInfo;
    private String memo;
    private String projectId;

    private String reason;
    private boolean memoFlag;
    private String dynamic_flag;
    private String dynamic_flag_flag;
    private String cond;
    private String cond_flag;

    private String ppeTel;

    private String carpoolHelpMsg;
    private boolean carpool; //coride_flag 合乘
    private boolean taskMode;
    /**
     * Stays null when the JSON has no task key, so getTask(int) needs a non-null list and an index
     * below its size.
     */
    private ArrayList<SigningTask> task;

    private String noCorideMsg1;
    private String noCorideMsg2;
    private int lmtgrp;

    private boolean newVersion;

    private String memIdNotTel;
    private String appTask;
    private String appCostid;
    private String appEntry;

    /**
     * Filled only through setSigningTask. The constructor never sets it.
     */
    private SigningTask signingTask;

    /**
     * Set only by setSigning. It is false after parsing.
     */
    private boolean isListSelected;
    private boolean isQRPaper;

    private String memName;
    private boolean isMemNameRequired;
    private String emCodeTitle;
    private String emCode;
    private boolean isEmCodeRequired;

    private boolean isAppCostidRequired;
    private boolean isShowRemark;

    private boolean isAddrMust;

    private String bookingCancelPaymentType;
    private boolean allowFixFare;
    private boolean allowBooking;

    private String tipChargeType;
    private String peakFixfareChargeType;
    private boolean negoChgInhibit;

    /**
     * Tip and peak charge types use the same "company" and "employee" texts but are separate sets,
     * read from tipChargeType and peakFixfareChargeType.
     */
    public static final String TIP_CHARGE_TYPE_COMPANY = "company";
    public static final String TIP_CHARGE_TYPE_EMPLOYEE = "employee";
    public static final String TIP_CHARGE_TYPE_NONE = "none";

    public static final String PEAK_CHARGE_TYPE_COMPANY = "company";
    public static final String PEAK_CHARGE_TYPE_EMPLOYEE = "employee";

    public static final String CANCEL_TYPE_CREDIT_CARD = "CREDITCARD_WITH_FEE";

    /**
     * The lock fields are never parsed from JSON. They stay false or null until the setters run.
     */
    private boolean isLock;
    private String lockMsg;
    private boolean lockEnable;

    /**
     * Parses the text and delegates. Malformed JSON throws JSONException before any field is set.
     */
    public PaySigningBean(String signingJson) throws JSONException {
        this(new JSONObject(signingJson));
    }

    public PaySigningBean(JSONObject data) throws JSONException {
        // On Android, optString returns "" for a missing key and the text "null" for a JSON null.
        // The null checks further down depend on this.
        companyId = data.optString("ppe_comid");

        // signing version
        newVersion = data.has("isNewVersion")
                ? data.optBoolean("isNewVersion")
                : "1".equals(data.optString("ver"));

        ppeTel = data.optString("ppe_tel");
        // Prefers the id key and falls back to ppe_id, so a record carrying both keeps id.
        signingNo = data.optString(data.has("id") ? "id" : "ppe_id");
        companyName = data.optString("cname");
        // Full-width backslash, vertical bar and slash become their ASCII forms. For example "A／B"
        // becomes "A/B". The same mapping is applied to project_id, memo and reason.
        department = data.optString("depno", "").replace("＼", "\\").replace("｜", "|").replace("／", "/");
        // Only the exact text "1" enables nego. A missing key defaults to "0", which gives false.
        nego = "1".equals(data.optString("nego", "0"));
        dynamic_flag = data.optString("dynamic_flag", "");
        dynamic_flag_flag = data.optString("dynamic_flag_flag", "");
        cond = data.optString("cond", "");
        cond_flag = data.optString("cond_flag", "");
        // matches() tests the whole string, so only a single y, Y or ? gives true. For example "N"
        // gives false and "yes" gives false, while a missing key defaults to "Y" and gives true.
        rideTime = data.optString("is_ridetm", "Y").matches("[yY?]");
        // Upper-casing makes "y" count as well as "Y". taskMode below reads the same key but
        // accepts only exact "Y" or "true", so "y" sets carpool without taskMode. Text saved by
        // toString has no task_coride_flag, so its coride_flag is read instead.
        carpool = "Y".equals(data.optString("task_coride_flag", data.optString("coride_flag")).toUpperCase());
        helpMsg = data.optString("com_help_msg");
        rideTimeMsg = data.optString("no_ridetm_msg", "");
        mode = data.optString("bill_type");
        // carpool help
        carpoolHelpMsg = data.optString("coride_help_msg2");
        noCorideMsg1 = data.optString("no_coride_msg1", "");
        noCorideMsg2 = data.optString("no_coride_msg2", "");

        discountPercent = data.optString("discount_percent");

        memIdNotTel = data.optString("memIdNotTel");
        appTask = data.optString("app_task");
        appCostid = data.optString("app_costid");
        appEntry = data.optString("app_entry");

        if (data.has("task"))
            task = SigningTask.initByJsonArray(newVersion, data.optJSONArray("task"));

        taskMode = "Y".equals(data.optString("task_coride_flag"))
                || "true".equals(data.optString("task_coride_flag"));

        projectId = data.optString("project_id", "").replace("＼", "\\").replace("｜", "|").replace("／", "/");
        memoFlag = "Y".equals(data.optString("memo_flag"))
                || "true".equals(data.optString("memo_flag"));
        memo = data.optString("memo", "").replace("＼", "\\").replace("｜", "|").replace("／", "/");
        reason = data.optString("reason", "").replace("＼", "\\").replace("｜", "|").replace("／", "/");

        returnRiderInfo = "Y".equals(data.optString("rider_info_flag").toUpperCase());

        // A missing or empty quota array leaves quota null rather than an empty map. getQuota and
        // toString must handle null.
        JSONArray quotaArray = data.optJSONArray("quota");
        if (quotaArray != null && quotaArray.length() > 0) {
            quota = new SparseArray<>(quotaArray.length());
            for (int i = 0; i < quotaArray.length(); i++) {
                JSONObject tier = quotaArray.getJSONObject(i);
                // getJSONObject, getInt and getString throw JSONException on a missing or
                // wrong-typed entry, which aborts the whole constructor. append keeps keys sorted,
                // and a repeated RiderQuota replaces the earlier text.
                quota.append(tier.getInt("RiderQuota"), tier.getString("s_txt"));
            }
        }

        // A missing or non-numeric lmtgrp gives 0.
        lmtgrp = data.optInt("lmtgrp");
        isQRPaper = "Y".equals(data.optString("is_QR_paper_ppe")) || "true".equals(data.optString("is_QR_paper_ppe"));

        // Removes every "null" substring, so a JSON null (read as "null") becomes "". The same is
        // done for em_code.
        memName = data.optString("mem_name", "").replace("null", "");
        isMemNameRequired = "Y".equals(data.optString("mem_name_required")) || "true".equals(data.optString("mem_name_required"));

        emCodeTitle = data.optString("em_code_title", "");
        emCode = data.optString("em_code", "").replace("null", "");
        isEmCodeRequired = "Y".equals(data.optString("em_code_required")) || "true".equals(data.optString("em_code_required"));

        isAppCostidRequired = "Y".equals(data.optString("app_costid_required")) || "true".equals(data.optString("app_costid_required"));

        isShowRemark = "Y".equals(data.optString("show_remark")) || "true".equals(data.optString("show_remark"));
        // Only "1" counts here. "Y" and "true" give false, unlike the neighbouring flags.
        isAddrMust =  "1".equals(data.optString("addr_must"));

        bookingCancelPaymentType = data.optString("booking_cancel_payment_type");

        // optString never returns null, so these equals calls on the result cannot throw.
        allowFixFare = data.optString("allow_fix_fare").equals("1");
        allowBooking = data.optString("allow_booking").equals("1");
        tipChargeType = data.optString("tip_charge_type");
        peakFixfareChargeType = data.optString("peak_fixfare_charge_type");
        negoChgInhibit = data.optString("nego_chg_inhibit").equals("1");
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setSigningNo(String signingNo) {
        this.signingNo = signingNo;
    }

    public String getSigningNo() {
        return signingNo;
    }

    public String getDepartment() {
        return department;
    }

    public boolean isNego() {
        return nego;
    }

    public String getHelpMsg() {
        // A JSON null in com_help_msg is read as "null" and shown as "". A missing key already
        // gives "".
        if (helpMsg.equals("null")) {
            return "";
        }
        return helpMsg;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getReason() {
        return reason;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return memo;
    }

    public boolean isMemoFlag() {
        return memoFlag;
    }

    public String getDynamic_flag() {
        return dynamic_flag;
    }

    public String getDynamic_flag_flag() {
        return dynamic_flag_flag;
    }

    public String getCond() {
        return cond;
    }

    public String getCond_flag() {
        return cond_flag;
    }

    public boolean isRideTime() {
        return rideTime;
    }

    public String getRideTimeMsg() {
        return rideTimeMsg;
    }

    public void setCarpool(boolean carpool) {
        this.carpool = carpool;
    }

    public boolean isCarpool() {
        return carpool;
    }

    /**
     * Returns null when the JSON carried no quota entries.
     */
    public SparseArray<String> getQuota() {
        return quota;
    }

    public String getMode() {
        return mode;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public boolean isReturnRiderInfo() {
        return returnRiderInfo;
    }

    /**
     * Replaces all user-entered signing fields in one call. Any argument passed as null is stored
     * as null, and toString then drops that key.
     */
    public void setSigning(String department, String projectId, String memo, String reason,
                           boolean isListSelected, String memName, String emCode) {
        this.department = department;
        this.projectId = projectId;
        this.memo = memo;
        this.reason = reason;
        this.isListSelected = isListSelected;
        this.memName = memName;
        this.emCode = emCode;
    }

    public String getCarpoolHelpMsg() {
        return carpoolHelpMsg;
    }

    public boolean isTaskMode() {
        return taskMode;
    }

    public void setTask(ArrayList<SigningTask> task) {
        this.task = task;
    }

    public ArrayList<SigningTask> getTask() {
        return task;
    }

    /**
     * Throws if task is null or i is outside 0..size-1.
     */
    public SigningTask getTask(int i) {
        return task.get(i);
    }

    public void setSigningTask(SigningTask signingTask) {
        this.signingTask = signingTask;
    }

    public SigningTask getSigningTask() {
        return signingTask;
    }

    public String getNoCorideMsg1() {
        return noCorideMsg1;
    }

    public String getNoCorideMsg2() {
        return noCorideMsg2;
    }

    public int getLmtgrp() {
        return lmtgrp;
    }

    public void setIsNewVersion(boolean isNewVersion) {
        this.newVersion = isNewVersion;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public String getPpeTel() {
        return ppeTel;
    }

    public String getAppTask() {
        return appTask;
    }

    public String getMemIdNotTel() {
        return memIdNotTel;
    }

    public String getAppEntry() {
        return appEntry;
    }

    public String getAppCostid() {
        return appCostid;
    }

    public boolean isListSelected() {
        return isListSelected;
    }

    public boolean isQRPaper() {
        return isQRPaper;
    }

    public String getMemName() {
        return memName;
    }

    public boolean isMemNameRequired() {
        return isMemNameRequired;
    }

    public String getEmCodeTitle() {
        return emCodeTitle;
    }

    public String getEmCode() {
        return emCode;
    }

    public boolean isEmCodeRequired() {
        return isEmCodeRequired;
    }

    public boolean isAppCostidRequired() {
        return isAppCostidRequired;
    }

    public boolean isShowRemark() {
        return isShowRemark;
    }

    public boolean isAddrMust() {
        return isAddrMust;
    }

    public String getBookingCancelPaymentType() {
        return bookingCancelPaymentType;
    }

    public boolean isAllowBooking() {
        return allowBooking;
    }

    public boolean isAllowFixFare() {
        return allowFixFare;
    }

    public String getTipChargeType() {
        return tipChargeType;
    }

    public String getPeakFixfareChargeType() {
        return peakFixfareChargeType;
    }

    public boolean isNegoChgInhibit() {
        return negoChgInhibit;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLockMsg(String lockMsg) {
        // Normalises null to "", so getLockMsg never returns null.
        this.lockMsg = lockMsg == null ? "" : lockMsg;
    }

    public String getLockMsg() {
        // Covers the case where setLockMsg was never called and lockMsg is still null.
        if (lockMsg != null)
            return lockMsg;

        return "";
    }

    public void setLockEnable(boolean lockEnable) {
        this.lockEnable = lockEnable;
    }

    public boolean isLockEnable() {
        return lockEnable;
    }

    // SparseArray is not serializable; written by hand in writeObject/readObject
    public transient SparseArray<String> quota;

    /**
     * Writes the default fields first, then quota as a count followed by key/value pairs.
     * readObject must read them in exactly this order.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        if (quota != null) {
            oos.writeInt(quota.size());
            for (int i = 0; i < quota.size(); i++) {
                oos.writeInt(quota.keyAt(i));
                oos.writeObject(quota.valueAt(i));
            }
        } else {
            // The count -1 marks a null quota, so it comes back as null rather than an empty map.
            oos.writeInt(-1);
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        int size = ois.readInt();
        // A count of 0 restores an empty map, while -1 leaves quota null, keeping the two cases
        // distinct.
        if (size >= 0) {
            quota = new SparseArray<>(size);
            for (int i = 0; i < size; i++) {
                quota.append(ois.readInt(), (String) ois.readObject());
            }
        }
    }

    @Override
    public String toString() {
        // Writes only a subset of fields. Task, mode and the lock state are not included.
        JSONObject root = new JSONObject();
        try {
            root.put("ppe_comid", companyId);
            root.put("ppe_id", signingNo);
            root.put("depno", department);
            // Booleans are re-encoded as the strings the constructor accepts: nego as "1"/"0" and
            // is_ridetm as "Y"/"N", which the ride-time regex reads back correctly.
            root.put("nego", nego ? "1" : "0");
            root.put("com_help_msg", helpMsg);
            root.put("project_id", projectId);
            root.put("memo", memo);
            root.put("reason", reason);
            root.put("dynamic_flag", dynamic_flag);
            root.put("dynamic_flag_flag", dynamic_flag_flag);
            root.put("cond", cond);
            root.put("cond_flag", cond_flag);
            root.put("is_ridetm", rideTime ? "Y" : "N");
            root.put("no_ridetm_msg", rideTimeMsg);

            // coride
            root.put("coride_flag", carpool ? "Y" : "N");
            root.put("coride_help_msg2", carpoolHelpMsg);

            root.put("rider_info_flag", returnRiderInfo ? "Y" : "N");

            JSONArray quotaJSONArray = new JSONArray();
            JSONObject quotaJSONObject;

            if (quota != null) {
                for (int i = 0; i < quota.size(); i++) {
                    quotaJSONObject = new JSONObject();
                    quotaJSONObject.put("RiderQuota", quota.keyAt(i));
                    quotaJSONObject.put("s_txt", quota.valueAt(i));
                    quotaJSONArray.put(quotaJSONObject);
                }
                // The quota key is added only when quota is non-null. Each entry uses the
                // RiderQuota and s_txt names the constructor expects.
                root.put("quota", quotaJSONArray);
            }
        } catch (Exception e) {
            // Any failure is logged and the JSON built so far is still returned, so the output may
            // be partial.
            CrashUtil.logException(e);
        }

        return root.toString();
    }
}
