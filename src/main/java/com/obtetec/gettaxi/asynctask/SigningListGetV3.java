/*
 * Fetches the member's signing (company-billed) accounts through the redirect gateway, in the way
 * of SigningGet. Request.mode picks the kind ("" all, "2" prepaid, "4" reimbursement) and
 * Request.comId narrows it to one company when set. An OK reply gives one PaySigningBean per
 * entry of "list"; the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigningListGetV3 extends AsyncTask<SigningListGetV3.Request, Void, ArrayList<PaySigningBean>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<PaySigningBean>> listener;

    public SigningListGetV3(TaxiApp app, OnTaskCompleted<ArrayList<PaySigningBean>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<PaySigningBean> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("mid", app.getPhone());
            json.put("target", "pay_sgw_b64");
            json.put("payload", String.format("ppe_list_get_v3|%s|%s", request.mode, request.comId));
            json.put("token", "ppe_list_get_v3");

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://gateway.service.example/redir/get.do/redir");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.optString("status"))) {
                ArrayList<PaySigningBean> list = new ArrayList<>();
                JSONArray array = result.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(new PaySigningBean(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<PaySigningBean> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String mode;
        public String comId;

        public Request(String mode, String comId) {
            this.mode = mode;
            this.comId = comId;
        }
    }
}
