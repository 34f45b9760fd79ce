/*
 * Sets or clears the offset (a third party that pays part of the fare) of a work (Request: work
 * id, offset id and name, "" to clear) on the pay center of WidPayChange. The listener gets
 * whether the server accepted it (false after a logged failure).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WidPayOffsetUpdate extends AsyncTask<WidPayOffsetUpdate.Request, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public WidPayOffsetUpdate(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Memid", app.getPhone());
            json.put("WorkId", request.workId);
            json.put("OffsetId", request.offsetId);
            json.put("OffsetName", request.offsetName);

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://paycenter.example/payCenter/cgi/get.do/widPayOffsetUpdate");
            http.post(data);

            if (http.getResponseCode() == 200) {
                return new JSONObject(http.getResponseData()).optInt("status") == 100;
            }
            return false;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String workId;
        public String offsetId;
        public String offsetName;

        public Request(String workId, String offsetId, String offsetName) {
            this.workId = workId;
            this.offsetId = offsetId;
            this.offsetName = offsetName;
        }
    }
}
