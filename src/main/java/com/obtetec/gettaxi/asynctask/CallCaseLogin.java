/*
 * Logs a company call-case account (account, password, extension) in to the customer-service
 * billing API of DoCallCaseSave. The reply is read into a CallCaseLoginState (isCorrect, the
 * account's data); the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * Unlike the other tasks here, it sends no member phone; the account credentials alone go in the
 * request.
 */
public class CallCaseLogin extends AsyncTask<CallCaseLogin.Request, Void, CallCaseLoginState> {
    public OnTaskCompleted<CallCaseLoginState> listener;

    public CallCaseLogin(OnTaskCompleted<CallCaseLoginState> listener) {
        this.listener = listener;
    }

    @Override
    public CallCaseLoginState doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("accountID", request.account);
            json.put("accountPassWord", request.password);
            // A null extension is sent as "". With org.json, put with a null value removes the
            // key, so this keeps accountExtension present every time.
            json.put("accountExtension", request.extension != null ? request.extension : "");

            http.setUrl("https://bill.service.example/api/v1/customerservice/login");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Only a 200 reply is parsed. Any other code falls through to null without reading the
            // body.
            if (http.getResponseCode() == 200) {
                // If building CallCaseLoginState from the reply throws, the catch turns it into
                // null as well.
                return new CallCaseLoginState(new JSONObject(http.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // The listener gets null both for a non-200 reply and for any exception.
        return null;
    }

    @Override
    public void onPostExecute(CallCaseLoginState result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String account;
        public String password;
        public String extension;

        public Request(String account, String password, String extension) {
            this.account = account;
            this.password = password;
            this.extension = extension;
        }
    }
}
