/*
 * Fetches the member's M-point balance from the points service (as DoMPointPay spends it). A
 * status 100 reply becomes an MPointBalance; another status gives an MPointBalance carrying the
 * server's msg as its error. The listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMPointBalance extends AsyncTask<Void, Void, MPointBalance> {
    public TaxiApp app;
    public OnTaskCompleted<MPointBalance> listener;

    public GetMPointBalance(TaxiApp app, OnTaskCompleted<MPointBalance> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public MPointBalance doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("Memid", app.getPhone());
            json.put("AppType", app.getString(R.string.appTypeNew));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://payxap.taxi-hub.example/payXepApi/cgi/get.do/payPointBalance");
            http.post(data);

            if (http.getResponseCode() == 200) {
                return new MPointBalance(new JSONObject(http.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(MPointBalance result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
