/*
 * Fetches one list of choices a call-case account has for an order (its path names it) from the
 * customer-service billing API of DoCallCaseSave. Each entry of "Data" becomes a CallCaseSelectedItem; the
 * listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.callcase.data.CallCaseSelectedItem;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses exist only to fix the path, since no abstract method is declared. The package-private
 * constructor means only classes in this package can extend it.
 */
public abstract class GetCallCaseChoices extends AsyncTask<Void, Void, ArrayList<CallCaseSelectedItem>> {
    public String account;
    public String password;
    public OnTaskCompleted<ArrayList<CallCaseSelectedItem>> listener;

    /**
     * This is the last path segment after the customer-service base, such as "paymethods" or
     * "packagekinds". It is set once per task.
     */
    private final String path;

    GetCallCaseChoices(OnTaskCompleted<ArrayList<CallCaseSelectedItem>> listener, String account, String password, String path) {
        this.path = path;
        this.account = account;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public ArrayList<CallCaseSelectedItem> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // The account ID and password go in every request body. A null value drops its key,
            // because JSONObject.put removes null entries.
            json.put("accountID", account);
            json.put("accountPassWord", password);

            http.setUrl("https://bill.service.example/api/v1/customerservice/" + path);
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status is checked, so a non-JSON error body throws and
            // is logged.
            JSONObject result = new JSONObject(http.getResponseData());
            // Both status 200 and Status OK are needed. optString gives an empty string when
            // Status is absent, so a missing field is a failure, not an exception.
            if (http.getResponseCode() == 200 && "OK".equals(result.optString("Status"))) {
                ArrayList<CallCaseSelectedItem> list = new ArrayList<>();
                // If "Data" is missing, getJSONArray throws and the result is null. An empty array
                // gives an empty list.
                JSONArray array = result.getJSONArray("Data");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new CallCaseSelectedItem(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<CallCaseSelectedItem> result) {
        // Runs on the UI thread and hands the list or null to the listener.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
