/*
 * Fetches, at login, the condition flags (dflag) that need a disability card and the message
 * shown for them, and keeps them as a NeedCard in the app (app.setNeedCard).
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.NeedCard;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Has no listener and no onPostExecute; its only effect is app.setNeedCard.
 */
public class GetNeedCardDflag extends AsyncTask<Void, Void, NeedCard> {
    public TaxiApp app;

    public GetNeedCardDflag(TaxiApp app) {
        this.app = app;
    }

    @Override
    public NeedCard doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/needCardDflagGet");
            http.post(data);

            // No HTTP status check: any body that parses with status "OK" counts, and a missing
            // "status" throws into the catch.
            JSONObject result = new JSONObject(http.getResponseData());
            // Only an "OK" reply replaces the app's NeedCard; any other status returns null and
            // keeps the one stored earlier.
            if ("OK".equals(result.getString("status"))) {
                NeedCard needCard = new NeedCard(result);
                // Called from the background thread, with NeedCard reading the whole reply object.
                app.setNeedCard(needCard);
                return needCard;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
