/*
 * Sends payment-gateway event FCC07-2 for one carry id and passes "OK" on success, or null
 * otherwise, to the listener on the main thread. The caller sets app and listener before calling
 * execute.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

// 以 carryid 送出付款閘道事件 FCC07-2
public class ChgMpayFCC07_2 extends AsyncTask<String, Void, String> {

    public TaxiApp app;

    public OnTaskCompleted<String> listener;

    @Override
    public String doInBackground(String... params) {
        String result = null;

        try {
            // params[0] must be present; a call with no argument throws and is logged like any
            // other failure.
            String carryid = params[0];

            JSONObject json = new JSONObject();
            json.put("target", "pay_hgw");
            json.put("token", "FCC07-2");
            json.put("evtid", "2");
            json.put("work_id", carryid);
            // The same carry id is sent as both work_id and qrid.
            json.put("qrid", carryid);
            json.put("encode", "3");
            json.put("memid", app.getPhone());

            HashMap<String, String> param = new HashMap<>(1);
            // The JSON is sent as a single form field named json, not as a JSON body.
            param.put("json", json.toString());

            HttpConnection conn = new HttpConnection();
            conn.setUrl("https://paygw.taxi-company.example/redir/get.do/tohgw");
            conn.post(param);
            // The result is the literal status string, so it is only ever "OK" or null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                json = new JSONObject(conn.getResponseData());
                if (json.optString("status").equals("OK")) {
                    result = json.optString("status");
                }
            }
        } catch (Exception ex) {
            CrashUtil.logException(ex);
        }

        return result;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
