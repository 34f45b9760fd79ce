/*
 * Asks the signing service (ppe_exec_sp, as SigningNegoGet and GetSigningTaxCinfo) whether a QR-
 * paper signing (Request.signingNo) must use one negotiated route. The listener gets that route's
 * sn, -1 when the choice is free, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Integer lets null (failure) stand apart from -1 (no fixed route) and from a real route sn.
 */
public class SigningNegoCheck extends AsyncTask<SigningNegoCheck.Request, Void, Integer> {
    public TaxiApp app;
    public OnTaskCompleted<Integer> listener;

    public SigningNegoCheck(TaxiApp app, OnTaskCompleted<Integer> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Integer doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_nego_check");
            json.put("tel", app.getPhone());
            // Only the member's phone and the signing no are sent; nothing else narrows the check.
            json.put("ppe_id", request.signingNo);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            // Both a 200 and Api_ret 1 are needed; otherwise the method falls through to null.
            if (http.getResponseCode() == 200 && result.optInt("Api_ret") == 1) {
                // A missing "payload" throws and ends as null, while a missing "pkt_json" is
                // treated like an empty list.
                JSONArray items = result.getJSONObject("payload").optJSONArray("pkt_json");
                // An empty or absent list means no route is imposed, so the choice is free.
                if (items == null || items.length() == 0) {
                    return -1;
                }
                // Only the first entry counts, and it falls back to -1 without a nego_sn. For
                // example, [{"nego_sn":12}] gives 12 and [{}] gives -1.
                return items.getJSONObject(0).optInt("nego_sn", -1);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String signingNo;

        public Request(String signingNo) {
            this.signingNo = signingNo;
        }
    }
}
