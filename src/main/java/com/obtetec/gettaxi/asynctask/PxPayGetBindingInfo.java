/*
 * After the PX Pay app returns, asks the PX Pay service of DoPxPay for the pay token of the
 * binding started by PxPayGetBindingUrl (its token kept in BankSetting "PxPayBindingToken"). The
 * listener gets the token, the string "null" when the member did not bind, or null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class PxPayGetBindingInfo extends AsyncTask<Void, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public PxPayGetBindingInfo(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("MemberId", app.getPhone());
            json.put("BindingToken", app.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("PxPayBindingToken", ""));

            http.setUrl("https://pxpayplus.ride-pay.example/Binding/GetBindingInfo");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                return result.optInt("Api_ret") == 1 ? result.optString("PayToken", "null") : "null";
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
