/*
 * Asks a relay endpoint for the charge on an order and returns it as a string. doInBackground
 * joins the caller's phone, order id, account number and member id into a pipe-delimited payload
 * and sends it in a JSON query parameter. It then reads the pipe-delimited "res" field of the
 * reply. onPostExecute passes the result, or null, to the listener when one is set.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetAmt extends AsyncTask<String,Void, String> {

    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    @Override
    public String doInBackground(String... params) {
        HttpConnection connection = new HttpConnection();

        try {
            // At least three parameters are needed; with fewer, the call throws inside the try and
            // the result is null.
            String orderId = params[0];
            String accountNumber = params[1];
            String memId = params[2];

            final String orderRequest = "YOUR_PAYLOAD_KEY";
            final String orderReply = "YOUR_TOKEN";

            JSONObject sendObj = new JSONObject();
            sendObj.put("mid", app.getPhone());
            sendObj.put("target", "pay_sgw");

            // Payload fields, in order: the request prefix, the procedure name, phone, order id,
            // account number, the literal 1, and member id.
            sendObj.put("payload", orderRequest + "|sp_mid_get_charge_s|" + app.getPhone() + "|" + orderId + "|"
                    + accountNumber + "|" + "1|" + memId);
            sendObj.put("token", orderReply);

            Uri.Builder requestUri = Uri.parse("https://relay.service.example/redir/get.do/redir").buildUpon();
            requestUri.appendQueryParameter("json", sendObj.toString());

            connection.setUrl(requestUri.toString());
            connection.send();

            JSONObject resObj = new JSONObject(connection.getResponseData());
            String payload = resObj.getString("res");
            // The reply is split on pipes. When field 3 is anything but "0", field 6 is returned,
            // so "a|b|c|1|d|e|120" gives "120"; a "0" code gives null.
            String replyCode = payload.split("\\|")[3];
            if (!"0".equals(replyCode)) {
                return payload.split("\\|")[6];
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(String charge) {
        super.onPostExecute(charge);

        if (listener != null) {
            try {
                listener.onTaskCompleted(charge);
            } catch (Exception e) {
                listener.onTaskCompleted(null);
            }
        }
    }
}
