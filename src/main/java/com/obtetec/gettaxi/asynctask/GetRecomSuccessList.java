/*
 * Fetches the current member's referral results in the background by posting the phone, app type
 * and OS/version code, and hands the whole response body as a JSONObject to the listener.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;

import org.json.JSONObject;

/**
 * Provide apis to get referrals result
 */
public class GetRecomSuccessList extends AsyncTask<Void, Void, JSONObject> {

    public TaxiApp app;
    public OnTaskCompleted<JSONObject> listener;

    public GetRecomSuccessList(TaxiApp app, OnTaskCompleted<JSONObject> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        HttpConnection conn = new HttpConnection();
        try {
            JSONObject obj = new JSONObject();
            obj.put("memid", app.getPhone());
            obj.put("target", "refer");
            obj.put("classId",app.getString(R.string.appTypeNew));
            // Sent as "android" followed by the version code, so version code 120 gives
            // "android120".
            obj.put("OS","android"+app.getVersionCode());
            obj.put("token", "spReferal_findChildrenForAppTypeV2");

            conn.setUrl("https://passenger.example/api/Passenger/v1/GetRecomSuccessList");
            conn.post(obj.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // A non-200 status, an unparsable body or any exception gives null, and nothing is
            // logged.
            if (conn.getResponseCode() == 200) {
                return new JSONObject(conn.getResponseData());
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // The listener must be non-null; if it throws, it is called again with null.
        try{
            listener.onTaskCompleted(result);
        }catch (Exception e){
            listener.onTaskCompleted(null);
        }
    }
}
