/*
 * Sends a Google Pay payment token and order details to the payment gateway and reports whether
 * the charge succeeded. The caller passes merchant id, amount, pay id, EC id and token, in that
 * order. These are combined with the member's phone, name and email into one JSON form field. The
 * listener receives true only when the gateway replies with status 200 and both Svc and Api_ret
 * equal 1; every other outcome, including exceptions, gives false.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DoGooglePay  extends AsyncTask<String, Void, Boolean> {

    public OnTaskCompleted<Boolean> listener;
    public TaxiApp app;

    public DoGooglePay(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String... strings) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            String merchantId = strings[0]; //必填，服務商的userId
            // The amount must be an integer string. "120" gives 120, while "120.0" throws
            // NumberFormatException, which is logged, and the task returns false.
            int amount = Integer.parseInt(strings[1]); //必填，消費金額 必需是整數
            String payId = strings[2]; //必填，流水編號
            String ecId = strings[3]; //必填，交易編號
            String paymentDataToken = strings[4]; //Android Pay取得的Token

            HashMap<String, String> map = new HashMap<>(1);
            JSONObject json = new JSONObject();
            json.put("Memid", app.getPhone());
            // The gateway gets the literal "empty" instead of a blank name or email. A null name
            // is not replaced.
            json.put("Name", "".equals(app.getMemberProfile().getName()) ? "empty" : app.getMemberProfile().getName());
            json.put("Email", "".equals(app.getMemberProfile().getMail()) ? "empty" : app.getMemberProfile().getMail());


            json.put("Mid", merchantId);
            json.put("PurchAmt", amount);
            json.put("Pay_id", payId);
            json.put("Ec_id", ecId);
            json.put("Ec_type", "001");
            json.put("OrderDesc", "車資");
            json.put("Prime", paymentDataToken);
            json.put("NotifyFlag", "1");
            // Client_type is "173" only when the appTypeNew resource equals "173"; otherwise
            // "178".
            json.put("Client_type", "173".equals(app.getString(R.string.appTypeNew)) ? "173" : "178");

            map.put("json", json.toString());

            httpConnection.setUrl("https://pay.service.example/DirectPay/payprime_apgp.php");
            httpConnection.send(map);

            if( httpConnection.getResponseCode() == 200){
                JSONObject responds = new JSONObject(httpConnection.getResponseData());
                // optInt falls back to 0 when a key is missing, so a reply without Svc or Api_ret
                // counts as failure.
                int Svc = responds.optInt("Svc");
                int Api_ret = responds.optInt("Api_ret");

                if( Svc == 1 && Api_ret == 1 )
                    return true;

            }
        }
        catch (Exception e) {
            CrashUtil.logException(e);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (listener != null) {
            // If the listener throws, it is called a second time with null. An exception from that
            // second call is not caught.
            try {
                listener.onTaskCompleted(status);
            }catch(Exception e) {
                listener.onTaskCompleted(null);
            }
        }
    }
}
