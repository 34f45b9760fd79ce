/*
 * Looks up call-case bills by receipt number (Request.receipt) on the customer-service billing
 * API of DoCallCaseSave. Each entry of "Data" becomes a CallCaseBill; the listener gets the list,
 * or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.callcase.data.CallCaseBill;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the search on AsyncTask's background thread and hands the result to the listener on the
 * main thread in onPostExecute; like any AsyncTask, an instance can be executed only once.
 */
public class GetCallCaseSearchBill extends AsyncTask<GetCallCaseSearchBill.Request, Void, ArrayList<CallCaseBill>> {
    public OnTaskCompleted<ArrayList<CallCaseBill>> listener;

    public GetCallCaseSearchBill(OnTaskCompleted<ArrayList<CallCaseBill>> listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<CallCaseBill> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only the first Request is read; executing with no argument throws
            // ArrayIndexOutOfBoundsException, which the catch logs, so the listener gets null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("receipt", request.receipt);

            http.setUrl("https://bill.service.example/api/v1/customerservice/searchbill");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status code is checked, so a non-JSON error body
            // throws and also ends in null.
            JSONObject result = new JSONObject(http.getResponseData());
            // Both HTTP 200 and a "Status" of "OK" are needed; optString gives "" for a missing
            // key, so such a reply returns null. An empty "Data" array gives an empty list, which
            // lets callers tell "no bills" from failure.
            if (http.getResponseCode() == 200 && "OK".equals(result.optString("Status"))) {
                ArrayList<CallCaseBill> list = new ArrayList<>();
                JSONArray array = result.getJSONArray("Data");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new CallCaseBill(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<CallCaseBill> result) {
        super.onPostExecute(result);
        // With no listener the result is dropped.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner, non-static class, so it is created through a task instance, e.g. task.new
     * Request(receipt).
     */
    public class Request {
        public String receipt;

        public Request(String receipt) {
            this.receipt = receipt;
        }
    }
}
