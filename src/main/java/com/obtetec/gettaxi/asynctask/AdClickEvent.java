/*
 * Reports an ad interaction to the ad-publishing server as a fire-and-forget JSON POST: the caller
 * builds a Request and passes it to execute, and nothing is returned or reported back because
 * every failure is swallowed.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;

import org.json.JSONObject;

// 廣告點擊事件
public class AdClickEvent extends AsyncTask<AdClickEvent.Request, Void, Void> {

    public TaxiApp app;

    public class Request {
        public String name;
        public String newAdId;
        public String showSource;
        public String action;

        public Request(String name, String newAdId, String showSource, String action) {
            this.name = name;
            this.newAdId = newAdId;
            this.showSource = showSource;
            this.action = action;
        }
    }

    public AdClickEvent(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Void doInBackground(Request... params) {
        HttpConnection conn = new HttpConnection();

        try {
            Request param = params[0];

            JSONObject json = new JSONObject();
            json.put("adId", param.name);
            json.put("name", param.name);
            json.put("newAdId", param.newAdId);
            json.put("osType", "Android");
            json.put("appid", app.getString(R.string.appTypeNew));
            json.put("memid", app.getPhone());
            json.put("showSource", param.showSource);
            json.put("action", param.action);

            String url = "https://drvmsgapi.taxi-company.example/AdPublish/AdClickEvent.ashx";
            conn.setUrl(url);

            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
        } catch (Exception ignore) {
        }
        return null;
    }
}
