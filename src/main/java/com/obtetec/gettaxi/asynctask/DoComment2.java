/*
 * Sends the passenger's rating of a trip through the member gateway of GetRating. Params: work
 * id, rating, rating again (the driver score), comment, mail, question type id, reply-method id.
 * The listener gets true when the server answered "OK", false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoComment2 extends AsyncTask<String, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public DoComment2(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            String payload = "D048_dphsub_score|sp_sco_set_comment2_s|" + app.getPhone();
            for (String param : params) {
                payload += "|" + (param != null ? param : "");
            }
            json.put("mid", app.getPhone());
            json.put("target", "mem_sqlgw");
            json.put("payload", payload);
            json.put("token", "sp_sco_set_comment2_s");

            Uri.Builder builder = Uri.parse("https://gateway.example/redir/get.do/redir").buildUpon();
            builder.appendQueryParameter("json", json.toString());
            http.setUrl(builder.toString());
            http.send();

            JSONObject result = new JSONObject(http.getResponseData());
            return "OK".equals(result.optString("status"));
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
