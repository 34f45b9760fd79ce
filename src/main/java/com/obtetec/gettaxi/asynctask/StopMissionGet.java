/*
 * Call-car build: fetches the stop missions (service pauses per condition: start time, message,
 * button key) from the dispatch service of DoDispatch. The listener gets them keyed by their
 * dynamic flag ("dflag"), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.ws.StopMission;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopMissionGet extends AsyncTask<Void, Void, HashMap<String, StopMission>> {
    public TaxiApp app;
    public OnTaskCompleted<HashMap<String, StopMission>> listener;

    public StopMissionGet(TaxiApp app, OnTaskCompleted<HashMap<String, StopMission>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public HashMap<String, StopMission> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // The member's phone and the app type (as "source") are the only fields sent.
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            // The JSON text is posted as a single form field named "json", not as a JSON body.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/stopMissionGet");
            http.post(data);

            // The response code is not checked; only the parsed body decides, and a non-JSON body
            // throws and gives null.
            JSONObject result = new JSONObject(http.getResponseData());
            // getString throws when "status" is missing, which is logged and gives null; any
            // status other than "OK" also gives null.
            if ("OK".equals(result.getString("status"))) {
                HashMap<String, StopMission> missions = new HashMap<>();
                // On an OK reply "list" is required: without it getJSONArray throws and the result
                // is null rather than an empty map.
                JSONArray array = result.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Entries are keyed by dflag, so a later entry with the same dflag replaces an
                    // earlier one: two entries with dflag "A" leave only the second. An entry
                    // without dflag throws and loses the whole result.
                    missions.put(item.getString("dflag"), new StopMission(item));
                }
                // An OK reply with an empty list gives an empty map, not null.
                return missions;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(HashMap<String, StopMission> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
