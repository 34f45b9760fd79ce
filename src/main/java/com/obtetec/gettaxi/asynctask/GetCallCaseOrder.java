/*
 * Fetches the call-case account's past orders from the customer-service billing API of
 * DoCallCaseSave; Request.type tells what the screen shows ("pickup" or "delivery" addresses, or
 * "order" history). Each entry of "Data" becomes a CallCaseOrder; the listener gets the list, or
 * null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.callcase.data.CallCaseOrder;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallCaseOrder extends AsyncTask<GetCallCaseOrder.Request, Void, ArrayList<CallCaseOrder>> {
    /**
     * Called on the UI thread with the orders or null. It may be left null.
     */
    public OnTaskCompleted<ArrayList<CallCaseOrder>> listener;

    public GetCallCaseOrder(OnTaskCompleted<ArrayList<CallCaseOrder>> listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<CallCaseOrder> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only params[0] is read. With no argument, that read throws and is logged.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("accountID", request.account);
            json.put("accountPassWord", request.password);
            // The extension is optional: null becomes an empty string, so that key is always sent.
            // A null account, password or type would drop its key instead.
            json.put("accountExtension", request.extension != null ? request.extension : "");
            json.put("type", request.type);

            http.setUrl("https://bill.service.example/api/v1/customerservice/callorders");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Parsing before the status check means a non-JSON error body throws and is logged.
            JSONObject result = new JSONObject(http.getResponseData());
            // Needs both a 200 status and Status OK. A missing Status reads as an empty string and
            // gives null.
            if (http.getResponseCode() == 200 && "OK".equals(result.optString("Status"))) {
                ArrayList<CallCaseOrder> list = new ArrayList<>();
                // A reply without Data throws in getJSONArray. An empty Data gives an empty list.
                JSONArray array = result.getJSONArray("Data");
                for (int i = 0; i < array.length(); i++) {
                    // One malformed entry throws, and the whole list becomes null.
                    list.add(new CallCaseOrder(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<CallCaseOrder> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner class, created as task.new Request(...). Only extension may be null without losing its
     * key.
     */
    public class Request {
        public String account;
        public String password;
        public String extension;
        public String type;

        public Request(String account, String password, String extension, String type) {
            this.account = account;
            this.password = password;
            this.extension = extension;
            this.type = type;
        }
    }
}
