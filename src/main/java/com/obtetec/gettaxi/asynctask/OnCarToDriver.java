/*
 * Posts a work id to the dispatch server together with the app source, version and the device's
 * current coordinates, and turns the reply's status and msg into a Response. Request and Response
 * are inner, non-static classes, so both are created through an OnCarToDriver instance. The
 * listener gets the Response, or null when anything in the request or parsing fails.
 */
package com.obtetec.gettaxi.asynctask;

import android.location.Location;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class OnCarToDriver extends BaseAsyncTask<OnCarToDriver.Request, Void, OnCarToDriver.Response> {
    public TaxiApp app;
    public OnTaskCompleted<Response> listener;

    public OnCarToDriver(TaxiApp app, OnTaskCompleted<Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Response doInBackground(Request... params) {
        Request request = params[0];
        HttpConnection http = new HttpConnection();

        // Setting param
        JSONObject json = new JSONObject();
        // Coordinates are formatted to six decimals, so 121.5 becomes 121.500000; with no known
        // location both are sent as empty strings.
        NumberFormat coordinateFormat = new DecimalFormat("#0.000000");
        Location location = UiHelper.getLocation(app);
        try {
            json.put("work_id", request.workId);
            json.put("os_type", "android");
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("version", app.getVersionName());
            // Longitude goes to user_x and latitude to user_y.
            json.put("user_x", location != null ? coordinateFormat.format(location.getLongitude()) : "");
            json.put("user_y", location != null ? coordinateFormat.format(location.getLatitude()) : "");

            http.setUrl("https://dispatch.example/ccapp/cgi/get.do/widMkOnCar2Drv");
            HashMap<String, String> keyValue = new HashMap<String, String>(1);
            keyValue.put("json", json.toString());
            // The JSON travels as a single form field named json in the POST body.
            http.post(keyValue);
            JSONObject r = new JSONObject(http.getResponseData());
            // optString yields empty strings for missing keys, so a reply without status still
            // builds a Response, whose status is then false.
            return new Response(r.optString("status"), r.optString("msg"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // Exceptions above are logged, and the listener receives null on any failure.
        return null;
    }

    @Override
    public void onPostExecute(Response response) {
        super.onPostExecute(response);
        try {
            listener.onTaskCompleted(response);
        } catch (Exception e) {
            // A listener exception is logged and not retried.
            CrashUtil.logException(e);
        }
    }

    public class Request {
        public String workId;

        public Request(String workId) {
            this.workId = workId;
        }
    }

    public class Response {
        /**
         * The no-argument constructor keeps these defaults: success with an empty message.
         */
        public boolean status = true;
        public String msg = "";

        public Response() {
        }

        public Response(String status, String msg) {
            this();
            // Only the exact string OK counts as success; status must not be null.
            this.status = status.equals("OK");
            this.msg = msg;
        }
    }
}
