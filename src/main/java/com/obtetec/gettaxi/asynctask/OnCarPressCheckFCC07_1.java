/*
 * Tells the pay gateway, in the way of PromptDriverFCC07 (token FCC07-1), which answer the
 * passenger pressed on the boarding prompt of a work: Request carries the work id, the answer's
 * key value and the pay method ui. The listener gets a Response (status true on "OK", the
 * server's desc as msg), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class OnCarPressCheckFCC07_1 extends AsyncTask<OnCarPressCheckFCC07_1.Request, Void, OnCarPressCheckFCC07_1.Response> {
    public TaxiApp app;
    public OnTaskCompleted<OnCarPressCheckFCC07_1.Response> listener;

    public OnCarPressCheckFCC07_1(TaxiApp app, OnTaskCompleted<OnCarPressCheckFCC07_1.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public OnCarPressCheckFCC07_1.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("target", "pay_hgw");
            json.put("token", "FCC07-1");
            json.put("evtid", "1");
            json.put("work_id", request.workId);
            json.put("keyval", request.keyVal);
            json.put("pay_method", request.payMethodUi);
            json.put("memid", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            Uri.Builder builder = Uri.parse("https://payment.example/redir/get.do/tohgw").buildUpon();
            builder.appendQueryParameter("json", json.toString());
            http.setUrl(builder.toString());
            http.send();

            JSONObject result = new JSONObject(http.getResponseData());
            return new Response("OK".equals(result.optString("status")), result.optString("desc"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(OnCarPressCheckFCC07_1.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String workId;
        public String keyVal;
        public String payMethodUi;

        public Request(String workId, String keyVal, String payMethodUi) {
            this.workId = workId;
            this.keyVal = keyVal;
            this.payMethodUi = payMethodUi;
        }
    }

    public class Response {
        public boolean status;
        public String msg;

        public Response(boolean status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public boolean isStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
