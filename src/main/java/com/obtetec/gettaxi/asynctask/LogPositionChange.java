/*
 * Logs on the member service of GetMemberProfile which home page (params[0], "map" or "text") the
 * member switched to. Nothing waits for the reply; a failure is only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LogPositionChange extends AsyncTask<String, Void, Boolean> {
    public TaxiApp app;

    public LogPositionChange(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("mode", params[0]);

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.backend.example/ccapp/cgi/get.do/homePageModeLog");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            return "OK".equals(result.optString("status"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
