/*
 * Fetches, at login, the in-app (card) payment parameters: the pay methods offered after a ride
 * and their settings. The reply is saved in "BankSetting" under "mpay_param", and
 * UiHelper.getMPayMethod builds app.mMpayMethod from it at once.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * There is no onPostExecute, so the only lasting effects are the saved preference and the UiHelper
 * call made on the worker thread.
 */
public class MPayParam extends AsyncTask<Void, Void, JSONObject> {
    public TaxiApp app;

    public MPayParam(TaxiApp app) {
        this.app = app;
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // This service expects capitalised keys, and the version code is sent as a string.
            json.put("Memid", app.getPhone());
            json.put("AppType", app.getString(R.string.appTypeNew));
            json.put("Os", "android");
            json.put("Version", String.valueOf(app.getVersionCode()));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://paycenter.example/payCenter/cgi/get.do/mpayParamGet");
            http.post(data);

            // Any non-200 reply is not parsed at all; the task returns null and leaves the saved
            // parameters unchanged.
            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                // optInt gives 0 when "status" is missing or not numeric, so only a numeric 100 is
                // saved.
                if (result.optInt("status") == 100) {
                    app.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).edit()
                            .putString("mpay_param", result.toString()).apply();
                    // This call must come after the save. apply() updates the in-memory
                    // SharedPreferences at once, even before the disk write finishes.
                    UiHelper.getMPayMethod(app);
                    return result;
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
