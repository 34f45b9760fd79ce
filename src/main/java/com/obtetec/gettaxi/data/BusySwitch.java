/*
 * A busy-mode switch of the dispatch settings: when the fleet of the given type is busy, the user
 * is offered another business and condition, with the message to ask and the one shown when the
 * switch fails.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BusySwitch implements Serializable {
    private String type = "";
    private String message = "";
    private String switchBusiness = "";
    private String switchCondition = "";
    private String failMessage = "";

    public BusySwitch(JSONObject obj) {
        this.type = obj.optString("type");
        this.message = obj.optString("msg").replace("\\n", "\n");
        this.switchBusiness = obj.optString("switch_business");
        this.switchCondition = obj.optString("switch_condition");
        this.failMessage = obj.optString("fail_msg").replace("\\n", "\n");
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getSwitchBusiness() {
        return switchBusiness;
    }

    public String getSwitchCondition() {
        return switchCondition;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
