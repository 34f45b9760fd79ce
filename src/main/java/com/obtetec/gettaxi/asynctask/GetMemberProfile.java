/*
 * Refreshes the member profile held by TaxiApp on a background thread. It posts the encoded phone,
 * group, app source and fixed flags as a form field named json, and on a 200 reply with status
 * "OK" loads the reply into the profile. It then saves any non-empty customer id to the "PickTeam"
 * preferences. No value is returned and no callback is made; errors are only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * Description:取得個人資料
 */

public class GetMemberProfile extends AsyncTask<Void, Void, Void> {

    public TaxiApp app;
    public BaseActivity activity;

    public GetMemberProfile(TaxiApp app, BaseActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        HttpConnection connection = new HttpConnection();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encode_short_phone", TaxiApp.getEncodePhone(app.getPhone()));
            jsonObject.put("group", app.getMemberProfile().getGroup());
            jsonObject.put("lang", "");
            jsonObject.put("os_type", "android");
            jsonObject.put("source", app.getString(R.string.appTypeNew));
            jsonObject.put("sync_flag", "1");
            HashMap<String, String> postData = new HashMap<>(1);
            postData.put("json", jsonObject.toString());
            connection.setUrl("https://cc.backend.example/ccapp/cgi/get.do/memInfoV2");
            connection.post(postData);
            // The body is parsed before the status is checked, so a non-JSON reply throws, is
            // logged, and skips the cust_id step below.
            JSONObject resultJson = new JSONObject(connection.getResponseData());
            if (connection.getResponseCode() == 200 && resultJson.optString("status").equals("OK")) {
                app.getMemberProfile().setMemberProfile(resultJson);
            }

            // Runs even when the refresh was not applied, so a customer id already in the profile
            // is saved again.
            if (app.getMemberProfile().getCustId() != null && app.getMemberProfile().getCustId().length() > 0) {
                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("cust_id", app.getMemberProfile().getCustId()).apply();
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return null;
    }
}
