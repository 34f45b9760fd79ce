/*
 * Requests a bank QR payment for a fare by posting a JSON body with the member's phone, the amount
 * and the pay id. The reply's PaymentUrl is returned when both Svc and Api_ret are "1". Otherwise,
 * or on any error, null reaches the listener on the main thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoPlusPay extends AsyncTask<String, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public DoPlusPay(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... args) {
        HttpConnection http = new HttpConnection();

        try {
            int amount = Integer.valueOf(args[0]);
            String id = args[1];

            JSONObject json = new JSONObject();

            json.put("Memid", app.getPhone());
            json.put("OrderDesc", "車資");
            json.put("PurchAmt", amount);
            json.put("Pay_id", id);
            // Pay_id and Ec_id both carry the same id argument.
            json.put("Ec_id", id);

            // 連線 api
            http.setUrl("https://payapi.taxi-hub.example/pluspay/CreateBankQrcode.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // An empty or non-JSON response throws, is logged, and yields null.
            JSONObject jsonObject = new JSONObject(http.getResponseData());

            // org.json's getString coerces a numeric 1 to "1", so either form passes this check.
            if ("1".equals(jsonObject.getString("Svc")) && "1".equals(jsonObject.getString("Api_ret"))) {
                return jsonObject.getString("PaymentUrl");
            }

        } catch (Exception e) {
            CrashUtil.logException(e);

        }
        return null;
    }

    @Override
    public void onPostExecute(String data) {
        super.onPostExecute(data);

        if (listener != null) {
            try {
                // If the listener throws, it is called a second time with null, so it must cope
                // with null.
                listener.onTaskCompleted(data);
            } catch (Exception e) {
                listener.onTaskCompleted(null);
            }
        }
    }
}
