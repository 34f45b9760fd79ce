/*
 * Sends a message to the driver of a work: params are the work id and, optionally, the text (a
 * plain "hurry up" when absent; PayagreeActivity sends the new stops and fare this way). Posted
 * to the dispatch service of DoDispatch; the listener gets the status on "OK", or null.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class HurryCar extends AsyncTask<String, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public HurryCar(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("work_id", params[0]);
            json.put("phone", app.getPhone());
            json.put("msg", params.length > 1 ? params[1] : "");

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/widHurry");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                return result.getString("status");
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
