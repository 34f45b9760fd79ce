/*
 * Fetches the seasonal title-bar images from the advertisement service of GetAdvertisementData.
 * The listener gets two urls, index 0 for the main ride screens and 1 for the others ("" where
 * none), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetTitleBarBackground extends AsyncTask<Void, Void, String[]> {
    public TaxiApp app;
    public OnTaskCompleted<String[]> listener;

    public GetTitleBarBackground(TaxiApp app, OnTaskCompleted<String[]> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String[] doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("app_type", app.getString(R.string.appTypeNew));
            json.put("os_type", "android");

            http.setUrl("https://api.service.example/api/v2/advertisement/titlebar");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                return new String[]{result.optString("main_url"), result.optString("other_url")};
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String[] result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
