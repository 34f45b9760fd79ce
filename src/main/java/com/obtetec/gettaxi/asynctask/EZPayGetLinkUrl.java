/*
 * Asks the EZPay service of DoEZPay for the page that links a member (Request.memberId) to EZPay,
 * coming back to Request.returnUrl. The listener gets a Result (Api_ret, link url, intent id), or
 * null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * Callers build the Request through an instance of this task, such as task.new Request(memberId,
 * returnUrl), because Request and Result are inner, non-static classes.
 */
public class EZPayGetLinkUrl extends AsyncTask<EZPayGetLinkUrl.Request, Void, EZPayGetLinkUrl.Result> {
    public TaxiApp app;
    /**
     * Called on the UI thread with the Result, or with null. If it is left null, the outcome is
     * dropped.
     */
    public OnTaskCompleted<EZPayGetLinkUrl.Result> listener;

    public EZPayGetLinkUrl(TaxiApp app, OnTaskCompleted<EZPayGetLinkUrl.Result> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public EZPayGetLinkUrl.Result doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read. Calling execute with no argument makes params[0]
            // throw, and the catch logs it and gives null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("MemberId", request.memberId);
            json.put("ReturnUrl", request.returnUrl);

            http.setUrl("https://pay.service.example/ezpay/getLinkUrl.php");
            // The body is raw JSON with the JSON media type, not a form field.
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Any status other than 200 skips the body and returns null. A 200 reply that is not
            // JSON throws, is logged and also gives null.
            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                // The opt readers never throw on absent keys. A missing Api_ret becomes 0, and a
                // missing LinkUrl or IntentId becomes an empty string, so callers should check
                // apiRet rather than expect null.
                return new Result(result.optInt("Api_ret"), result.optString("LinkUrl"), result.optString("IntentId"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(EZPayGetLinkUrl.Result result) {
        // This runs on the UI thread after doInBackground, and the listener hears of success and
        // failure alike.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String memberId;
        public String returnUrl;

        public Request(String memberId, String returnUrl) {
            this.memberId = memberId;
            this.returnUrl = returnUrl;
        }
    }

    /**
     * A Result is made only from a 200 reply. Its fields are public, so the getters and direct
     * reads give the same values.
     */
    public class Result {
        public int apiRet;
        public String linkUrl;
        public String intentId;

        public Result(int apiRet, String linkUrl, String intentId) {
            this.apiRet = apiRet;
            this.linkUrl = linkUrl;
            this.intentId = intentId;
        }

        public int getApiRet() {
            return apiRet;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getIntentId() {
            return intentId;
        }
    }
}
