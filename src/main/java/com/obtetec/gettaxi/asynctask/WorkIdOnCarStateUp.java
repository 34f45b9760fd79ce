/*
 * Reports the passenger's answer to "are you in the car?" for a work (Request.workId,
 * Request.state "oncar_cfm" or "oncar_fail") to the work service of GetWorkIdState. Nothing waits
 * for the reply; a failure is only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WorkIdOnCarStateUp extends AsyncTask<WorkIdOnCarStateUp.Request, Void, Boolean> {
    public TaxiApp app;

    public WorkIdOnCarStateUp(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("work_id", request.workId);
            json.put("phone", app.getPhone());
            json.put("oncar_state", request.state);

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widOnCarStateUpd");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            return "OK".equals(result.getString("status"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    public class Request {
        public String workId;
        public String state;

        public Request(String workId, String state) {
            this.workId = workId;
            this.state = state;
        }
    }
}
