/*
 * Files a complaint or advice about a trip (Request: member name, text, work id, question type,
 * reply method) with the passenger service of GetTermReadTime. The listener gets true when the
 * server accepted it, false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class NewComplaint extends AsyncTask<NewComplaint.Request, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public NewComplaint(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("app_type", app.getString(R.string.appTypeNew));
            json.put("name", request.name);
            json.put("content", request.content);
            json.put("work_id", request.workId);
            json.put("type", request.type);
            json.put("recall", request.recall);

            http.setUrl("https://feservice.example/api/passgener/v1/NewComplaint");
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

    public class Request {
        public String name;
        public String content;
        public String workId;
        public String type;
        public String recall;

        public Request(String name, String content, String workId, String type, String recall) {
            this.name = name;
            this.content = content;
            this.workId = workId;
            this.type = type;
            this.recall = recall;
        }
    }
}
