/*
 * Creates a payment order from a bound token. The caller fills a Request, and doInBackground posts
 * its fields as JSON together with the member's phone. The reply is parsed into a Result, and true
 * reaches the listener only when apiRet is 1. app must be assigned before execution; listener is
 * optional. Request and Result are inner, non-static classes, so a Request is built through a task
 * instance, as in task.new Request().
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DoPxPay extends AsyncTask<DoPxPay.Request, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    @Override
    public Boolean doInBackground(Request... args) {
        HttpConnection http = new HttpConnection();

        try {
            // Only the first Request is used; any further ones are ignored.
            Request request = args[0];
            JSONObject json = new JSONObject();

            json.put("bindingToken", request.bindingToken);
            // mobileid is always sent empty and notify is always true.
            json.put("mobileid", "");
            json.put("payId", request.payId);
            json.put("ecId", request.ecId);
            json.put("authDebitToken", request.authDebitToken);
            json.put("driverNo", request.driverNo);
            json.put("memberId", app.getPhone());
            json.put("amount", request.amount);
            json.put("notify", true);

            // 連線 api
            http.setUrl("https://pxpayplus.ride-pay.example/Order/CreateOrder");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject data = new JSONObject(http.getResponseData());

            // Result reads with opt methods, so a missing apiRet becomes 0 and yields false. Only
            // apiRet decides the outcome; status, msg and svc are parsed but not checked here.
            Result result = new Result(data);

            if (result.apiRet == 1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            CrashUtil.logException(e);
            // A network or parse error gives the same false as a declined order.
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean data) {
        super.onPostExecute(data);

        if (listener != null) {
            listener.onTaskCompleted(data);
        }
    }

    public class Result {
        public String status;
        public String msg;
        public int svc;
        public int apiRet;

        public Result(JSONObject json) throws JSONException {
            status = json.optString("status");
            msg = json.optString("msg");
            svc = json.optInt("svc");
            apiRet = json.optInt("apiRet");
        }
    }

    /**
     * No constructor, so every field starts null, or 0 for amount, until the caller sets it.
     */
    public class Request {
        public String bindingToken;
        public String payId;
        public String ecId;
        public String authDebitToken;
        public String driverNo;
        public int amount;
    }

}
