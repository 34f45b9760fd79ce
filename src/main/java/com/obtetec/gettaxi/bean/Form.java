/*
 * One way of ordering offered by a service, such as calling a taxi or one kind of booking: its
 * name and the url key that tells the screens which it is, plus the icon the map screen gives it.
 * The icon is a Drawable and is not serialized.
 */
package com.obtetec.gettaxi.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Form implements Serializable {
    private String name = "";
    private String url = "";
    private transient Drawable drawable = null;

    public Form(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public Form(JSONObject obj) {
        this(obj.optString("name"), obj.optString("url"));
    }

    public Form(Form form) {
        this(form.name, form.url);
        this.drawable = form.drawable;
    }

    /**
     * Entries that are not objects are skipped; a null array gives an empty list.
     */
    public static ArrayList<Form> initByJsonArray(JSONArray arr) {
        ArrayList<Form> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) list.add(new Form(obj));
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
