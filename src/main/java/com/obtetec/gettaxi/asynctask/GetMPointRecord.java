/*
 * Fetches the next page of the member's M-point records from the points service of
 * GetMPointBalance (Request: phone, os, app type, version name, the sn the last page ended with).
 * The next sn is kept with setmPointRecSn, and a refusal's msg with setmPointErrMsg. The listener
 * gets the PointRecords, or null after a failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides handing records to the listener, it writes the paging cursor or the refusal message into
 * the app's MemberProfile from the background thread.
 */
public class GetMPointRecord extends AsyncTask<GetMPointRecord.Request, Void, ArrayList<PointRecord>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<PointRecord>> listener;

    public GetMPointRecord(TaxiApp app, OnTaskCompleted<ArrayList<PointRecord>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<PointRecord> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            // The member id comes from Request.phone, not from app.getPhone(), so the caller
            // decides whose records are read.
            json.put("Memid", request.phone);
            json.put("Os", request.os);
            json.put("AppType", request.appType);
            json.put("Version", request.version);
            // RecSn is the cursor for the page to fetch; the caller passes the rec_sn stored by
            // the previous successful call.
            json.put("RecSn", request.recSn);

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://payxap.taxi-hub.example/payXepApi/cgi/get.do/payPointRecord");
            http.post(data);

            // A non-200 code returns null without writing to the profile, so neither the cursor
            // nor the error message changes.
            if (http.getResponseCode() == 200) {
                JSONObject result = new JSONObject(http.getResponseData());
                // optInt gives 0 for a missing status, so such a reply counts as a refusal; its
                // msg, or "" when absent, is stored for the screen to show.
                if (result.optInt("status") != 100) {
                    app.getMemberProfile().setmPointErrMsg(result.optString("msg"));
                    return null;
                }
                ArrayList<PointRecord> list = new ArrayList<>();
                // A missing "list" gives an empty list that still counts as success.
                JSONArray array = result.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new PointRecord(array.getJSONObject(i)));
                }
                // The cursor is saved only after every entry has parsed; a bad entry throws first,
                // leaving the old cursor so the same page can be asked for again. optString stores
                // "" when rec_sn is absent.
                app.getMemberProfile().setmPointRecSn(result.optString("rec_sn"));
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<PointRecord> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner, non-static class, created as task.new Request(...); every field is copied into the
     * JSON as given.
     */
    public class Request {
        public String phone;
        public String os;
        public String appType;
        public String version;
        public String recSn;

        public Request(String phone, String os, String appType, String version, String recSn) {
            this.phone = phone;
            this.os = os;
            this.appType = appType;
            this.version = version;
            this.recSn = recSn;
        }
    }
}
