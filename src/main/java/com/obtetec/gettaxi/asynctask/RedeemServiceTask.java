/*
 * The calls to the redeem service that RedeemDiscountBillP2 posts to: each posts the member's phone
 * and its own fields as JSON to one path of the service and reads a 200 reply into its result; the
 * listener, when given, gets the result, or null after a logged failure. Response is the page of
 * point records the record calls answer with (success, message, next sn, "0" at the end).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RedeemServiceTask<P, T> extends AsyncTask<P, Void, T> {
    public TaxiApp app;
    public OnTaskCompleted<T> listener;
    private final String path;

    RedeemServiceTask(TaxiApp app, OnTaskCompleted<T> listener, String path) {
        this.app = app;
        this.listener = listener;
        this.path = path;
    }

    /** Puts the call's own fields beside "Phone" into the posted JSON. */
    abstract void putParams(JSONObject json, P[] params) throws JSONException;

    /** Reads the service's 200 reply into the listener's result. */
    abstract T read(JSONObject reply) throws JSONException;

    @SafeVarargs
    @Override
    public final T doInBackground(P... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            putParams(json, params);

            http.setUrl("https://redeem.service.example/api/v1/" + path);
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return read(new JSONObject(http.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(T result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /** Reads a reply's "List" of point records with its paging sn. */
    static Response readRecords(JSONObject reply) throws JSONException {
        ArrayList<PointRecord> list = new ArrayList<>();
        JSONArray array = reply.optJSONArray("List");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new PointRecord(array.getJSONObject(i)));
        }
        return new Response(reply.optBoolean("Success"), reply.optString("Msg"), reply.optString("Sn", "0"), list);
    }

    public static class Response {
        public boolean success;
        public String msg;
        public String sn;
        public ArrayList<PointRecord> list;

        public Response(boolean success, String msg, String sn, ArrayList<PointRecord> list) {
            this.success = success;
            this.msg = msg;
            this.sn = sn;
            this.list = list;
        }

        public boolean isSuccess() {
            return success;
        }

        /** The server's message, shown when the request failed. */
        public String getMsg() {
            return msg;
        }

        /** The sn to ask for the next page with; "0" when there are no more records. */
        public String getSn() {
            return sn;
        }

        public ArrayList<PointRecord> getList() {
            return list;
        }
    }
}
