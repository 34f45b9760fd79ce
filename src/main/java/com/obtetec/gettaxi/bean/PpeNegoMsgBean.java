/*
 * Holds one negotiated-fare message: price, memo, driver memo, pickup and drop-off text, optional
 * geocoded addresses and radii. It is built either from server JSON or directly from values
 * through the second constructor. Two disable flags start false and are changed only by their
 * setters. toString writes a JSON form using the price and nego_memo key names.
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.CrashUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PpeNegoMsgBean implements Serializable {

    private int sn;

    private String ppe_comid;
    private String price;
    private String nego_memo;
    private String of_addr;
    private String on_addr;
    private String drv_memo;

    private Address onAddress;
    private Address ofAddress;

    private boolean isOnAddressDisable;
    private boolean isOffAddressDisable;

    private int on_radius;
    private int of_radius;

    public PpeNegoMsgBean(String msg) throws JSONException {
        this(new JSONObject(msg));
    }

    public PpeNegoMsgBean(JSONObject data) throws JSONException {
        // A missing sn gives -1.
        sn = data.optInt("sn", -1);
        ppe_comid = data.optString("ppe_comid", "");
        // nego_fee wins when present, otherwise price is read. A missing price gives "".
        price = data.optString(!data.has("nego_fee") ? "price" : "nego_fee");
        // memo takes priority over nego_memo.
        nego_memo = data.has("memo") ? data.optString("memo") : data.optString("nego_memo", "");
        on_addr = data.optString("on_addr", "");
        of_addr = data.optString("of_addr", "");

        // An Address is built only when real_on_addr is non-empty, otherwise onAddress stays null.
        // on_y is used as latitude and on_x as longitude, each defaulting to 0.
        if (data.optString("real_on_addr", "").length() > 0) {
            onAddress = new Address(data.optString("real_on_addr", ""),
                                    new LatLng(data.optDouble("on_y", 0),
                                               data.optDouble("on_x", 0)));
        }

        if (data.optString("real_of_addr", "").length() > 0) {
            ofAddress = new Address(data.optString("real_of_addr", ""),
                                    new LatLng(data.optDouble("of_y", 0),
                                               data.optDouble("of_x", 0)));
        }

        // The radius stays 0 when the key is missing or empty. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        if (data.has("on_radius") && data.optString("on_radius").length() > 0)
            on_radius = Integer.valueOf(data.optString("on_radius", "0"));

        if (data.has("of_radius") && data.optString("of_radius").length() > 0)
            of_radius = Integer.valueOf(data.optString("of_radius", "0"));

        drv_memo = data.optString("drv_memo", "");

        isOnAddressDisable = false;
        isOffAddressDisable = false;
    }

    /**
     * Leaves ppe_comid, nego_memo and drv_memo null and both disable flags false.
     */
    public PpeNegoMsgBean(int sn, String price, String on_addr, String of_addr, Address onAddress, Address ofAddress, int on_radius, int of_radius) {
        this.sn = sn;
        this.price = price;
        this.on_addr = on_addr;
        this.of_addr = of_addr;
        this.onAddress = onAddress;
        this.ofAddress = ofAddress;
        this.on_radius = on_radius;
        this.of_radius = of_radius;
    }

    public String getPpe_comid() {
        return ppe_comid;
    }

    public String getPrice() {
        return price;
    }

    public String getNego_memo() {
        return nego_memo;
    }

    public String getOf_addr() {
        return of_addr;
    }

    public String getOn_addr() {
        return on_addr;
    }

    public String getDrv_memo() {
        return drv_memo;
    }

    public int getSn() {
        return sn;
    }

    public Address getOnAddress() {
        return onAddress;
    }

    public Address getOfAddress() {
        return ofAddress;
    }

    public int getOn_radius() {
        return on_radius;
    }

    public int getOf_radius() {
        return of_radius;
    }

    public void setOnAddressDisable(boolean disable) {
        isOnAddressDisable = disable;
    }

    public boolean isOnAddressDisable() {
        return isOnAddressDisable;
    }

    public void setOffAddressDisable(boolean disable) {
        isOffAddressDisable = disable;
    }

    public boolean isOffAddressDisable() {
        return isOffAddressDisable;
    }

    @Override
    public String toString() {
        // Android's JSONObject.put with a null value removes the key, so fields left null by the
        // second constructor are omitted. sn and both Address objects are never written.
        JSONObject root = new JSONObject();
        try {
            root.put("ppe_comid", ppe_comid);
            root.put("price", price);
            root.put("nego_memo", nego_memo);
            root.put("of_addr", of_addr);
            root.put("on_addr", on_addr);
            root.put("drv_memo", drv_memo);

            root.put("on_addr", on_addr);
            root.put("of_addr", of_addr);

            root.put("on_radius", on_radius);
            root.put("of_radius", of_radius);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return root.toString();
    }
}
