/*
 * Records on the passenger service of GetTermReadTime that this member has now read and agreed to
 * the terms. A 200 reply sets "isTermAgree" in the "PickTeam" preferences, which GetTermReadTime
 * reads at login; nothing waits for the reply.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class SetTermReadTime extends AsyncTask<Void, Void, Boolean> {
    public TaxiApp app;

    public SetTermReadTime(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("os_type", "android");
            json.put("app_type", app.getString(R.string.appTypeNew));

            http.setUrl("https://feservice.example/api/passgener/v1/SetTermReadTime");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("isTermAgree", true).apply();
                return true;
            }
            return false;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
