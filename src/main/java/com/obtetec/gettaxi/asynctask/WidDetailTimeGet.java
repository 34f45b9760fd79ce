/*
 * Retrieves the timestamps recorded for one work id by posting a "WidDetail" stored-procedure
 * request. The reply's payload object is mapped into a Result, and the listener receives it on the
 * main thread. Null is delivered for a non-200 status, an empty reply, a missing payload, or any
 * exception.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class WidDetailTimeGet extends AsyncTask<String, Void, WidDetailTimeGet.Result> {

    /**
     * Holds each timestamp as the server's raw string, never parsed into a date.
     */
    public class Result {

        public String createTime;
        public String doneTime;
        public String actualTime;
        public String customerTime;
        public String customerTime2;
        public String custCancelTime;
        public String drvGiveUpTm;

        /**
         * Each field becomes "" when its key is absent. The key names mix styles: createTime is
         * camel case, while the rest are lowercase or use underscores.
         */
        public Result(JSONObject json) {

            createTime = json.optString("createTime", "");
            doneTime = json.optString("donetime", "");
            actualTime = json.optString("actualtime", "");
            customerTime = json.optString("customertime", "");
            customerTime2 = json.optString("customertime2", "");
            custCancelTime = json.optString("cust_cancel_tm", "");
            drvGiveUpTm = json.optString("drv_giveup_tm", "");
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDoneTime() {
            return doneTime;
        }

        public String getActualTime() {
            return actualTime;
        }

        public String getCustomerTime() {
            return customerTime;
        }

        public String getCustomerTime2() {
            return customerTime2;
        }

        public String getCustCancelTime() {
            return custCancelTime;
        }

        public String getDrvGiveUpTm() {
            return drvGiveUpTm;
        }
    }

    public TaxiApp app;
    public OnTaskCompleted<Result> listener;


    public WidDetailTimeGet(TaxiApp app, OnTaskCompleted<Result> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Result doInBackground(String... params) {

        HttpConnection conn;

        try {

            String wid = params[0];

            conn = new HttpConnection();

            JSONObject json = new JSONObject();
            json.put("exec_spid", "WidDetail");
            json.put("wid", wid);

            conn.setUrl("https://billing.service.example/websp/websp.php");
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The status code and empty body are checked before parsing, so these cases return
            // null without throwing.
            if (conn.getResponseCode() != 200 || conn.getResponseData() == null || conn.getResponseData().isEmpty()) {
                return null;
            }

            JSONObject response = new JSONObject(conn.getResponseData());
            JSONObject payload = response.optJSONObject("payload");

            // A reply without a payload object falls through to the null return.
            if (payload != null) {
                return new Result(payload);
            }

        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        // Exceptions above are logged and also end here with null.
        return null;
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);

        try {
            // Exceptions thrown by the listener, including one from a null listener, are logged
            // rather than propagated.
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
    }

}
