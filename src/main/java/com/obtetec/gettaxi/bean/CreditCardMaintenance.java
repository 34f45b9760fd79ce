/*
 * Describes a credit-card maintenance window, parsed from JSON start and end timestamps plus an
 * alert message, and reports whether the current time falls inside it.
 */
package com.obtetec.gettaxi.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CreditCardMaintenance {
    /**
     * The pattern has no zone, so timestamps are read in the device's default time zone.
     */
    public static final SimpleDateFormat SDF =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    public Date startDate;
    public Date endDate;
    public String alertMsg;

    public CreditCardMaintenance(JSONObject obj) {
        try {
            String startStr = obj.optString("start_date", "");
            String endStr = obj.optString("end_date", "");
            if (!startStr.isEmpty()) {
                this.startDate = SDF.parse(startStr);
            }
            // If parsing the start throws, the end is never parsed, so one bad start value leaves
            // both dates null.
            if (!endStr.isEmpty()) {
                this.endDate = SDF.parse(endStr);
            }
        } catch (ParseException e) {
            // 日期解析失敗時不阻斷，startDate/endDate 保持 null，isUnderMaintenance() 回傳 false
        }
        this.alertMsg = obj.optString("alert_msg", "");
    }

    public boolean isUnderMaintenance() {
        if (startDate == null || endDate == null) return false;
        Date now = new Date();
        // Both ends are exclusive: a moment exactly at start or end does not count as under
        // maintenance.
        return now.after(startDate) && now.before(endDate);
    }

    public String getAlertMsg() {
        return alertMsg;
    }
}
