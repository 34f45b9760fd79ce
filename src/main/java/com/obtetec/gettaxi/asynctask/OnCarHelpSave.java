/*
 * Saves the passenger's answer to the in-ride help dialog of OnCarHelp (params[0]: e.g. "Like",
 * "Dislike", "CSR") for the focused work, on the same service. Nothing waits for the reply; a
 * failure is only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class OnCarHelpSave extends AsyncTask<String, Void, Boolean> {
    public TaxiApp app;

    public OnCarHelpSave(Context context) {
        this.app = (TaxiApp) context.getApplicationContext();
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("work_id", app.getFocusWork() != null ? app.getFocusWork().getWorkId() : "");
            json.put("answer", params[0]);

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/onCarHelperSave");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            return "OK".equals(result.getString("status"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
