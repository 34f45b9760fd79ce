/*
 * Asks the dispatch server to join the current user to a shared ride identified by the work id in
 * the first Request. The server's status string is handed to the listener on the main thread. The
 * request carries the OS type, the app source string and the phone, posted as a JSON body.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class ShareWidJoin extends AsyncTask<ShareWidJoin.Request, Void, String> {

    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    /**
     * The listener parameter is a raw type and is stored into the typed String field.
     */
    public ShareWidJoin(TaxiApp app, OnTaskCompleted listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Request... params) {
        HttpConnection conn = new HttpConnection();

        try {
            Request request = params[0];

            JSONObject json = new JSONObject();
            json.put("os_type", "android");
            json.put("source", app.getString(R.string.appTypeNew));
            json.put("phone", app.getPhone());
            json.put("work_id", request.wid);

            conn.setUrl("https://dispatch.service.example/ccapp/cgi/get.do/shareWidJoin");
            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // Returns the reply's "status" value, or "" when that key is absent. Null is returned
            // only when posting or parsing throws.
            return new JSONObject(conn.getResponseData()).optString("status", "");

        } catch (Exception e) {
            CrashUtil.logException(e, "url", conn.getUrl(), "response", conn.getResponseData());
        }

        return null;

    }

    @Override
    public void onPostExecute(String status) {
        super.onPostExecute(status);
        try {
            // The try also covers a null listener, whose NullPointerException is logged instead of
            // crashing the main thread.
            listener.onTaskCompleted(status);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
    }

    public class Request {

        public String wid;

        public Request(String wid) {
            this.wid = wid;
        }
    }

}
