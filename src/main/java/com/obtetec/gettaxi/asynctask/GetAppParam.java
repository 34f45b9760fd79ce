/*
 * Fetches, at login, the server's app parameters (alert texts, regions, dflag and coupon limits)
 * and keeps them as an AppParam in the app (app.setAppParam). The version held now is sent, and
 * a reply with the same version (status "SAME") keeps the current one.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AppParam;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetAppParam extends AsyncTask<Void, Void, AppParam> {
    public TaxiApp app;

    public GetAppParam(TaxiApp app) {
        this.app = app;
    }

    @Override
    public AppParam doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("os_type", "android");
            json.put("version", app.getAppParam() != null ? app.getAppParam().version : 0);

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/appParamGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                AppParam appParam = new AppParam(result);
                app.setAppParam(appParam);
                return appParam;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
