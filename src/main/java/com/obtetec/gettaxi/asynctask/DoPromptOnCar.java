/*
 * Fetches, at login, the messages the driver's device shows for each pay method when the
 * passenger gets in (title, two keys and their values, reminder, e-pay flag). They are kept in
 * app.webService.mGetPromptOnCar and replace the OnCarPrompt rows of PayDB, which OnCar reads.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.ws.GetPromptOnCar;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoPromptOnCar extends AsyncTask<Void, Void, GetPromptOnCar[]> {
    public TaxiApp app;

    public DoPromptOnCar(TaxiApp app) {
        this.app = app;
    }

    @Override
    public GetPromptOnCar[] doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("source", app.getString(R.string.appTypeNew));

            HashMap<String, String> data = new HashMap<>(1);
            data.put("json", json.toString());
            http.setUrl("https://cc.taxi-hub.example/ccapp/cgi/get.do/promptOnCarGet");
            http.post(data);

            JSONObject result = new JSONObject(http.getResponseData());
            if (!"OK".equals(result.getString("status"))) {
                return null;
            }
            JSONArray list = result.getJSONArray("list");
            GetPromptOnCar[] prompts = new GetPromptOnCar[list.length()];
            PayDB payDB = new PayDB(app);
            payDB.open();
            try {
                payDB.deletePrompt();
                for (int i = 0; i < list.length(); i++) {
                    prompts[i] = new GetPromptOnCar(list.getJSONObject(i));
                    payDB.insertPrompt(prompts[i]);
                }
            } finally {
                payDB.close();
            }
            app.webService.mGetPromptOnCar = prompts;
            return prompts;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
