/*
 * Reserves a JKO Pay payment for a fare and returns the payment URL the app should open. The
 * amount and pay id are sent, with the member phone, as one JSON form field. The listener receives
 * PaymentUrl when both Svc and Api_ret are "1", and null otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DoJkoPay extends BaseAsyncTask<String, Void, String> {

    /**
     * Optional; a null listener means the URL is discarded.
     */
    public OnTaskCompleted<String> listener;
    public TaxiApp app;

    public DoJkoPay(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... strings) {
    try {

        // strings[0] must be an integer string. A bad value throws inside the try, is logged, and
        // the task returns null.
        int amount = Integer.valueOf(strings[0]);
        String pay_id  = strings[1];

        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();

        json.put("Memid", app.getPhone());
        json.put("OrderDesc", "車資");
        json.put("PurchAmt", amount);
        json.put("Pay_id", pay_id);
        // Ec_id repeats the pay id.
        json.put("Ec_id", pay_id);

        map.put("json", json.toString());

        HttpConnection httpConnection = new HttpConnection();
        httpConnection.setUrl("https://pay.service.example/JkoPay/Reserve.php");
        httpConnection.send(map);

        JSONObject responds = new JSONObject(httpConnection.getResponseData());
        // getString throws when Svc, Api_ret or PaymentUrl is missing, which ends in null.
        // Android's JSONObject coerces numbers here, so both 1 and "1" match.
        if( "1".equals(responds.getString("Svc")) && "1".equals(responds.getString("Api_ret")) )
            return responds.getString("PaymentUrl");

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
            listener.onTaskCompleted(s);
        }


    }
}
