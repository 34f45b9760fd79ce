/*
 * Fetches the planned route of a fixed-fare quote (params[0], its uuid) from the fare service of
 * GetPreFareInfo. The reply's first route, in the routing service's form, becomes a DirectionBean
 * through initByTMCApi; the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPreFareDirection extends AsyncTask<String, Void, DirectionBean> {
    public TaxiApp app;
    public OnTaskCompleted<DirectionBean> listener;

    public GetPreFareDirection(TaxiApp app, OnTaskCompleted<DirectionBean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public DirectionBean doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", params[0]);
            json.put("phone", app.getPhone());

            http.setUrl("https://fare.example/api/v3.0/fixfare/getdirection");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                JSONArray routes = result.optJSONArray("routes");
                if (routes != null && routes.length() > 0) {
                    return DirectionBean.initByTMCApi(routes.optJSONObject(0));
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(DirectionBean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
