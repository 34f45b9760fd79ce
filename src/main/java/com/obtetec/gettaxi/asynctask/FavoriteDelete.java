/*
 * Sends one favourite place to the place service's frequent-address update procedure with sequence
 * "-1". The request is wrapped in a query parameter and the response is never read. There is no
 * listener and the result is Void, so failures are only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class FavoriteDelete extends AsyncTask<FavoriteBean, Void, Void> {
    public TaxiApp app;

    public FavoriteDelete(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Void doInBackground(FavoriteBean ... args) {
        HttpConnection http = new HttpConnection();
        FavoriteBean favorite = args[0];

        JSONObject sendInfo = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            String type;
            // "住家" maps to home and "公司" maps to company; any other name becomes self. A null name
            // makes the switch throw, and that is caught and logged.
            switch (favorite.getName()) {
                case "住家":
                    type = "home";
                    break;
                case "公司":
                    type = "company";
                    break;
                default:
                    type = "self";
                    break;
            }

            json.put("memid", app.getPhone());
            json.put("classId", app.getString(R.string.appTypeNew));
            json.put("type", type);
            json.put("name", favorite.getName());
            json.put("addr", favorite.getAddress().getAddress());
            // Locale.TAIWAN formats with a '.' decimal separator and six decimals, so a longitude
            // of 121.5 becomes "121.500000".
            json.put("lng", String.format(Locale.TAIWAN, "%.6f", favorite.getAddress().getLocation().longitude));
            json.put("lat", String.format(Locale.TAIWAN, "%.6f", favorite.getAddress().getLocation().latitude));
            json.put("sequence", "-1");

            sendInfo.put("sp_name", "placeGps_spUpdFreqAddr");
            sendInfo.put("json", json.toString());

            // The inner json is nested as a string inside sendInfo, and the whole object is
            // URL-encoded into one json query parameter.
            http.setUrl("https://ap.taxi-hub.example:40068/placeGpsAPI/api/project/doact?json=" + URLEncoder.encode(sendInfo.toString(), "UTF-8"));
            http.send();
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }
}
