/*
 * Reads the member's email and its confirmed state from the profile service (the same resource
 * PutEmail writes) and stores them in the app's MemberProfile. The listener, when given, gets
 * whether the email is confirmed (false after a logged failure).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetEmail extends AsyncTask<Void, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public GetEmail(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            HashMap<String, String> keyValue = new HashMap<>(2);
            keyValue.put("AppId", app.getString(R.string.appTypeNew));
            keyValue.put("Phone", app.getPhone());
            http.get("https://profile.example/api/v1.0/user", keyValue);
            if (http.getResponseCode() == 200) {
                JSONObject json = new JSONObject(http.getResponseData());
                app.getMemberProfile().setMailConfirm(json);
                return app.getMemberProfile().isMailConfirm();
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
