/*
 * Fetches the total of the member's discount tickets (balance and pending balance) from the
 * redeem service of RedeemDiscountBillP2, read into a PrePayBalanceP2 like GetDiscountBalance.
 * The listener gets it, or null after a logged failure.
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

public class GetDiscountTicketBalance extends AsyncTask<Void, Void, PrePayBalanceP2> {
    public TaxiApp app;
    public OnTaskCompleted<PrePayBalanceP2> listener;

    public GetDiscountTicketBalance(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PrePayBalanceP2 doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("Source", app.getString(R.string.appTypeNew));

            http.setUrl("https://redeem.service.example/api/v1/ticket/balance");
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
