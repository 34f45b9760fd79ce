/*
 * One choice of a courier order's list (a kind of goods or a way to pay): the value sent to the
 * server and the title shown.
 */
package com.obtetec.gettaxi.callcase.data;

import org.json.JSONObject;

public class CallCaseSelectedItem {
    private final String value;
    private final String title;

    public CallCaseSelectedItem(JSONObject json) {
        value = json.optString("value");
        title = json.optString("title");
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
