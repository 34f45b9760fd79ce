/*
 * Fetches the track the car drove for one work id (params[0]) from the work service of
 * GetWorkIdState. An "OK" reply gives one LatLng per entry of "path" in driving order; the
 * listener gets them, or null after a logged failure.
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

/**
 * The work id comes from params[0]; calling execute() with no argument throws inside the try and
 * so ends as a logged null.
 */
public class GetPath extends AsyncTask<String, Void, ArrayList<LatLng>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<LatLng>> listener;

    public GetPath(TaxiApp app, OnTaskCompleted<ArrayList<LatLng>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<LatLng> doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("work_id", params[0]);
            json.put("phone", app.getPhone());

            // The JSON is wrapped as the single "json" entry of a map, in the same form
            // GetPageButton posts.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widPathGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                ArrayList<LatLng> path = new ArrayList<>();
                JSONArray array = result.getJSONArray("path");
                // Points keep the array's order. An empty "path" gives an empty list rather than
                // null, so "no track" differs from a failure.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject point = array.getJSONObject(i);
                    // If a single entry lacks "lat" or "lng", or holds a non-numeric value,
                    // getDouble throws and the whole path is dropped to null. For example,
                    // {"lat":25.03,"lng":121.5} becomes LatLng(25.03, 121.5).
                    path.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
                }
                return path;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<LatLng> result) {
        super.onPostExecute(result);
        // A listener is optional; onPostExecute runs on the main thread, so the callback can touch
        // views directly.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
