/*
 * Fetches the partner web-call configurations (which partner pages may call a taxi through
 * WebCallCarActivity, and how) from the member service of GetMemberProfile. Each entry of "list"
 * becomes a WebCallCarConfig; the listener gets the list, empty after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.WebCallCarConfig;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as an AsyncTask: doInBackground does the network call on a worker thread, and onPostExecute
 * hands the list to the listener on the main thread.
 */
public class GetWebCallAppConfig extends AsyncTask<Void, Void, ArrayList<WebCallCarConfig>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<WebCallCarConfig>> listener;

    public GetWebCallAppConfig(TaxiApp app, OnTaskCompleted<ArrayList<WebCallCarConfig>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<WebCallCarConfig> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            // The request is sent as one form field, "json", whose value is the serialized object
            // built above, so the map only ever holds that single entry.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.backend.example/ccapp/cgi/get.do/webCallAppConfigGet");
            http.post(data);

            // A body that is not JSON, or a reply without "status", throws here, and the catch
            // below turns that into an empty list.
            JSONObject result = new JSONObject(http.getResponseData());
            ArrayList<WebCallCarConfig> list = new ArrayList<>();
            // Any status other than "OK" also yields an empty list, so the listener gets the same
            // result whether the server refused or had no configs.
            if ("OK".equals(result.getString("status"))) {
                JSONArray array = result.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    // One malformed entry throws and drops the entries already parsed. For
                    // example, with three entries and a bad second one, the listener gets a fresh
                    // empty list from the end of the method.
                    list.add(new WebCallCarConfig(array.getJSONObject(i)));
                }
            }
            return list;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return new ArrayList<>();
    }

    @Override
    public void onPostExecute(ArrayList<WebCallCarConfig> result) {
        super.onPostExecute(result);
        // With no listener, the fetched list is simply dropped.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
