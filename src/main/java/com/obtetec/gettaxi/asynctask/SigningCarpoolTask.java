/*
 * The car-pool calls of a signing on the signing service (ppe_exec_sp): each posts the member's
 * phone, the company id and signing no (its first two params) and its own fields, and the
 * listener, when given, gets a Response (success, message, the riders now in the car-pool, quota
 * count, task, quota), or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SigningCarpoolTask extends AsyncTask<String, Void, SigningCarpoolTask.Response> {
    public TaxiApp app;
    public OnTaskCompleted<Response> listener;

    SigningCarpoolTask(TaxiApp app, OnTaskCompleted<Response> listener) {
        this.app = app;
        this.listener = listener;
    }

    /** Puts the call's "exec_spid" and own fields (from params[2] on) into the posted JSON. */
    abstract void putParams(JSONObject json, String[] params) throws JSONException;

    @Override
    public Response doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("tel", app.getPhone());
            json.put("ppe_comid", params[0]);
            json.put("ppe_id", params[1]);
            putParams(json, params);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                JSONObject payload = result.optJSONObject("payload");
                ArrayList<String> riders = new ArrayList<>();
                JSONArray array = payload != null ? payload.optJSONArray("rider_list") : null;
                for (int i = 0; array != null && i < array.length(); i++) {
                    riders.add(array.getString(i));
                }
                return new Response(result.optInt("Api_ret") == 1, result.optString("Msg"), riders,
                        payload != null ? payload.optInt("quota_count") : 0, payload != null ? payload.optInt("task_id", -1) : -1,
                        payload != null && payload.has("quota") ? payload.optInt("quota") : null);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public static class Response {
        public boolean success;
        public String msg;
        public ArrayList<String> riderList;
        public int quotaCount;
        public int taskId;
        public Integer quota;

        public Response(boolean success, String msg, ArrayList<String> riderList, int quotaCount, int taskId, Integer quota) {
            this.success = success;
            this.msg = msg;
            this.riderList = riderList;
            this.quotaCount = quotaCount;
            this.taskId = taskId;
            this.quota = quota;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }

        /** The phones of the riders sharing this signing. */
        public ArrayList<String> getRiderList() {
            return riderList;
        }

        public int getQuotaCount() {
            return quotaCount;
        }

        /** The task the car-pool is tied to, -1 when none. */
        public int getTaskId() {
            return taskId;
        }

        /** The quota (amount limit) chosen for the car-pool, null when none. */
        public Integer getQuota() {
            return quota;
        }
    }
}
