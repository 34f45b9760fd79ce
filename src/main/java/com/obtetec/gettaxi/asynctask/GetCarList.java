/*
 * Fetches the cars of a fleet (Request: fleet id, business fleet id) around a point (lat, lng)
 * from the dispatch service of DoDispatch, for the map. Each entry of "cars" becomes a
 * GmapMainBean (position and state); the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.GmapMainBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request carries the fleet and position, while the phone is read from app inside doInBackground,
 * so app must be set before execute.
 */
public class GetCarList extends AsyncTask<GetCarList.Request, Void, ArrayList<GmapMainBean>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<GmapMainBean>> listener;

    public GetCarList(TaxiApp app, OnTaskCompleted<ArrayList<GmapMainBean>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<GmapMainBean> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only params[0] is used; an empty call throws inside the try and the listener gets
            // null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("fleet_id", request.fleetId);
            json.put("bfleet_id", request.bfleetId);
            json.put("lat", request.lat);
            json.put("lng", request.lng);
            json.put("phone", app.getPhone());

            // The JSON is sent as the value of a single form field named "json", not as a JSON
            // body.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/carListGet");
            http.post(data);

            // No HTTP status check here: any body that parses and has status "OK" counts as
            // success, whatever the response code.
            JSONObject result = new JSONObject(http.getResponseData());
            // getString throws when "status" is missing, which the catch turns into null; any
            // value other than "OK" also returns null.
            if ("OK".equals(result.getString("status"))) {
                ArrayList<GmapMainBean> list = new ArrayList<>();
                JSONArray cars = result.getJSONArray("cars");
                // An empty "cars" array yields an empty list, not null; one bad entry throws and
                // fails the whole call.
                for (int i = 0; i < cars.length(); i++) {
                    list.add(new GmapMainBean(cars.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<GmapMainBean> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner, non-static class, built as task.new Request(...); lat and lng go into the JSON as
     * numbers.
     */
    public class Request {
        public String fleetId;
        public String bfleetId;
        public double lat;
        public double lng;

        public Request(String fleetId, String bfleetId, double lat, double lng) {
            this.fleetId = fleetId;
            this.bfleetId = bfleetId;
            this.lat = lat;
            this.lng = lng;
        }
    }
}
