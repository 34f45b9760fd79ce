/*
 * One fare code a signing company lets its members charge a trip to: code and name. Passed back
 * from the picker as an extra, so it is serializable.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigningFareCode implements Serializable {
    private String code = "";
    private String name = "";

    public SigningFareCode(JSONObject obj) {
        this.code = obj.optString("Code");
        this.name = obj.optString("Name");
    }

    /**
     * Entries that are not objects are skipped; a null array gives an empty list.
     */
    public static ArrayList<SigningFareCode> initByJsonArray(JSONArray arr) {
        ArrayList<SigningFareCode> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) list.add(new SigningFareCode(obj));
            }
        }
        return list;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
