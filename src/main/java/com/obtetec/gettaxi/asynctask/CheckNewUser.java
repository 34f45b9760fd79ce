/*
 * Sends the phone contacts (params[0], entries with friend_name and friend_memid) to the
 * passenger service of GetRecomSuccessList, which answers with the same entries marked by whether
 * each is already a member. The listener gets that "list", or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckNewUser extends AsyncTask<JSONArray, Void, JSONArray> {
    public TaxiApp app;
    public OnTaskCompleted<JSONArray> listener;

    public CheckNewUser(TaxiApp app, OnTaskCompleted<JSONArray> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public JSONArray doInBackground(JSONArray... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("memid", app.getPhone());
            json.put("classId", app.getString(R.string.appTypeNew));
            json.put("contacts", params[0]);

            http.setUrl("https://passenger.example/api/Passenger/v1/CheckNewUser");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return new JSONObject(http.getResponseData()).optJSONArray("list");
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
