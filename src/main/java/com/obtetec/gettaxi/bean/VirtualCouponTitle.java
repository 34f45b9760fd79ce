/*
 * Titles of the several kinds of coupons from the auto-select coupon settings: each key is a
 * coupon kind and its value the title shown for it. Kept in key order.
 */
package com.obtetec.gettaxi.bean;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class VirtualCouponTitle extends LinkedHashMap<String, String> {

    public VirtualCouponTitle(JSONObject obj) {
        super();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, obj.optString(key));
        }
    }
}
