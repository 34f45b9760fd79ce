/*
 * Fetches the fare (project) codes a signing may bill to from the signing service (ppe_exec_sp,
 * as SigningNegoGet): Request.id is the task or company id and Request.name the typed part of a
 * code name ("" for all). Each pkt_json entry becomes a SigningFareCode; the listener gets the
 * list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.bean.SigningFareCode;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigningFareCodeGet extends AsyncTask<SigningFareCodeGet.Request, Void, ArrayList<SigningFareCode>> {
    public OnTaskCompleted<ArrayList<SigningFareCode>> listener;

    public SigningFareCodeGet(OnTaskCompleted<ArrayList<SigningFareCode>> listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<SigningFareCode> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_fare_code");
            json.put("id", request.id);
            json.put("f_name", request.name);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200 && result.optInt("Api_ret") == 1) {
                ArrayList<SigningFareCode> list = new ArrayList<>();
                JSONArray items = result.getJSONObject("payload").optJSONArray("pkt_json");
                for (int i = 0; items != null && i < items.length(); i++) {
                    list.add(new SigningFareCode(items.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<SigningFareCode> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String id;
        public String name;

        public Request(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
