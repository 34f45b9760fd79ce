/*
 * Call-car build: asks the SMS service of SmsSend to text a one-time password to a phone (params:
 * phone, device uuid); the coded SMS is read back by SmsRegisterBroadcastReceiver. The listener
 * gets true when the server accepted the request, false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class CallCarSmsPwd extends AsyncTask<String, Void, Boolean> {
    public OnTaskCompleted<Boolean> listener;

    public CallCarSmsPwd(OnTaskCompleted<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", params[0]);
            json.put("uuid", params.length > 1 ? params[1] : "");
            json.put("os_type", "android");

            http.setUrl("https://sms-service.example/api/sms/v1/CallCar/SmsPwd");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            return http.getResponseCode() == 200 && "OK".equalsIgnoreCase(result.optString("status"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
