/*
 * Fetches the prepaid balance of one signing company (Request.companyId) for this member from the
 * redeem service that RedeemDiscountBillP2 posts to. The reply is read into a PrePayBalanceP2;
 * the listener gets it, or null after a logged failure.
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

public class GetPrePayBalanceP2 extends AsyncTask<GetPrePayBalanceP2.Request, Void, PrePayBalanceP2> {
    public TaxiApp app;
    public OnTaskCompleted<PrePayBalanceP2> listener;

    public GetPrePayBalanceP2(TaxiApp app, OnTaskCompleted<PrePayBalanceP2> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PrePayBalanceP2 doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("CompanyId", request.companyId);
            json.put("Source", app.getString(R.string.appTypeNew));

            http.setUrl("https://redeem.service.example/api/v1/prepay/balance");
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

    public class Request {
        public String companyId;

        public Request(String companyId) {
            this.companyId = companyId;
        }
    }
}
