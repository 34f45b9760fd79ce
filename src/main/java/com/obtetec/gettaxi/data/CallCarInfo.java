/*
 * The member data of a call-car terminal (a fixed device that calls taxis for a shop): member id,
 * name, contact and phone, how many cars it may call at once, the seconds before its screen
 * returns, whether a finished trip expires on boarding, whether the user may change the address,
 * and its preset addresses, each as a Triple of the Address, its memo and its set id.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.util.Triple;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallCarInfo implements Serializable {
    private String memId = "";
    private String name = "";
    private String contact = "";
    private String phone = "";
    private int maxCar = 8;
    private int timeout = 60;
    private boolean onCarExpire = false;
    private boolean addrChange = false;
    private ArrayList<Triple<Address, String, String>> address = new ArrayList<>();

    public CallCarInfo(JSONObject obj, boolean addrChange) {
        this.addrChange = addrChange;
        this.memId = obj.optString("mem_id");
        this.name = obj.optString("name");
        this.contact = obj.optString("contact");
        this.phone = obj.optString("phone", memId);
        this.maxCar = obj.optInt("max_car", maxCar);
        this.timeout = obj.optInt("timeout", timeout);
        this.onCarExpire = "1".equals(obj.optString("oncar_expire"));
        JSONArray arr = obj.optJSONArray("addr");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject a = arr.optJSONObject(i);
                if (a == null) continue;
                Address addr = new Address(a.optString("addr"), new LatLng(a.optDouble("lat", 0), a.optDouble("lng", 0)));
                addr.setAddress(a.optString("addr"));
                address.add(new Triple<>(addr, a.optString("memo"), a.optString("set_id")));
            }
        }
    }

    public String getMemId() {
        return memId;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public int getMaxCar() {
        return maxCar;
    }

    /**
     * Seconds before the terminal's screen returns to the start.
     */
    public int getTimeout() {
        return timeout;
    }

    public boolean isOnCarExpire() {
        return onCarExpire;
    }

    public boolean isAddrChange() {
        return addrChange;
    }

    public ArrayList<Triple<Address, String, String>> getAddress() {
        return address;
    }

    public Triple<Address, String, String> getAddress(int index) {
        return address.get(index);
    }

    public String getAddrMemo(int index) {
        return address.get(index).getSecond();
    }
}
