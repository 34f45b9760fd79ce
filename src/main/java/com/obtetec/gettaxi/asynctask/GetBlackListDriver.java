/*
 * Fetches the drivers this member has blacklisted from the work service of GetWorkIdState, one
 * entry per trip (work id, date, pickup, destination, driver), as History records marked black.
 * The listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlackListDriver extends AsyncTask<Void, Void, ArrayList<History>> {
    public TaxiApp app;
    /**
     * Runs on the UI thread with the list or null. A null listener means the result is dropped.
     */
    public OnTaskCompleted<ArrayList<History>> listener;

    public GetBlackListDriver(TaxiApp app, OnTaskCompleted<ArrayList<History>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<History> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // The phone is the only key sent. The JSON text travels as the single form field
            // "json".
            json.put("phone", app.getPhone());

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/blackDriverGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            // Any status other than OK gives null, the same as a logged exception.
            if ("OK".equals(result.getString("status"))) {
                ArrayList<History> list = new ArrayList<>();
                // If "list" is absent, getJSONArray throws and the result is null. An empty array
                // gives an empty list.
                JSONArray array = result.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // work_id is required: if any entry lacks it, getString throws and the whole
                    // list is lost. The other fields default to empty strings, and the last
                    // argument is the black mark.
                    list.add(new History(item.getString("work_id"), item.optString("date"), item.optString("orig"), item.optString("dest"),
                            item.optString("driver"), true));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<History> result) {
        // Runs on the UI thread and passes the list or null on.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
