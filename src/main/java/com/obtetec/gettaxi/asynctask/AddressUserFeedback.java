/*
 * Reports to the geocoding service of Geocoding the address text a passenger confirmed for a map
 * point (Request: address, "lat,lng"), so that later lookups of that point improve. Nothing waits
 * for the reply; a failure is only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class AddressUserFeedback extends AsyncTask<AddressUserFeedback.Request, Void, Boolean> {
    public TaxiApp app;

    public AddressUserFeedback(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("address", request.address);
            String[] latLng = request.latLng.split(",");
            json.put("lat", Double.parseDouble(latLng[0]));
            json.put("lng", Double.parseDouble(latLng[1]));

            http.setUrl("https://maps.service.example/api/geocoder/v4.0/feedback");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    public class Request {
        public String address;
        public String latLng;

        public Request(String address, String latLng) {
            this.address = address;
            this.latLng = latLng;
        }
    }
}
