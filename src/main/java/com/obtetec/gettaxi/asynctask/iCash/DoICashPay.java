/*
 * Creates a payment order off the main thread. doInBackground turns the first Request into a JSON
 * body, posts it through HttpConnection to a fixed order-creation endpoint, and wraps the JSON
 * reply in a Result. onPostExecute then passes that Result to listener, or passes null when any
 * step threw. The listener must be set before the task finishes, or the outcome is dropped.
 */
package com.obtetec.gettaxi.asynctask.iCash;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoICashPay extends BaseAsyncTask<DoICashPay.Request, Void, DoICashPay.Result> {


    /**
     * Receives the parsed Result, or null on any failure. If it is still null at completion, the
     * result goes nowhere.
     */
    public OnTaskCompleted<DoICashPay.Result> listener;

    @Override
    public DoICashPay.Result doInBackground(DoICashPay.Request... params) {
        HttpConnection con = new HttpConnection();
        try {
            // Only the first argument is used. An empty varargs array throws here, and the catch
            // below turns that into a null result.
            Request request = params[0];
            JSONObject postObj = new JSONObject();
            postObj.put("pin10", request.pin10);
            postObj.put("pin12", request.pin12);
            postObj.put("mobileId", request.mobileId);
            postObj.put("payId", request.payId);
            postObj.put("ecId", request.ecId);
            postObj.put("paymentToken", request.paymentToken);
            postObj.put("amount", request.amount);
            postObj.put("driverNo", request.driverNo);
            postObj.put("memberId", request.memberId);
            postObj.put("notify", request.notify);
            con.setUrl("https://payapi.taxi.example/icpay/createOrder.php");
            con.post(postObj.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // The post runs synchronously on the worker thread. An empty or non-JSON response
            // makes this constructor throw, so the task yields null.
            JSONObject result = new JSONObject(con.getResponseData());
            return new Result(result);
        } catch (Exception e) {
            // Every failure, from building the body to parsing the reply, ends here: the exception
            // is logged and null is returned.
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(DoICashPay.Result result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing DoICashPay instance. amount and
     * notify go out as JSON numbers; the other fields go out as strings.
     */
    public class Request {
        public String pin10;
        public String pin12;
        public String mobileId;
        public String payId;
        public String ecId;
        public String paymentToken;
        public int amount;
        public String driverNo;
        public String memberId;
        public int notify;
    }

    public class Result {
        public int svc;
        public int api_ret;
        public String status;
        public String msg;
        public String merchantOrderNo;
        public String orderNo;
        public String orderStatus;
        public String orderCreateDateTime;
        public int paymentAmount;


        /**
         * Missing keys fall back to 0 or an empty string instead of throwing, so a partial reply
         * still yields a Result. The first four keys are capitalized in the reply, unlike the
         * rest.
         */
        public Result(JSONObject obj) {
            this.svc = obj.optInt("Svc", 0);
            this.api_ret = obj.optInt("Api_ret", 0);
            this.status = obj.optString("Status", "");
            this.msg = obj.optString("Msg", "");
            this.merchantOrderNo = obj.optString("merchantOrderNo", "");
            this.orderNo = obj.optString("orderNo", "");
            this.orderStatus = obj.optString("orderStatus", "");
            this.orderCreateDateTime = obj.optString("orderCreateDateTime", "");
            this.paymentAmount = obj.optInt("paymentAmount", 0);
        }
    }


}
