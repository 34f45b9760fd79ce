/*
 * Fetches the charge details for one dispatched work on a background thread and hands them to a
 * listener as a flat string map. doInBackground builds a JSON request from the work id and the
 * member phone and sends it as the json query parameter of the gateway URL. It reads the first
 * entry of the reply's pkt_json array and copies seven fields into a HashMap. onPostExecute then
 * delivers that map, or null, on the main thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetWorkPayFare extends AsyncTask<String, Void, HashMap<String, String>> {
    public TaxiApp app;
    public OnTaskCompleted<HashMap<String, String>> listener;

    public GetWorkPayFare(TaxiApp app, OnTaskCompleted<HashMap<String, String>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public HashMap<String, String> doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            // params[0] must be the work id; it is also echoed back in the result under work_id,
            // so callers get it with the charge data.
            String workId = params[0];
            // Setting param
            JSONObject json = new JSONObject();
            json.put("dphwid", workId);
            json.put("target", "app_pkd1");
            json.put("akey", "");
            // The member phone is sent twice, as both mid and memid.
            json.put("mid", app.getPhone());
            json.put("token", "sp_pay_get_charge_dtl_s");
            json.put("version", "");
            json.put("memid", app.getPhone());
            json.put("payload", "");
            // URL
            Uri.Builder builder = Uri.parse("https://gateway.example/redir/get.do/redir").buildUpon();
            // appendQueryParameter percent-encodes the JSON, so the whole request travels in the
            // URL rather than in a body.
            builder.appendQueryParameter("json", json.toString());
            http.setUrl(builder.toString());
            // 執行
            http.send();
            // 取得資料
            JSONObject objRtnJson = new JSONObject(http.getResponseData());
            // jCharge
            JSONObject jCharge = objRtnJson.getJSONArray("pkt_json").getJSONObject(0);
            // 設定資料
            HashMap<String, String> ret = new HashMap<String, String>();
            // Each getString throws if its key is absent, so a reply missing any one field yields
            // null instead of a partial map.
            ret.put("amt", jCharge.getString("rt_charge_amt"));
            ret.put("mid", jCharge.getString("rt_mid"));
            ret.put("charge_memo", jCharge.getString("rt_charge_memo"));
            ret.put("mvpn", jCharge.getString("rt_mvpn"));
            ret.put("work_id", workId);
            ret.put("grpname", jCharge.getString("rt_grpname"));
            ret.put("carno", jCharge.getString("rt_carno"));
            return ret;
        } catch (Exception e) {
            // Any network, parse or missing-field failure is logged and falls through to return
            // null, so listeners must accept null.
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(HashMap<String, String> ret) {
        if (listener != null) {
            try {
                listener.onTaskCompleted(ret);
            } catch (Exception e) {
                // If the listener throws while handling a real result, it is called a second time
                // with null.
                listener.onTaskCompleted(null);
            }
        }
    }
}
