/*
 * Asks the busy-area service of ChkLatLngBusyNew which condition flags are busy at a point
 * (params[0]) for this member. The listener gets the flags whose "val" is Y, or null after a
 * logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChkLatLngBusy extends AsyncTask<LatLng, Void, ArrayList<String>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<String>> listener;

    public ChkLatLngBusy(TaxiApp app, OnTaskCompleted<ArrayList<String>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<String> doInBackground(LatLng... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // Only the first point is read; a call with no argument throws here, which is logged,
            // and the task returns null.
            LatLng latLng = params[0];
            json.put("phone", app.getPhone());
            // The server takes gpsx as the longitude and gpsy as the latitude, each as the decimal
            // text of the double, so 121.5 is sent as "121.5".
            json.put("gpsx", String.valueOf(latLng.longitude));
            json.put("gpsy", String.valueOf(latLng.latitude));

            // The JSON goes out as the value of one form field named "json", not as a JSON body,
            // so the map only ever holds that one entry.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://blkbzy.taxi.example/blkBzy/cgi/get.do/latLngBusyChk");
            http.post(data);

            // The HTTP code is not checked; a body that is not a JSON object throws and ends with
            // null.
            JSONObject result = new JSONObject(http.getResponseData());
            ArrayList<String> flags = new ArrayList<>();
            JSONArray arrayBusy = result.optJSONArray("rt_dphbusy");
            // A reply without "rt_dphbusy" skips the loop and returns an empty list, so empty
            // means nothing is busy while null means the call failed.
            for (int i = 0; arrayBusy != null && i < arrayBusy.length(); i++) {
                JSONObject busy = arrayBusy.getJSONObject(i);
                // The match ignores case, so "y" counts too. A missing "val" or "flag" throws and
                // drops the whole list, not just that entry. For
                // [{"flag":"A","val":"Y"},{"flag":"B","val":"N"}] the result is ["A"].
                if ("Y".equalsIgnoreCase(busy.getString("val"))) {
                    flags.add(busy.getString("flag"));
                }
            }
            return flags;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
