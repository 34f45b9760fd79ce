/*
 * Fetches how the memo of a signing company (params[0], company id) is entered from the signing
 * service (ppe_exec_sp): the field type ("text", "dropdown" or "both") and the dropdown options.
 * The listener gets a Result, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPpeMemoOption extends AsyncTask<String, Void, GetPpeMemoOption.Result> {
    public TaxiApp app;
    public OnTaskCompleted<GetPpeMemoOption.Result> listener;

    public GetPpeMemoOption(TaxiApp app, OnTaskCompleted<GetPpeMemoOption.Result> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public GetPpeMemoOption.Result doInBackground(String... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // The literal "ppe_memo_option" selects this call on the endpoint. The phone travels
            // as "tel" and the company id as "ppe_comid".
            json.put("exec_spid", "ppe_memo_option");
            json.put("tel", app.getPhone());
            json.put("ppe_comid", params[0]);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the code is checked, so a non-JSON error page throws here
            // and is logged, whatever the status code.
            JSONObject result = new JSONObject(http.getResponseData());
            // Success needs both HTTP 200 and Api_ret 1. optInt gives 0 when Api_ret is missing or
            // not numeric, so such replies return null.
            if (http.getResponseCode() == 200 && result.optInt("Api_ret") == 1) {
                // A success reply without a "payload" object throws here and becomes a logged
                // null.
                JSONObject payload = result.getJSONObject("payload");
                ArrayList<String> options = new ArrayList<>();
                JSONArray array = payload.optJSONArray("options");
                // The null check sits in the loop condition, so a missing "options" array gives an
                // empty list rather than an exception.
                for (int i = 0; array != null && i < array.length(); i++) {
                    options.add(array.getString(i));
                }
                // A missing "memo_field_type" becomes an empty string, which matches none of
                // "text", "dropdown" or "both".
                return new Result(payload.optString("memo_field_type"), options);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(GetPpeMemoOption.Result result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Result is a non-static inner class and keeps a reference to its task. getOptionList hands
     * out the same list that was filled here, not a copy.
     */
    public class Result {
        public String memoFieldType;
        public ArrayList<String> optionList;

        public Result(String memoFieldType, ArrayList<String> optionList) {
            this.memoFieldType = memoFieldType;
            this.optionList = optionList;
        }

        public String getMemoFieldType() {
            return memoFieldType;
        }

        public ArrayList<String> getOptionList() {
            return optionList;
        }
    }
}
