/*
 * Starts a credit-card payment for an airport booking. The caller sets app, listener and a Request
 * holding the card, then doInBackground posts pay, card and dispatch sections as one JSON body.
 * onPostExecute then hands the server's extra_data, or null, to the listener on the main thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// 機場_信用卡付款
public class BookingAirportCreditPay extends AsyncTask<BookingAirportCreditPay.Request, Void, JSONObject> {

    public TaxiApp app;

    public OnTaskCompleted<JSONObject> listener;

    public class Request {
        public PayCardBean payCardBean;
    }

    // 成功時回傳 extra_data, 否則回傳 null
    @Override
    public JSONObject doInBackground(Request... params) {
        HttpConnection conn = new HttpConnection();
        JSONObject jsonResult = null;

        try {
            Request param = params[0];
            JSONObject json = new JSONObject();
            JSONObject jsonPay = new JSONObject();
            jsonPay.put("pay_method", 1);
            json.put("pay", jsonPay);

            PayCardBean payCardBean = param.payCardBean;
            // cardNum must have at least six digits or a substring call throws; the exception is
            // logged and null is returned.
            String cardNum = payCardBean.getCardNum();
            JSONObject jsonCcard = new JSONObject();
            jsonCcard.put("card_no", payCardBean.getEncodeNum());
            // Example: a 15-digit AE number gives substring(10), its last five digits, while a
            // 16-digit number of any other type gives substring(12), its last four.
            int lastDigitCount = "AE".equals(payCardBean.getCardType())?5:4; // AE: 5碼, 非AE: 4碼
            jsonCcard.put("card_no_4", cardNum.substring(cardNum.length() - lastDigitCount));
            jsonCcard.put("card_no_6", cardNum.substring(0, 6));
            jsonCcard.put("card_type", payCardBean.getCardType());
            jsonCcard.put("cc_reward", "");
            jsonCcard.put("cc_key", payCardBean.getCardKey());
            jsonCcard.put("cc_token", payCardBean.getCardToken());
            jsonCcard.put("cc_gw", "tappay");
            json.put("ccard", jsonCcard);

            JSONObject jsonDispatch = new JSONObject();
            jsonDispatch.put("phone", app.getPhone());
            jsonDispatch.put("os_type", "android");
            jsonDispatch.put("source", app.getString(R.string.appTypeNew));
            json.put("dispatch", jsonDispatch);

            conn.setUrl("https://paynotf.taxi-company.example/payApi/cgi/get.do/creditPayInit");
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // A non-200 reply, a status other than OK, or a missing extra_data object all leave
            // jsonResult null, so the listener cannot tell these cases apart.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                json = new JSONObject(conn.getResponseData());
                if (json.optString("status").equals("OK")) {
                    jsonResult = json.optJSONObject("extra_data");
                }
            }
        } catch (Exception ex) {
            // Logs the URL and whatever response body was read, then falls through to return null.
            CrashUtil.logException(ex, "url", conn.getUrl(), "response", conn.getResponseData());
        }
        return jsonResult;
    }

    @Override
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
