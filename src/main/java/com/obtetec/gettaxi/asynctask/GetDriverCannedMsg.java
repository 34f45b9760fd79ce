/*
 * Fetches, at login, the canned messages a passenger can send the driver with an order (e.g.
 * "has luggage"), and keeps them in app.mTmp.DriverMsg for the message pickers.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no listener and no onPostExecute; its only effect is storing the parsed list in
 * app.mTmp.DriverMsg.
 */
public class GetDriverCannedMsg extends AsyncTask<Void, Void, ArrayList<DriverCannedMsg>> {
    public TaxiApp app;

    public GetDriverCannedMsg(TaxiApp app) {
        this.app = app;
    }

    @Override
    public ArrayList<DriverCannedMsg> doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/drvCannedMsgGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            // A status other than "OK" returns null without touching app.mTmp.DriverMsg, so any
            // list stored earlier stays in place.
            if (!"OK".equals(result.getString("status"))) {
                return null;
            }
            JSONArray list = result.getJSONArray("list");
            ArrayList<DriverCannedMsg> msgs = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // Each entry must parse; one bad entry throws, skips the store below and leaves
                // the earlier list.
                msgs.add(new DriverCannedMsg(list.getJSONObject(i)));
            }
            // Written from the background thread, and only after every entry has parsed, so
            // readers see either the old list or a complete new one.
            app.mTmp.DriverMsg = msgs;
            return msgs;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
