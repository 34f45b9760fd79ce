/*
 * Before a cancel, asks the work service of GetWorkIdState which cancel alert applies to a work
 * (params[0]): the alert mode (e.g. "DRV_NOT_ARRIVE", "NO_PENALTY") and the penalty flag that
 * WorkIdCancel then sends. The listener gets a Response, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The lookup runs in doInBackground. onPostExecute passes the Response, or null, to the listener
 * on the main thread.
 */
public class WorkIdCancelAlertGet extends AsyncTask<String, Void, WorkIdCancelAlertGet.Response> {
    public TaxiApp app;
    public OnTaskCompleted<WorkIdCancelAlertGet.Response> listener;

    public WorkIdCancelAlertGet(TaxiApp app, OnTaskCompleted<WorkIdCancelAlertGet.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public WorkIdCancelAlertGet.Response doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // params[0] must be present. Without it the task throws inside the try and returns
            // null.
            json.put("work_id", params[0]);
            json.put("phone", app.getPhone());

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widCancelAlertGet");
            http.post(data);

            // An unparsable reply body throws into the catch, so null means only that an exception
            // was logged.
            JSONObject result = new JSONObject(http.getResponseData());
            // Unlike the other lookups, a non-"OK" reply still yields a Response, with status
            // false. optString gives "" for missing fields, so {"status":"FAIL"} becomes (false,
            // "", "").
            return new Response("OK".equals(result.optString("status")), result.optString("alert_mode"), result.optString("penalty_flag"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(WorkIdCancelAlertGet.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * status is true only when the reply's status was exactly "OK", compared case-sensitively.
     */
    public class Response {
        public boolean status;
        public String alertMode;
        public String penaltyFlag;

        public Response(boolean status, String alertMode, String penaltyFlag) {
            this.status = status;
            this.alertMode = alertMode;
            this.penaltyFlag = penaltyFlag;
        }

        public boolean isStatus() {
            return status;
        }

        public String getAlertMode() {
            return alertMode;
        }

        /**
         * The flag is passed on as the server sent it, and is "" when the reply had none.
         */
        public String getPenaltyFlag() {
            return penaltyFlag;
        }
    }
}
