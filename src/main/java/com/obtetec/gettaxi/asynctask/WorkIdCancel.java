/*
 * Cancels a taxi call (work id) on the work service of GetWorkIdState. Params: work id, then ""
 * or WORK_CANCEL_CONFIRM once the passenger confirmed a "CONFIRM" answer, then optionally the
 * penalty flag of WorkIdCancelAlertGet. An "OK" reply drops the work from WorkDb and
 * app.getWorkList(). The listener always gets a Response; a logged failure gives status "ERR".
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WorkIdCancel extends AsyncTask<String, Void, WorkIdCancel.Response> {
    public TaxiApp app;
    public Context context;
    public OnTaskCompleted<WorkIdCancel.Response> listener;
    /** Second parameter that confirms a cancel the server answered with "CONFIRM". */
    public static final String WORK_CANCEL_CONFIRM = "1";

    public WorkIdCancel(TaxiApp app, Context context, OnTaskCompleted<WorkIdCancel.Response> listener) {
        this.app = app;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public WorkIdCancel.Response doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            String workId = params[0];
            json.put("work_id", workId);
            json.put("phone", app.getPhone());
            json.put("confirm", params.length > 1 ? params[1] : "");
            json.put("penalty_flag", params.length > 2 ? params[2] : "");

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widCancel");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            Response response = new Response(result.optString("status"), result.optString("msg"));
            if ("OK".equals(response.getStatus())) {
                WorkDb workDb = new WorkDb(app);
                workDb.open();
                workDb.deleteByWorkId(workId);
                workDb.close();
                app.getWorkList().remove(workId);
            }
            return response;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return new Response("ERR", "");
    }

    @Override
    public void onPostExecute(WorkIdCancel.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Response {
        public String status;
        public String msg;

        public Response(String status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
