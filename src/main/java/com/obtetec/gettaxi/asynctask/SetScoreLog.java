/*
 * Logs where a member went after rating a ride (Request.event: the survey event, or "store" for
 * the store page) on the passenger service of GetTermReadTime. Nothing waits for the reply; a
 * failure is only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class SetScoreLog extends AsyncTask<SetScoreLog.Request, Void, Boolean> {
    public TaxiApp app;

    public SetScoreLog(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("app_type", app.getString(R.string.appTypeNew));
            json.put("os_type", "android");
            json.put("event", request.event);

            http.setUrl("https://feservice.example/api/passgener/v1/SetScoreLog");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    public class Request {
        public String event;

        public Request(String event) {
            this.event = event;
        }
    }
}
