/*
 * Holds one entry for a QR signing list, either parsed from server JSON or wrapping a PayMethod.
 * payUi records which way it was built: 4 for JSON, 3 for a PayMethod, and 0 from the no-argument
 * constructor. The lock and negotiation fields are read once and are never changed later.
 */
package com.obtetec.gettaxi.bean;

import com.obtetec.gettaxi.data.PayMethod;

import java.io.Serializable;

import org.json.JSONObject;

public class QRSigningItem implements Serializable {
    private int payUi;

    private String ppeName = "";
    private String ppId = "";
    private int taskId = -1;
    private String taskName = "";

    private String ppeComId = "";
    private String negoOnAddr = "";
    private String negoOFAddr = "";
    private int negoPrice = 0;
    private String negoMemo = "";
    private boolean isLock = false;
    private String lockMsg = "";
    private boolean lockEnable = false;

    public QRSigningItem(JSONObject item) {
        payUi = PayMethod.PAY_UI_EBILL;

        ppeName = item.optString("PpeName");
        ppId = item.optString("PpId");
        // optInt gives 0 for a missing TaskId, overriding the field's -1 initializer.
        taskId = item.optInt("TaskId");
        taskName = item.optString("TaskName");

        ppeComId = item.optString("PpeComid");
        negoOnAddr = item.optString("NegoOnAddr", "");
        negoOFAddr = item.optString("NegoOfAddr", "");
        negoPrice = item.optInt("NegoPrice", 0);
        negoMemo = item.optString("NegoMemo", "");
        isLock = item.optBoolean("IsLocked", false);
        lockMsg = item.optString("LockedMsg", "");
        lockEnable = item.optBoolean("LockEnable", false);
    }

    public QRSigningItem() {
    }

    public QRSigningItem(PayMethod payMethod) {
        // Calls this() so every field other than payUi and ppeName keeps its initializer default,
        // such as taskId -1.
        this();
        this.payUi = PayMethod.PAY_UI_BILL;
        this.ppeName = payMethod.getTitle();
    }

    public int getPayUi() {
        return payUi;
    }

    public String getPpeName() {
        return ppeName;
    }

    public String getPpId() {
        return ppId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getPpeComId() {
        return ppeComId;
    }

    public String getNegoOnAddr() {
        return negoOnAddr;
    }

    public String getNegoOFAddr() {
        return negoOFAddr;
    }

    /**
     * Returns the number as text. It is "0" when NegoPrice was absent.
     */
    public String getNegoPrice() {
        return String.valueOf(negoPrice);
    }

    public String getNegoMemo() {
        return negoMemo;
    }

    public boolean isLock() {
        return isLock;
    }

    public String getLockMsg() {
        return lockMsg;
    }

    public boolean isLockEnable() {
        return lockEnable;
    }
}
