/*
 * Asks the member service of GetMemberProfile whether this app version should be updated, sending
 * the version code. The reply (title, text, buttons) is read into an UpdateAlert; the listener
 * gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.UpdateAlert;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetUpdateAlert extends AsyncTask<Void, Void, UpdateAlert> {
    public TaxiApp app;
    public OnTaskCompleted<UpdateAlert> listener;

    public GetUpdateAlert(TaxiApp app, OnTaskCompleted<UpdateAlert> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public UpdateAlert doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("os_type", "android");
            json.put("version", String.valueOf(app.getVersionCode()));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.backend.example/ccapp/cgi/get.do/updateAlertGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                return new UpdateAlert(result);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(UpdateAlert result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
