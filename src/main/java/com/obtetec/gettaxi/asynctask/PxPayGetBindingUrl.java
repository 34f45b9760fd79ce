/*
 * Asks the PX Pay service of DoPxPay for the page that binds this member's PX Pay account
 * (Request.returnUrl: where the wallet app comes back to). The listener gets a Result (Api_ret,
 * the auth binding url, the binding token, a message), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * Unlike the status check, this task returns a Result for any Api_ret on a 200 reply, so callers
 * must check getApiRet before using the URL or token.
 */
public class PxPayGetBindingUrl extends AsyncTask<PxPayGetBindingUrl.Request, Void, PxPayGetBindingUrl.Result> {
    public TaxiApp app;
    public OnTaskCompleted<PxPayGetBindingUrl.Result> listener;

    public PxPayGetBindingUrl(TaxiApp app, OnTaskCompleted<PxPayGetBindingUrl.Result> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PxPayGetBindingUrl.Result doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read; an empty params array throws, which is logged and
            // gives null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("MemberId", app.getPhone());
            json.put("ReturnUrl", request.returnUrl);

            http.setUrl("https://pxpayplus.ride-pay.example/Binding/GetBindingUrl");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Non-200 replies are not parsed and the listener gets null.
            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                // Every missing string becomes "" through optString, and a missing Api_ret becomes
                // 0. For example, {"Api_ret":1,"AuthBindingUrl":"u","BindingToken":"t"} gives
                // Result(1,"u","t","").
                return new Result(result.optInt("Api_ret"), result.optString("AuthBindingUrl"), result.optString("BindingToken"), result.optString("Msg"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(PxPayGetBindingUrl.Result result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * This is an inner class, so outside code creates it through the task, as task.new
     * Request(returnUrl).
     */
    public class Request {
        public String returnUrl;

        public Request(String returnUrl) {
            this.returnUrl = returnUrl;
        }
    }

    /**
     * Result is an inner class, so each instance is tied to the task that parsed it.
     */
    public class Result {
        public int apiRet;
        public String authBindingUrl;
        public String bindingToken;
        public String msg;

        public Result(int apiRet, String authBindingUrl, String bindingToken, String msg) {
            this.apiRet = apiRet;
            this.authBindingUrl = authBindingUrl;
            this.bindingToken = bindingToken;
            this.msg = msg;
        }

        public int getApiRet() {
            return apiRet;
        }

        public String getAuthBindingUrl() {
            return authBindingUrl;
        }

        /**
         * This is the token that PxPayGetBindingInfo later posts from BankSetting's
         * "PxPayBindingToken". This task does not save it there itself.
         */
        public String getBindingToken() {
            return bindingToken;
        }

        /**
         * This holds the server's "Msg", or "" when the reply has none.
         */
        public String getMsg() {
            return msg;
        }
    }
}
