/*
 * Checks with the PX Pay service of DoPxPay that a saved PX Pay token (Request.token) is still
 * bound before paying with it. The listener gets a Response when it is, or null when not or after
 * a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class PxPayGetBindingStatus extends AsyncTask<PxPayGetBindingStatus.Request, Void, PxPayGetBindingStatus.Response> {
    public TaxiApp app;
    public OnTaskCompleted<PxPayGetBindingStatus.Response> listener;

    public PxPayGetBindingStatus(TaxiApp app, OnTaskCompleted<PxPayGetBindingStatus.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public PxPayGetBindingStatus.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is used; calling execute with none throws, which is logged
            // and gives null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("MemberId", app.getPhone());
            // If request.token is null, org.json's put removes the key instead of sending a null
            // value.
            json.put("PayToken", request.token);

            http.setUrl("https://pxpayplus.ride-pay.example/Binding/GetBindingStatus");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Non-200 replies are not parsed and end in null.
            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                // An Api_ret other than 1, including a missing one that reads as 0, also ends in
                // null. The listener therefore sees a token that is not bound the same way as a
                // failed call.
                if (result.optInt("Api_ret") == 1) {
                    // The Status text is passed on unchecked and becomes "" when absent, so the
                    // listener must inspect it.
                    return new Response(result.optString("Status"));
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(PxPayGetBindingStatus.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * As a non-static inner class, Request is built from outside through a task instance, as
     * task.new Request(token).
     */
    public class Request {
        public String token;

        public Request(String token) {
            this.token = token;
        }
    }

    public class Response {
        public String status;

        public Response(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
