/*
 * One saved place: its local row id (empty for a place not stored yet), its name and its Address.
 * The static helpers read the favorites kept in FavoriteDb: the home and company entries by
 * their localized names, and the list of the others. initByJsonArray turns the server's saved
 * places (name, addr, lat, lng) into beans.
 */
package com.obtetec.gettaxi.bean;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.database.FavoriteDb;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteBean implements Serializable {
    private String id = "";
    private String name = "";
    private Address address = null;

    public FavoriteBean(String id, String name, Address address) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Entries that are not objects or lack a position are skipped.
     */
    public static ArrayList<FavoriteBean> initByJsonArray(JSONArray arr) {
        ArrayList<FavoriteBean> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            double lat = obj.optDouble("lat");
            double lng = obj.optDouble("lng");
            if (Double.isNaN(lat) || Double.isNaN(lng)) continue;
            Address address = new Address(obj.optString("addr"), new LatLng(lat, lng));
            address.setAddress(obj.optString("addr"));
            list.add(new FavoriteBean(obj.optString("id", ""), obj.optString("name"), address));
        }
        return list;
    }

    public static FavoriteBean getFavoriteHome(Context context) {
        return getByName(context, context.getString(R.string.favorite_home));
    }

    public static FavoriteBean getFavoriteCompany(Context context) {
        return getByName(context, context.getString(R.string.favorite_company));
    }

    private static FavoriteBean getByName(Context context, String name) {
        FavoriteDb db = new FavoriteDb(context);
        db.open();
        FavoriteBean bean = db.getByName(name);
        db.close();
        return bean;
    }

    /**
     * The saved places other than home and company.
     */
    public static ArrayList<FavoriteBean> getFavoriteList(Context context) {
        FavoriteDb db = new FavoriteDb(context);
        db.open();
        ArrayList<FavoriteBean> list = db.getAll(context);
        db.close();
        return list;
    }
}
