/*
 * Asks the passenger service of GetRecomSuccessList whether this member takes part in the member-
 * get-member (diplomat) programme, whose button MenuOnSale then shows. The listener gets true
 * when the reply carries a pid, false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetMGMPid extends AsyncTask<Void, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public GetMGMPid(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("memid", app.getPhone());
            json.put("classId", app.getString(R.string.appTypeNew));

            http.setUrl("https://passenger.example/api/Passenger/v1/GetMGMPid");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return new JSONObject(http.getResponseData()).optString("pid").length() > 0;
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
