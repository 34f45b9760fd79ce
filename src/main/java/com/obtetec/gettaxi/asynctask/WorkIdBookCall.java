/*
 * Asks the work service of GetWorkIdState for a number to reach the driver of a finished trip
 * (Request.workId), e.g. about a lost item. The listener gets the phone number ("" when none), or
 * null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WorkIdBookCall extends AsyncTask<WorkIdBookCall.Request, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public WorkIdBookCall(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("work_id", request.workId);
            json.put("phone", app.getPhone());

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widBookCall");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                return result.optString("drv_phone");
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

    public class Request {
        public String workId;

        public Request(String workId) {
            this.workId = workId;
        }
    }
}
