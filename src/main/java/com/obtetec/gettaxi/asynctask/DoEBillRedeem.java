/*
 * Redeems an e-bill QR code (Request.qrId, scanned or typed) on the signing service
 * (ppe_exec_sp). The listener gets a Response: whether it succeeded, the server's message and the
 * page id to open next ("voucher_usable" for the signing list); null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoEBillRedeem extends AsyncTask<DoEBillRedeem.Request, Void, DoEBillRedeem.Response> {
    public TaxiApp app;
    public OnTaskCompleted<DoEBillRedeem.Response> listener;

    public DoEBillRedeem(TaxiApp app, OnTaskCompleted<DoEBillRedeem.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public DoEBillRedeem.Response doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first request is read; a call with no argument throws, which is logged, and
            // the task returns null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            // exec_spid is the same constant on every call of this task, and the service reads it
            // along with the phone, QR id and app type.
            json.put("exec_spid", "ebqr_redeem");
            json.put("tel", app.getPhone());
            json.put("qrid", request.qrId);
            json.put("app_type", app.getString(R.string.appTypeNew));

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the code is checked, so an error reply that is not JSON
            // throws, is logged and gives null.
            JSONObject result = new JSONObject(http.getResponseData());
            // A non-200 reply that is still JSON gives null without a log.
            if (http.getResponseCode() == 200) {
                // Success needs Api_ret to be exactly 1; optInt gives 0 when it is missing or not
                // numeric, and a missing Msg or page_id becomes "".
                // {"Api_ret":1,"Msg":"","page_id":"voucher_usable"} gives success true with pageId
                // "voucher_usable".
                return new Response(result.optInt("Api_ret") == 1, result.optString("Msg"), result.optString("page_id"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(DoEBillRedeem.Response result) {
        super.onPostExecute(result);
        // The listener is optional; when set, it also gets the null result.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Request is an inner class, built as task.new Request(qrId).
     */
    public class Request {
        public String qrId;

        public Request(String qrId) {
            this.qrId = qrId;
        }
    }

    /**
     * Response is an inner class filled only from a 200 reply; its getters return the public
     * fields unchanged.
     */
    public class Response {
        public boolean success;
        public String message;
        public String pageId;

        public Response(boolean success, String message, String pageId) {
            this.success = success;
            this.message = message;
            this.pageId = pageId;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public String getPageId() {
            return pageId;
        }
    }
}
