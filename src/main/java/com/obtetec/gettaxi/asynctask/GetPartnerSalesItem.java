/*
 * Fetches what a partner (Request.pid) sells for points or discount money (title, sale items,
 * banks allowed) from the redeem service of RedeemDiscountBillP2. The reply, with its StateCode,
 * is read into a PartnerSalesItem; the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.PartnerSalesItem;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetPartnerSalesItem extends AsyncTask<GetPartnerSalesItem.Request, Void, PartnerSalesItem> {
    public TaxiApp app;
    public OnTaskCompleted<PartnerSalesItem> listener;

    public GetPartnerSalesItem(TaxiApp app, OnTaskCompleted<PartnerSalesItem> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PartnerSalesItem doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("Pid", request.pid);

            http.setUrl("https://redeem.service.example/api/v1/partner/salesitem");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            return new PartnerSalesItem(new JSONObject(http.getResponseData()));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(PartnerSalesItem result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String pid;

        public Request(String pid) {
            this.pid = pid;
        }
    }
}
