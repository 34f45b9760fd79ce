/*
 * The update notice the server may ask the app to show: its content and its buttons, each with a
 * text and an optional target url opened on tap.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Update notice built from one JSON object: the content text plus its buttons, kept in the order
 * the server listed them.
 */
public class UpdateAlert implements Serializable {
    private String content = "";
    private ArrayList<AlertButtonList> alertButtonList = new ArrayList<>();

    public UpdateAlert(JSONObject obj) {
        // Turns each two-character sequence backslash-n into a real line break, so server text
        // like "A\nB" shows on two lines. optString gives "" when the key is missing, so replace
        // never sees null.
        this.content = obj.optString("Content").replace("\\n", "\n");
        // A missing ButtonList leaves the list empty, and entries that are not objects are
        // skipped.
        JSONArray buttons = obj.optJSONArray("ButtonList");
        if (buttons != null) {
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject button = buttons.optJSONObject(i);
                if (button != null) {
                    // A button without Text or Target gets "" for it, so an empty target means no
                    // url to open.
                    alertButtonList.add(new AlertButtonList(button.optString("Text"), button.optString("Target")));
                }
            }
        }
    }

    public String getContent() {
        return content;
    }

    public ArrayList<AlertButtonList> getAlertButtonList() {
        return alertButtonList;
    }

    /**
     * One button of the notice: a single text and target pair.
     */
    public static class AlertButtonList implements Serializable {
        private String text;
        private String target;

        public AlertButtonList(String text, String target) {
            this.text = text;
            this.target = target;
        }

        public String getText() {
            return text;
        }

        public String getTarget() {
            return target;
        }
    }
}
