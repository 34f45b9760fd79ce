/*
 * Fetches the current member's saved favourite places of the given type from the place service's
 * get procedure. The request uses the same URL-encoded query form as FavoriteDelete. The rt_json
 * array is parsed into FavoriteBean objects and delivered to the listener on the main thread. Any
 * rejection, network error or parse error yields null instead of a list.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoriteGet extends AsyncTask<String, Void, ArrayList<FavoriteBean>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<FavoriteBean>> listener;

    public FavoriteGet(TaxiApp app, OnTaskCompleted<ArrayList<FavoriteBean>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<FavoriteBean> doInBackground(String... args) {
        HttpConnection http = new HttpConnection();
        String type = args[0];

        try {
            JSONObject sendInfo = new JSONObject();
            JSONObject json = new JSONObject();

            json.put("memid", app.getPhone());
            json.put("classId", app.getString(R.string.appTypeNew));
            json.put("type", type);

            sendInfo.put("sp_name", "placeGps_spGetFreqAddr");
            sendInfo.put("json", json.toString());

            http.setUrl("https://ap.taxi-hub.example:40068/placeGpsAPI/api/project/doact?json=" + java.net.URLEncoder.encode(sendInfo.toString(), "UTF-8"));
            http.send();

            JSONObject jsonObject = new JSONObject(http.getResponseData());
            // Both status "OK" and rt_id "1" are required. A numeric rt_id of 1 also matches,
            // because getString coerces it. Anything else returns null, the same as a failure.
            if (!"OK".equals(jsonObject.getString("status")) || !"1".equals(jsonObject.getString("rt_id"))) {
                return null;
            }

            // A missing rt_json throws, is logged, and gives null.
            return FavoriteBean.initByJsonArray(jsonObject.getJSONArray("rt_json"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<FavoriteBean> favoriteBeanArrayList) {
        super.onPostExecute(favoriteBeanArrayList);

        try {
            // The listener can receive null. If it throws, it is called again with an empty list,
            // so it runs twice in that case.
            listener.onTaskCompleted(favoriteBeanArrayList);
        } catch (Exception e) {
            listener.onTaskCompleted(new ArrayList<FavoriteBean>());
            CrashUtil.logException(e);
        }
    }
}
