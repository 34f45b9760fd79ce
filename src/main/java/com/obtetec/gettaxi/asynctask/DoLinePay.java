/*
 * Reserves a LINE Pay payment for a fare and returns the in-app payment URL. It sends the amount,
 * pay id and member phone as one JSON form field. It returns PaymentUrlApp only when both Svc and
 * Api_ret read as "1"; any other reply or exception gives null. The listener is then called on the
 * main thread, and called again with null if the first call throws.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DoLinePay extends AsyncTask<String, Void, String> {

    public OnTaskCompleted<String> listener;
    public TaxiApp app;

    public DoLinePay(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... strings) {
        HttpConnection httpConnection = new HttpConnection();
        try {

            // The amount must parse as an integer; "99" gives 99, while "99.5" is logged and the
            // task returns null.
            int amount = Integer.valueOf(strings[0]);
            String pay_id  = strings[1];

            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject json = new JSONObject();

            json.put("Memid", app.getPhone());
            json.put("OrderDesc", "車資");
            json.put("PurchAmt", amount);
            json.put("Pay_id", pay_id);
            // Ec_id is sent with the same value as the pay id.
            json.put("Ec_id", pay_id);

            map.put("json", json.toString());

            httpConnection.setUrl("https://pay.service.example/LinePay2/reserve.php");
            httpConnection.send(map);

            JSONObject responds = new JSONObject(httpConnection.getResponseData());
            // A missing Svc, Api_ret or PaymentUrlApp key makes getString throw, so the task logs
            // it and returns null rather than an empty URL.
            if( "1".equals(responds.getString("Svc")) && "1".equals(responds.getString("Api_ret")) )
                return responds.getString("PaymentUrlApp");

        }
        catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) {
            // Only the first listener call is guarded; if the retry with null also throws, the
            // exception propagates.
            try {
                listener.onTaskCompleted(s);
            }catch(Exception e) {
                listener.onTaskCompleted(null);
            }
        }
    }
}
