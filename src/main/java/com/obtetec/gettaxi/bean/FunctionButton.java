/*
 * One button of the help and personal pages as the server lists them: its name, icon url, page
 * action code and target, and an optional alert (title and content) to confirm before the action.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionButton implements Serializable {
    private String name = "";
    private String icon = "";
    private String action = "";
    private String target = "";
    private String alertTitle = "";
    private String alertContent = "";

    public FunctionButton(JSONObject obj) {
        this.name = obj.optString("Name");
        this.icon = obj.optString("Icon");
        this.action = obj.optString("Action");
        this.target = obj.optString("Target");
        JSONObject alert = obj.optJSONObject("Alert");
        if (alert != null) {
            this.alertTitle = alert.optString("Title");
            this.alertContent = alert.optString("Content");
        }
    }

    /**
     * Entries that are not objects are skipped; a null array gives an empty list.
     */
    public static ArrayList<FunctionButton> initByJsonArray(JSONArray arr) {
        ArrayList<FunctionButton> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) list.add(new FunctionButton(obj));
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

    public String getTarget() {
        return target;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertContent() {
        return alertContent;
    }
}
