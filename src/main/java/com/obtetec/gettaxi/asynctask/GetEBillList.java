/*
 * Fetches the member's e-bill (QR) signings from the signing service (ppe_exec_sp). The listener
 * gets three lists of QRSigningItem: index 0 the unused e-bills, 1 the used ones, 2 the prepaid
 * ones; or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result is a list of three lists, one per payload key, delivered to the listener on the main
 * thread.
 */
public class GetEBillList extends AsyncTask<Void, Void, ArrayList<ArrayList<QRSigningItem>>> {
    public TaxiApp app;
    public OnTaskCompleted<ArrayList<ArrayList<QRSigningItem>>> listener;

    public GetEBillList(TaxiApp app, OnTaskCompleted<ArrayList<ArrayList<QRSigningItem>>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<ArrayList<QRSigningItem>> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ebqr_list");
            json.put("tel", app.getPhone());

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            // optInt gives 0 for a missing or non-numeric "Api_ret", so only an explicit 1
            // together with HTTP 200 counts as success.
            if (http.getResponseCode() == 200 && result.optInt("Api_ret") == 1) {
                // getJSONObject throws when "payload" is missing, which the catch turns into null.
                JSONObject payload = result.getJSONObject("payload");
                ArrayList<ArrayList<QRSigningItem>> lists = new ArrayList<>();
                // The key order fixes the index callers read by: "Unused" at 0, "Used" at 1,
                // "Prepaid" at 2.
                for (String key : new String[]{"Unused", "Used", "Prepaid"}) {
                    ArrayList<QRSigningItem> list = new ArrayList<>();
                    // optJSONArray returns null for a missing key, and the loop guard then adds an
                    // empty list, so a success always holds three lists; e.g. payload {"Used":[a]}
                    // gives [[], [a], []].
                    JSONArray array = payload.optJSONArray(key);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(new QRSigningItem(array.getJSONObject(i)));
                    }
                    lists.add(list);
                }
                return lists;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<ArrayList<QRSigningItem>> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
