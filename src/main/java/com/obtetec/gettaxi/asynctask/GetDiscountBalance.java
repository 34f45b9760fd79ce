/*
 * Fetches the discount (coupon money) balance of a phone, the app's own when none is given, from
 * the redeem service that RedeemDiscountBillP2 posts to. The reply is read into a PrePayBalanceP2
 * (balance, pending balance, message); the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetDiscountBalance extends AsyncTask<String, Void, PrePayBalanceP2> {
    public TaxiApp app;
    public OnTaskCompleted<PrePayBalanceP2> listener;

    public GetDiscountBalance(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PrePayBalanceP2 doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            String phone = params.length > 0 && params[0] != null ? params[0] : app.getPhone();
            json.put("Phone", phone);
            json.put("Source", app.getString(R.string.appTypeNew));

            http.setUrl("https://redeem.service.example/api/v1/balance");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return new PrePayBalanceP2(new JSONObject(http.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(PrePayBalanceP2 result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
