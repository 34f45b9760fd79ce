/*
 * Sends one saved place to a remote stored-procedure endpoint in the background and returns
 * nothing to the caller. doInBackground classifies the place name into a type. It builds a
 * parameter object from the member phone, app type, name, address and coordinates, then nests it
 * as a string inside an outer object that names the procedure. The whole object is URL-encoded
 * into the query string, and any failure is only logged.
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

public class FavoriteUpdate extends AsyncTask<FavoriteBean, Void, Void> {

    //TaxiApp傳遞參數
    public TaxiApp app;

    public FavoriteUpdate(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Void doInBackground(FavoriteBean... favorites) {
        HttpConnection connection = new HttpConnection();
        // Only the first bean is used and later ones are ignored; a call with no beans throws
        // here, outside the try block, so it is not logged.
        FavoriteBean favorite = favorites[0];
        String type = "self";

        JSONObject sendInfo = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            // The first escaped name maps to "home", the second to "company", and every other name
            // to "self"; a null name throws inside the try and is only logged.
            switch (favorite.getName()) {
                case "\u4f4f\u5bb6" :
                    type = "home";
                    break;

                case "\u516c\u53f8" :
                    type = "company";
                    break;

                default:
                    type = "self";
                    break;
            }

            param.put("memid", app.getPhone());
            param.put("classId", app.getString(R.string.appTypeNew));
            param.put("type", type);
            param.put("name", favorite.getName());
            param.put("addr", favorite.getAddress().getAddress());
            // Coordinates are formatted to six decimals, so a longitude of 121.5 is sent as
            // "121.500000".
            param.put("lng", String.format(Locale.TAIWAN, "%.6f", favorite.getAddress().getLocation().longitude));
            param.put("lat", String.format(Locale.TAIWAN, "%.6f", favorite.getAddress().getLocation().latitude));
            param.put("sequence", "0");

            sendInfo.put("sp_name", "placeGps_spUpdFreqAddr");
            // The inner parameters go in as a JSON string rather than an object, so they arrive
            // string-encoded inside the outer JSON.
            sendInfo.put("json", param.toString());

            connection.setUrl(
                    "https://ap.service.example:40068/placeGpsAPI/api/project/doact?json=" +
                    URLEncoder.encode(sendInfo.toString(), "UTF-8")
            );
            connection.send();

        } catch (Exception e) {
            //coder error
            CrashUtil.logException(e);
        }

        return null;
    }
}
