/*
 * Looks up a driver's average rating score in the background. It sends a JSON request, URL-encoded
 * into the json query parameter, through a gateway GET, and returns rt_avgscore from the first
 * pkt_json entry as a string.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provide apis to retrieve rating score by async thread.
 */
public class GetRating extends AsyncTask<String, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public GetRating(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    /**
     * Any failure, including an empty pkt_json array or a missing rt_avgscore, is logged and gives
     * null.
     */
    @Override
    public String doInBackground(String... params) {
        HttpConnection conn = new HttpConnection();

        try {
            // params[0] is the driver id; the payload is pipe-separated, with today's date from
            // UiHelper.getNowDateTime and an empty field before the id.
            String driverId =params[0];
            JSONObject obj = new JSONObject();
            obj.put("mid", app.getPhone());
            obj.put("target", "mem_sqlgw");

            String payload = "D048_dphsub_score|sp_sco_get_score_s|"+ UiHelper.getNowDateTime()+"||"+driverId;
            obj.put("payload", payload);

            obj.put("token", "sp_sco_get_score_s");

            Uri.Builder builder = Uri.parse("https://gateway.example/redir/get.do/redir").buildUpon();
            builder.appendQueryParameter("json", obj.toString());

            conn.setUrl(builder.toString());
            conn.send();
            JSONObject jobj = new JSONObject(conn.getResponseData());
            JSONArray packets = jobj.getJSONArray("pkt_json");
            JSONObject result = packets.getJSONObject(0);
            return result.getString("rt_avgscore");
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener != null) {
            // If the listener throws, it is called a second time with the fixed score "4".
            try{
                listener.onTaskCompleted(result);
            }catch (Exception e){
                listener.onTaskCompleted("4");
            }
        }
    }
}
