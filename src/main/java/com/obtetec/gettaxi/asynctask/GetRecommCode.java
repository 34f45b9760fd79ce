/*
 * Fetches, at login, the member's own referral code (recomm_code) and saves it through
 * Recommend.setRecommendCode, which the invite screens share.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * There is no listener. The outcome is the code stored through app.getRecommend(), since the value
 * returned by doInBackground isn't handed to any callback here.
 */
public class GetRecommCode extends AsyncTask<Void, Void, String> {
    public TaxiApp app;

    public GetRecommCode(TaxiApp app) {
        this.app = app;
    }

    @Override
    public String doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // This service names the phone "memid" and the app type "classId", unlike the "phone"
            // and "source" keys of other calls.
            json.put("memid", app.getPhone());
            json.put("classId", app.getString(R.string.appTypeNew));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/recommCodeGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                // The whole reply is passed in so Recommend can read its own fields. The code is
                // read back only after it has been set, so the order of these two calls matters.
                app.getRecommend().setRecommendCode(result);
                return app.getRecommend().getCode();
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // On a status other than "OK" or on an exception, nothing is stored, and any code already
        // held by Recommend stays as it was.
        return null;
    }
}
