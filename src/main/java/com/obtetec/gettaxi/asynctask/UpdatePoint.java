/*
 * Updates the extra stops and fixed fare of an existing dispatch work id. The first Request's
 * points and PreFare are converted to JSON by DoDispatch helpers and posted as a "json" form
 * field. The listener gets true for status "OK", false for other statuses, and null on any
 * exception.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePoint extends AsyncTask<UpdatePoint.Request, Void, Boolean> {

    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public UpdatePoint(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }


    @Override
    public Boolean doInBackground(Request... params) {

        HttpConnection http = null;

        try {

            http = new HttpConnection();

            JSONObject json = new JSONObject();
            json.put("work_id", params[0].workId);
            json.put("points", DoDispatch.pointToJson(params[0].point));
            // The second argument to preFareToJson is passed as null here.
            json.put("fixFare", DoDispatch.preFareToJson(params[0].preFare, null));

            http.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/updWidExtraPointsFixfare");

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            // getString throws on a missing "status", so that case is reported as null, not false.
            return "OK".equals(result.getString("status"));

        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Unlike the other tasks' Request classes, this one is static, so callers can build it without
     * a task instance.
     */
    public static class Request {

        public String workId;
        public ArrayList<Address> point;
        public PreFare preFare;

        public Request(String workId, ArrayList<Address> point, PreFare preFare) {
            this.workId = workId;
            this.point = point;
            this.preFare = preFare;
        }
    }

}
