/*
 * Creates an EZPay charge order. The caller fills a Request and sets listener directly, then
 * executes the task. doInBackground posts the request fields as JSON and wraps whatever JSON comes
 * back in a Result. The listener receives that Result, or null when sending, reading or parsing
 * failed. The HTTP status code is not checked, so any parseable JSON body becomes a Result, and
 * the caller must inspect svc and api_ret.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoEZPay extends BaseAsyncTask<DoEZPay.Request, Void, DoEZPay.Result> {

    /**
     * No constructor sets this field; the caller assigns it before execute, or the result is
     * dropped.
     */
    public OnTaskCompleted<Result> listener;

    @Override
    public Result doInBackground(Request... params) {

        HttpConnection httpConnection = new HttpConnection();
        try {
            // Only params[0] is used, and it must not be null. A null Request throws inside the
            // try and is logged, and the task returns null.
            Request req = params[0];
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pin10", req.pin10);
            jsonObject.put("pin12", req.pin12);
            jsonObject.put("mobileId", req.mobileId);

            jsonObject.put("payId", req.payId);
            jsonObject.put("ecId", req.ecId);
            jsonObject.put("paymentToken", req.paymentToken);
            // amount and notify go as JSON numbers. The other fields go as strings, and a null one
            // is left out of the JSON by put.
            jsonObject.put("amount", req.amount);
            jsonObject.put("driverNo", req.driverNo);
            jsonObject.put("memberId", req.memberId);
            jsonObject.put("notify", req.notify);

            httpConnection.setUrl("https://pay.service.example/ezpay/createOrder.php");
            httpConnection.post(jsonObject.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject json = new JSONObject(httpConnection.getResponseData());
            return new Result(json);

        } catch (Exception e) {
            // The failure is logged through CrashUtil and the task returns null instead of
            // throwing.
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Built only from a parsed response. Each missing key falls back to 0 or "", so a Result never
     * holds null strings.
     */
    public class Result {

        public int svc; //是否成功
        public int api_ret; //同上
        public String status; //預留
        public String msg; //錯誤訊息
        public String merchantOrderNo; //Pay_id：訂單編號
        public String orderNo; //Ec_id：綠界交易編號
        public String orderStatus; //交易狀態
        public String orderCreateDateTime; //對帳用
        public int paymentAmount; //對帳用

        public Result(JSONObject json) {
            svc = json.optInt("Svc", 0);
            api_ret = json.optInt("Api_ret", 0);
            status = json.optString("Status", "");
            msg = json.optString("Msg", "");
            merchantOrderNo = json.optString("merchantOrderNo", "");
            orderNo = json.optString("orderNo", "");
            orderStatus = json.optString("orderStatus", "");
            orderCreateDateTime = json.optString("orderCreateDateTime", "");
            paymentAmount = json.optInt("paymentAmount", 0);
        }
    }

    /**
     * Inner non-static class with no constructor. It is created through an outer instance, and
     * unset fields stay null or 0.
     */
    public class Request {
        public String pin10;  //10碼帳號
        public String pin12;  //12碼帳號
        public String mobileId;  //裝置識別碼
        public String payId;  //訂單編號
        public String ecId;  //綠界交易編號
        public String paymentToken;  //EZPay2 Token
        public int amount;  //請款金額
        public String driverNo;  //司機編號
        public String memberId;  //會員編號
        public int notify;  //請款成功是否推播訊息。0:否 1:是
    }
}
