/*
 * Holds the server's reply for a call-car outcome. The constructor pulls the type, title, message,
 * failure message and close text out of one JSON object. It also turns the "button" array into
 * Button objects, each carrying a label, a business code, a condition and an optional tip amount.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 與叫車有關的Response
 */

public class NoCarSwitch implements Serializable {
    private String type, title, message, failMessage, textClose;
    private ArrayList<Button> buttonList;

    /**
     * A null object leaves every field null, while a missing string key becomes an empty string
     * through optString.
     */
    public NoCarSwitch(JSONObject js) {
        if (js != null) {
            type = js.optString("type");
            title = js.optString("title");
            message = js.optString("msg");
            failMessage = js.optString("failmsg");
            textClose = js.optString("text_close");

            JSONArray jsonArray = js.optJSONArray("button");
            // buttonList stays null, not empty, when the array is absent or has no elements, so
            // callers must check for null before iterating.
            if (jsonArray != null && jsonArray.length() > 0) {
                buttonList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element yields a Button whose fields are all null, false and
                    // zero, and that Button is still added.
                    buttonList.add(new Button(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public String getTextClose() {
        return textClose;
    }

    public ArrayList<Button> getButtonList() {
        return buttonList;
    }

    public class Button implements Serializable {
        public String text, business, cond;
        public boolean isTipAction;
        public int tipValue;

        public Button(JSONObject js) {
            if (js != null) {
                text = js.optString("text");
                business = js.optString("business");
                cond = js.optString("cond");
                isTipAction = js.optBoolean("tip");
                tipValue = js.optInt("tip_value");
            }
        }

        public String getText() {
            return text;
        }

        public String getBusiness() {
            return business;
        }

        public String getCond() {
            return cond;
        }

        /**
         * The amount counts only when the button is flagged as a tip action, so a button with tip
         * false and tip_value 50 returns 0.
         */
        public int getTipValue() {
            return isTipAction ? tipValue : 0;
        }

        public boolean isTipAction() {
            return isTipAction;
        }
    }
}
