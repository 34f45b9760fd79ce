/*
 * Fetches how long this member is barred from calling after a no-show, a cancel and a late cancel
 * (stop times) from the dispatch service of DoDispatch. The listener gets them as a Response, or
 * null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs as an AsyncTask. doInBackground does the request off the main thread, and the framework
 * hands its return value to onPostExecute on the main thread.
 */
public class StopTimeGet extends AsyncTask<Void, Void, StopTimeGet.Response> {
    public TaxiApp app;
    public OnTaskCompleted<StopTimeGet.Response> listener;

    public StopTimeGet(TaxiApp app, OnTaskCompleted<StopTimeGet.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public StopTimeGet.Response doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            // The source value is read from the app's string resources, so it needs a valid
            // TaxiApp.
            json.put("source", app.getString(R.string.appTypeNew));

            // The whole JSON request goes as one form field named "json", so the map holds a
            // single entry.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/stopTimeGet");
            http.post(data);

            // A body that is not JSON, or one without a "status" field, throws into the catch. The
            // catch logs it and the task returns null.
            JSONObject result = new JSONObject(http.getResponseData());
            // Any status other than "OK" falls through to return null, the same as a failure. The
            // listener cannot tell a refusal from an error.
            if ("OK".equals(result.getString("status"))) {
                // optLong gives 0 for a missing or non-numeric field. For example,
                // {"status":"OK","cancel_stop_time":30} gives no-show 0, cancel 30 and late cancel
                // 0.
                return new Response(result.optLong("noshow_stop_time"), result.optLong("cancel_stop_time"), result.optLong("latecancel_stop_time"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(StopTimeGet.Response result) {
        super.onPostExecute(result);
        // The listener is optional. Without one, the result is dropped.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Response is a non-static inner class, so each instance keeps a reference to the task that
     * built it.
     */
    public class Response {
        public long noshowStopTime;
        public long cancelStopTime;
        public long latecancelStopTime;

        public Response(long noshowStopTime, long cancelStopTime, long latecancelStopTime) {
            this.noshowStopTime = noshowStopTime;
            this.cancelStopTime = cancelStopTime;
            this.latecancelStopTime = latecancelStopTime;
        }

        public long getNoshowStopTime() {
            return noshowStopTime;
        }

        public long getCancelStopTime() {
            return cancelStopTime;
        }

        public long getLatecancelStopTime() {
            return latecancelStopTime;
        }
    }
}
