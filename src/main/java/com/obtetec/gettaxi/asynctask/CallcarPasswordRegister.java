/*
 * Call-car build: registers the password decoded from the SMS for a phone (params: phone,
 * password) with the SMS service of SmsSend, before DoLogin runs. The listener gets a Response
 * (success, the server's msg), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * Unlike CallCarSmsPwd, it takes the device uuid from app and not from params, so params holds
 * just phone and password.
 */
public class CallcarPasswordRegister extends AsyncTask<String, Void, CallcarPasswordRegister.Response> {
    public TaxiApp app;
    public OnTaskCompleted<CallcarPasswordRegister.Response> listener;

    public CallcarPasswordRegister(TaxiApp app, OnTaskCompleted<CallcarPasswordRegister.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public CallcarPasswordRegister.Response doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // params needs at least two entries. With fewer, params[1] throws, the exception is
            // logged and the result is null.
            json.put("phone", params[0]);
            json.put("password", params[1]);
            json.put("uuid", app.getUuid());
            json.put("app_type", app.getString(R.string.appTypeNew));

            http.setUrl("https://sms-service.example/api/sms/v1/CallCar/PasswordRegister");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status code is checked. A non-JSON body throws and
            // ends as null even on a 200.
            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                // The status comparison ignores case, so "ok" counts as success. A missing msg
                // becomes "" through optString. A refused registration still returns a Response,
                // with success false.
                return new Response("OK".equalsIgnoreCase(result.optString("status")), result.optString("msg"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // null means the request itself failed or the reply was not 200, as opposed to a server
        // refusal.
        return null;
    }

    @Override
    public void onPostExecute(CallcarPasswordRegister.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Holds the server's verdict and message so the caller can show msg when success is false.
     */
    public class Response {
        public boolean success;
        public String msg;

        public Response(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }
    }
}
