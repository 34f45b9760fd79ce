/*
 * Loads the negotiation messages for one ppe id by calling a stored-procedure endpoint with the
 * phone and the id. The reply's payload.pkt_json array is converted into a list of PpeNegoMsgBean,
 * which is passed to the listener on the main thread. Null reaches the listener for an empty
 * reply, a missing payload, an empty array, or any exception.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SigningNegoGet extends AsyncTask<String, Void, ArrayList<PpeNegoMsgBean>> {

  static final String apiUrl = "https://billing.service.example/ebill/ppe_exec_sp.php";

  public TaxiApp app;
  public OnTaskCompleted<ArrayList<PpeNegoMsgBean>> listener;

  public SigningNegoGet(TaxiApp app, OnTaskCompleted<ArrayList<PpeNegoMsgBean>> listener) {
    this.app = app;
    this.listener = listener;
  }

  @Override
  public ArrayList<PpeNegoMsgBean> doInBackground(String... params) {

    try {

      HttpConnection conn = new HttpConnection();

      JSONObject json = new JSONObject();
      json.put("exec_spid", "ppe_nego_msg");
      json.put("tel", app.getPhone());
      json.put("ppe_id", params[0]);

      HashMap<String, String> data = new HashMap<>(1);
      data.put("json", json.toString());

      conn.setUrl(apiUrl);
      // The JSON is posted as a raw JSON body.
      conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

      // Checked before parsing, so an empty reply returns null without an exception being logged.
      if (conn.getResponseData() == null || conn.getResponseData().isEmpty()) {
        return null;
      }

      JSONObject response = new JSONObject(conn.getResponseData());
      JSONObject payload = response.optJSONObject("payload");

      if (payload == null) {
        return null;
      }

      JSONArray items = payload.optJSONArray("pkt_json");

      // An empty array returns null, not an empty list, so listeners see the same value for "no
      // messages" and for failure.
      if (items == null || items.length() <= 0) {
        return null;
      }

      // Presized to the array length, which is an upper bound on the final size.
      ArrayList<PpeNegoMsgBean> result = new ArrayList<>(items.length());

      for (int i = 0; i < items.length(); i++) {

        // Each item has its own try, so a malformed entry is logged and skipped. For example, with
        // three items where the second fails, the list holds two beans.
        try {
          PpeNegoMsgBean item = new PpeNegoMsgBean(items.getJSONObject(i));
          result.add(item);

        } catch (Exception e) {
          CrashUtil.logException(e);
        }
      }

      return result;

    } catch (Exception e) {
      CrashUtil.logException(e);
      return null;
    }

  }

  @Override
  public void onPostExecute(ArrayList<PpeNegoMsgBean> result) {
    super.onPostExecute(result);

    if (listener != null) {
      listener.onTaskCompleted(result);
    }

  }
}
