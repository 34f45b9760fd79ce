/*
 * Coupon reminders from the auto-select coupon settings: each key is a call flag and its value
 * the message shown when a coupon of that flag cannot be used in the region. Kept in key order.
 */
package com.obtetec.gettaxi.bean;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CouponAlert extends LinkedHashMap<String, String> {

    public CouponAlert(JSONObject obj) {
        super();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, obj.optString(key));
        }
    }
}
