/*
 * Charges a fare against points. The args are the amount, pay id and ec id, and they are sent with
 * the current member's phone as a single json form field. The server's msg is returned when the
 * HTTP code is 200 and status is 100; in every other case the result is null. There is no
 * constructor, so app must be assigned before execution; listener is optional.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DoMPointPay extends BaseAsyncTask<String, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    @Override
    public String doInBackground(String... args) {
        try {
            // A non-integer amount such as "12.5" throws NumberFormatException, which is logged
            // and yields null.
            int amount = Integer.valueOf(args[0]);
            String id = args[1];
            String ecId = args[2];

            HashMap<String, String> data = new HashMap<>();
            JSONObject json = new JSONObject();

            json.put("Memid", app.getPhone());
            json.put("OrderDesc", "車資");
            json.put("PurchAmt", amount);
            json.put("Pay_id", id);
            json.put("Ec_id", ecId);

            data.put("json", json.toString());
            HttpConnection http = new HttpConnection();

            // 連線 api
            http.setUrl("https://payxap.taxi-hub.example/payXepApi/cgi/get.do/payPointCap");
            http.send(data);

            // A non-200 code, a status other than 100, and an exception all end in the same null,
            // so the listener cannot tell them apart.
            if (http.getResponseCode() == 200) {
                JSONObject result =  new JSONObject(http.getResponseData());
                if (result.optInt("status") == 100) {
                    return result.optString("msg");
                }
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
            listener.onTaskCompleted(data);
        }
    }
}
