/*
 * Checks on the signing service (ppe_exec_sp) that a ride billed to a signing (Request: signing
 * no, the chosen task id, company id) stays within its limits. The listener gets null when it
 * does, else the message to show (the server's, or no_resp when there was no usable answer).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class SigningCheckLmtTask extends AsyncTask<SigningCheckLmtTask.Request, Void, String> {
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public SigningCheckLmtTask(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_check_lmt");
            json.put("tel", app.getPhone());
            json.put("ppe_id", request.signingNo);
            json.put("task_id", request.taskId);
            json.put("com_id", request.companyId);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                if (result.optInt("Api_ret") == 1) {
                    return null;
                }
                String msg = result.optString("Msg");
                return msg.length() > 0 ? msg : app.getString(R.string.no_resp);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return app.getString(R.string.no_resp);
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String signingNo;
        public int taskId;
        public String companyId;

        public Request(String signingNo, int taskId, String companyId) {
            this.signingNo = signingNo;
            this.taskId = taskId;
            this.companyId = companyId;
        }
    }
}
