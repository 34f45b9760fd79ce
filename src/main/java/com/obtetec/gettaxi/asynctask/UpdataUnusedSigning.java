/*
 * Fills in, after the ride, the signing details of a work billed to a signing (params: work id,
 * signing string, department, fare code, reason, comment) on the signing service (ppe_exec_sp).
 * The listener, when given, gets whether it was saved (null after a logged failure).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class UpdataUnusedSigning extends AsyncTask<String, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public UpdataUnusedSigning(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_unused_update");
            json.put("tel", app.getPhone());
            json.put("work_id", params[0]);
            json.put("signing", params[1]);
            json.put("department", params[2]);
            json.put("fare_code", params[3]);
            json.put("reason", params[4]);
            json.put("memo", params[5]);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            return http.getResponseCode() == 200 && result.optInt("Api_ret") == 1;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
