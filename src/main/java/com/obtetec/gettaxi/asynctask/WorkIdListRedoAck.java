/*
 * Acknowledges to the work service of GetWorkIdState that the app switched to the re-dispatched
 * work (Request.workId) the server pointed to. The listener gets whether the server answered "OK"
 * (false after a logged failure).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The acknowledgement is posted in doInBackground, and onPostExecute hands the Boolean to the
 * listener on the main thread.
 */
public class WorkIdListRedoAck extends AsyncTask<WorkIdListRedoAck.Request, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public WorkIdListRedoAck(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read. With none, the task throws inside the try and ends
            // as false.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("work_id", request.workId);
            json.put("phone", app.getPhone());

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widListRedoAck");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            // getString throws when "status" is missing. That case goes through the catch and
            // returns false, the same as any non-"OK" status.
            return "OK".equals(result.getString("status"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // This line is reached only after a logged exception, so the listener sees false and never
        // null.
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The listener is optional.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Request is a non-static inner class, so it is created through an instance of this task.
     */
    public class Request {
        public String workId;

        public Request(String workId) {
            this.workId = workId;
        }
    }
}
