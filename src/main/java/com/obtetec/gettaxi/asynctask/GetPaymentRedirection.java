/*
 * Asks the pay gateway for the web page of a pay method (Request.payUi, e.g. 8 for the
 * reimbursement page of a company). An OK reply gives its "url"; the listener gets the url, or
 * null after a logged failure.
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

public class GetPaymentRedirection extends AsyncTask<GetPaymentRedirection.Request, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public GetPaymentRedirection(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            // The member id field "mid" carries the phone, which also appears inside the payload
            // below.
            json.put("mid", app.getPhone());
            json.put("target", "pay_sgw");
            // The payload joins the operation name, app type, phone and pay method with "|". For
            // example, payUi 8 gives "payment_redirection_get|<app type>|<phone>|8".
            json.put("payload", String.format("payment_redirection_get|%s|%s|%s", app.getString(R.string.appTypeNew), app.getPhone(), request.payUi));
            json.put("token", "payment_redirection_get");

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://payment.example/redir/get.do/redir");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            // optString yields an empty string when "status" is missing, so such a reply fails the
            // check quietly and returns null without a logged exception.
            if ("OK".equals(result.optString("status"))) {
                // An "OK" reply without "url" yields an empty string rather than null, so the
                // listener has to check for both.
                return result.optString("url");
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

    /**
     * Request is a non-static inner class, so it can only be built from a task instance, as
     * task.new Request(8).
     */
    public class Request {
        public int payUi;

        public Request(int payUi) {
            this.payUi = payUi;
        }
    }
}
