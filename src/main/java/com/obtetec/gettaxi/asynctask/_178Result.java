/*
 * Asks the pay gateway, in the way of GetRating, for the in-app payment result of one work id
 * (params[0]). The listener gets the reply body as it came: its "res" field holds the pipe-
 * separated result, field 5 the message and field 6 the code (541 paid). Null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class _178Result extends AsyncTask<String, Void, String> {
    public TaxiApp app;
    public OnTaskCompletedOld listener;

    public _178Result(TaxiApp app, OnTaskCompletedOld listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("mid", app.getPhone());
            json.put("target", "pay_sgw");
            json.put("payload", "178|sp_wid_pay_result_s|" + app.getPhone() + "|" + params[0]);
            json.put("token", "sp_wid_pay_result_s");

            Uri.Builder builder = Uri.parse("https://gateway.example/redir/get.do/redir").buildUpon();
            builder.appendQueryParameter("json", json.toString());
            http.setUrl(builder.toString());
            http.send();

            if (http.getResponseCode() == 200) {
                return http.getResponseData();
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
