/*
 * One service tab of the map screen (taxi, parcel delivery, ...): its id, name, type (2 opens
 * the link outside, 4 in the web view), link, icon url, an optional GPS range where it is offered
 * and the forms it offers. initByDict reads the dispatch settings' service object, whose keys are
 * the service ids, in key order.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.Form;
import com.obtetec.gettaxi.bean.GpsRangeBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Service implements Serializable {
    private String id = "taxi";
    private String name = "叫車";
    private String type = "1";
    private String link = "";
    private String url = "";
    private boolean gps = false;
    private GpsRangeBean range = new GpsRangeBean(0d, 0d, 0d, 0d);
    private ArrayList<Form> form = new ArrayList<>();

    /**
     * The default taxi service with the one form for calling a taxi.
     */
    public Service() {
        form.add(new Form("CallTaxi", "CallTaxi"));
    }

    /**
     * Copies the service with its own list of form copies, so the copy's forms can be filtered.
     */
    public Service(Service srv) {
        this.id = srv.id;
        this.name = srv.name;
        this.type = srv.type;
        this.link = srv.link;
        this.url = srv.url;
        this.gps = srv.gps;
        this.range = srv.range;
        this.form = new ArrayList<>(srv.form.size());
        for (Form f : srv.form) {
            this.form.add(new Form(f));
        }
    }

    public Service(String id, JSONObject obj) {
        this.id = id;
        this.name = obj.optString("name", name);
        this.type = obj.optString("type", type);
        this.link = obj.optString("link");
        this.url = obj.optString("url");
        JSONObject rangeObj = obj.optJSONObject("range");
        if (rangeObj != null) {
            this.gps = "Y".equals(rangeObj.optString("on"));
            this.range = new GpsRangeBean(rangeObj);
        }
        this.form = Form.initByJsonArray(obj.optJSONArray("form"));
    }

    /**
     * A null or empty object gives a list with the default service.
     */
    public static ArrayList<Service> initByDict(JSONObject dict) {
        ArrayList<Service> list = new ArrayList<>();
        if (dict != null) {
            Iterator<String> keys = dict.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject obj = dict.optJSONObject(key);
                if (obj != null) list.add(new Service(key, obj));
            }
        }
        if (list.isEmpty()) list.add(new Service());
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGps() {
        return gps;
    }

    public GpsRangeBean getRange() {
        return range;
    }

    public ArrayList<Form> getForm() {
        return form;
    }
}
