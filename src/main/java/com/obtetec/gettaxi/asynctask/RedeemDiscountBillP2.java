/*
 * Redeems a discount code in the background: doInBackground builds a nested JSON body from the
 * first Request's code and the app's phone, posts it, and parses the reply into a
 * RedeemDiscountResult. onPostExecute then passes that result to the listener on the main thread.
 * If any step throws, the listener gets null instead.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class RedeemDiscountBillP2 extends AsyncTask<RedeemDiscountBillP2.Request, Void, RedeemDiscountBillP2.RedeemDiscountResult> {

    public TaxiApp app;
    public OnTaskCompleted<RedeemDiscountResult> listener;

    public RedeemDiscountBillP2(TaxiApp app, OnTaskCompleted<RedeemDiscountResult> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public RedeemDiscountResult doInBackground(Request... params) {

        // Created before the try so the catch block can still log the URL and whatever response
        // data was received.
        HttpConnection conn = new HttpConnection();

        try {

            // Only the first Request is read. An empty argument list throws here, is caught below,
            // and yields null.
            RedeemDiscountBillP2.Request request = params[0];

            JSONObject changerInfo = new JSONObject();
            // The same phone is sent twice, as ChangerInfo.ChangerPhone and as
            // Other.Operator.Phone.
            changerInfo.put("ChangerPhone", app.getPhone());

            JSONObject operator = new JSONObject();
            operator.put("Phone", app.getPhone());
            // OperatorCode is a fixed string, not taken from the app or the request.
            operator.put("OperatorCode", "叫車客戶");

            JSONObject other = new JSONObject();
            other.put("Operator", operator);

            JSONObject json = new JSONObject();
            json.put("RedemptionCode", request.did);
            json.put("ChangerInfo", changerInfo);
            json.put("Source", app.getString(R.string.appTypeNew));
            json.put("Other", other);

            conn.setUrl("https://redeem.service.example/api/v1/redeem");
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // A reply that is not a JSON object throws here, so the listener gets null rather than
            // a result with empty fields.
            return new RedeemDiscountResult(new JSONObject(conn.getResponseData()));
        } catch (Exception e) {
            CrashUtil.logException(e,
                    "url", conn.getUrl(),
                    "response", conn.getResponseData());
        }

        return null;
    }

    @Override
    public void onPostExecute(RedeemDiscountResult result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * As an inner class it is created through an instance of this task.
     */
    public class Request {
        public String did;

        public Request(String did) {
            this.did = did;
        }
    }

    public class RedeemDiscountResult {

        /**
         * These defaults hold only for the no-argument constructor. The JSON constructor leaves
         * the strings empty for missing keys, and isValid becomes false when "IsValid" is missing.
         */
        public String statusCode = "";
        public String statusMessage = "";
        public boolean isValid = true;

        public RedeemDiscountResult() {
        }

        public RedeemDiscountResult(JSONObject json) {
            this();
            statusCode = json.optString("Status");
            statusMessage = json.optString("StatusMessage");
            isValid = json.optBoolean("IsValid");
        }

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }
}
