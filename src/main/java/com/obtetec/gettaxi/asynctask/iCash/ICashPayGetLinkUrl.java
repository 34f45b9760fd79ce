/*
 * Asks the iCash Pay service of DoICashPay for the link that binds this member's iCash Pay
 * account, coming back to Request.returnUrl. The listener gets the link ("" when refused), or
 * null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask.iCash;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * The request runs in doInBackground. onPostExecute gives the link, "" or null to the listener on
 * the main thread.
 */
public class ICashPayGetLinkUrl extends AsyncTask<ICashPayGetLinkUrl.Request, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public ICashPayGetLinkUrl(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read. With none, the task throws inside the try and
            // returns null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("memberId", app.getPhone());
            json.put("returnUrl", request.returnUrl);

            http.setUrl("https://payapi.taxi.example/icpay/getLinkUrl.php");
            // The body is posted as raw JSON with the JSON media type, not as a "json" form field.
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // A status code other than 200 falls through to null, the same as an exception. Only a
            // 200 reply can give a link or "".
            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                // Api_ret must be the integer 1, and optInt gives 0 when the field is missing. For
                // example, {"Api_ret":0} gives "". A reply with Api_ret 1 but no linkUrl also
                // gives "".
                return result.optInt("Api_ret") == 1 ? result.optString("linkUrl") : "";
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
     * returnUrl is sent exactly as given.
     */
    public class Request {
        public String returnUrl;

        public Request(String returnUrl) {
            this.returnUrl = returnUrl;
        }
    }
}
