/*
 * Fetches, at login, the texts and button keys of the "did the trip go well / do you need help"
 * dialogs shown during a ride, and keeps them in app.webService.mGetOnCarHelperResp for OnCar.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.ws.GetOnCarHelperResp;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class OnCarHelp extends AsyncTask<Void, Void, GetOnCarHelperResp> {
    public TaxiApp app;

    public OnCarHelp(TaxiApp app) {
        this.app = app;
    }

    @Override
    public GetOnCarHelperResp doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/onCarHelperGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if ("OK".equals(result.getString("status"))) {
                GetOnCarHelperResp resp = new GetOnCarHelperResp(result);
                app.webService.mGetOnCarHelperResp = resp;
                return resp;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
