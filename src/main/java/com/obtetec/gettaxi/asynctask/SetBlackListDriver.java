/*
 * Adds a driver to, or removes one from, the member's blacklist on the work service of
 * GetWorkIdState, for the trip (work id and its points) on which the driver drove. The listener
 * gets whether the server answered "OK", or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Returns Boolean rather than boolean so that a failed call can hand the listener null, which is
 * distinct from false, the server's answer other than "OK".
 */
public class SetBlackListDriver extends AsyncTask<SetBlackListDriver.Request, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;
    /**
     * These are the two values sent as "mode": the setting one adds the driver to the blacklist
     * and the remove one takes the driver off it.
     */
    public static final String MODE_BLACK_DRIVER_SETTING = "1";
    public static final String MODE_BLACK_DRIVER_REMOVE = "0";

    public SetBlackListDriver(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read and any further ones are ignored; calling with none
            // throws, which is logged and gives null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("work_id", request.workId);
            json.put("driver", request.driver);
            json.put("mode", request.mode);
            json.put("phone", app.getPhone());
            // The trip's points are turned into JSON by DoDispatch.pointToJson and sent with the
            // work id and driver.
            json.put("points", DoDispatch.pointToJson(request.point));

            // This service takes the whole JSON text as a single form field named "json" rather
            // than as a JSON body, so the map holds one entry.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/blackDriverSet");
            http.post(data);

            // The response code is not checked, so the body alone decides. A non-JSON body or a
            // missing "status" throws and ends as null, and any status other than "OK" gives
            // false.
            JSONObject result = new JSONObject(http.getResponseData());
            return "OK".equals(result.getString("status"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread, and the listener is optional.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String workId;
        public String driver;
        public String mode;
        public ArrayList<Address> point;

        public Request(String workId, String driver, String mode, ArrayList<Address> point) {
            this.workId = workId;
            this.driver = driver;
            this.mode = mode;
            this.point = point;
        }
    }
}
