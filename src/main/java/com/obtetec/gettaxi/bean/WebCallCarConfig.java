/*
 * One entry of the web call-car configuration: a setting's key and its value. The web call-car
 * screen only calls once the list has arrived.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class WebCallCarConfig implements Serializable {
    private String key = "";
    private String value = "";

    public WebCallCarConfig(JSONObject obj) {
        this.key = obj.optString("key");
        this.value = obj.optString("value");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
