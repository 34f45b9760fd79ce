/*
 * Fetches payment-signing data through a redirect gateway. The first string argument is wrapped
 * into a fixed-prefix payload, posted as a form field, and the reply is turned into a
 * PaySigningBean only when its status is OK. The listener receives the bean, or null on any other
 * status or failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SigningGet extends AsyncTask<String, Void, PaySigningBean> {

    public TaxiApp app;
    public OnTaskCompleted<PaySigningBean> listener;

    public SigningGet(TaxiApp app, OnTaskCompleted<PaySigningBean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PaySigningBean doInBackground(String... params) {
        try {

            JSONObject json = new JSONObject();
            json.put("mid", app.getPhone());
            json.put("target", "pay_sgw_b64");
            // For example, an argument "abc" gives the payload "ppe_recall_rideui|abc".
            json.put("payload", String.format("ppe_recall_rideui|%s", params[0]));
            json.put("token", "ppe_recall_rideui");

            // The JSON is sent as a single form field named "json", not as a raw JSON body.
            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());

            HttpConnection conn = new HttpConnection();
            conn.setUrl("https://gateway.service.example/redir/get.do/redir");
            conn.post(data);


            JSONObject response = new JSONObject(conn.getResponseData());
            // optString yields "" for a missing status, so the comparison cannot throw. Any status
            // other than "OK" falls through to null.
            if (response.optString("status").equals("OK")) {
                return new PaySigningBean(response);
            }

        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(PaySigningBean paySigningBean) {
        super.onPostExecute(paySigningBean);
        if (listener != null) {
            listener.onTaskCompleted(paySigningBean);
        }
    }
}
