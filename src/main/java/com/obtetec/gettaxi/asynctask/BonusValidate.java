/*
 * Asks the card service of DoGooglePay whether a credit card, by the first six digits of its
 * number (params[0]), can pay with its bank's bonus points. The listener gets a Response (valid
 * or not), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class BonusValidate extends AsyncTask<String, Void, BonusValidate.Response> {
    public TaxiApp app;
    public OnTaskCompleted<BonusValidate.Response> listener;

    public BonusValidate(TaxiApp app, OnTaskCompleted<BonusValidate.Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public BonusValidate.Response doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("Memid", app.getPhone());
            json.put("Bin", params[0]);

            http.setUrl("https://pay.service.example/DirectPay/bonus_validate.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                return new Response(result.optInt("status") == 100 && result.optBoolean("valid"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(BonusValidate.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Response {
        public boolean valid;

        public Response(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
