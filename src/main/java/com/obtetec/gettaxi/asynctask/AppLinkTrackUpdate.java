/*
 * After a successful login, ties the app-link track saved by AppLinkTrack (appLinkTrackId) to the
 * member's phone. A 200 reply removes the saved id so it is reported only once; any failure keeps
 * it for the next login.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class AppLinkTrackUpdate extends AsyncTask<Void, Void, Boolean> {
    public TaxiApp app;

    public AppLinkTrackUpdate(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject post = new JSONObject();
            post.put("Id", app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getInt("appLinkTrackId", 0));
            post.put("appId", app.getString(R.string.appTypeNew));
            post.put("uuid", app.getUuid());
            post.put("phone", app.getPhone());

            http.setUrl("https://up.api.example/api/AppLinkTracker/Update");
            http.post(post.toString(), HttpConnection.MEDIA_TYPE_JSON);
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().remove("appLinkTrackId").apply();
                return true;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return false;
    }
}
