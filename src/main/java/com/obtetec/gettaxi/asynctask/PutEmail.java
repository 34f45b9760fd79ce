/*
 * Sends the member's email, name and title to the profile service with an HTTP PUT and maps the
 * status code to a result for the listener. A 200 gives a confirmation text from resources and a
 * 204 gives an empty string. Any other code or an exception gives null.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.MemberProfile;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class PutEmail extends AsyncTask<String, Void, String> {
    public TaxiApp app;
    public MemberProfile mbr;
    public OnTaskCompleted<String> listener;

    public PutEmail(TaxiApp app, MemberProfile mbr, OnTaskCompleted<String> listener) {
        this.app = app;
        this.mbr = mbr;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... strings) {
        HttpConnection http = new HttpConnection();
        try {
            HashMap<String, String> keyValue = new HashMap<String, String>(6);
            keyValue.put("AppId", app.getString(R.string.appTypeNew));
            keyValue.put("Phone", app.getPhone());
            // mbr must be set before execute, and getTitle must not return null, since its length
            // is read.
            keyValue.put("Email", mbr.getMail());
            keyValue.put("LastName", mbr.getName());
            // FirstName is always empty and the whole name goes into LastName.
            keyValue.put("FirstName", "");
            // An empty title is sent as M; any other title is sent unchanged.
            keyValue.put("Gender", mbr.getTitle().length() == 0 ? "M" : mbr.getTitle());
            http.put("https://profile.example/api/v1.0/user", keyValue);
            // HttpsURLConnection is used only for its status code constants.
            switch (http.getResponseCode()) {
                case HttpsURLConnection.HTTP_OK:
                    return app.getString(R.string.menu_setting_member_email_push);
                case HttpsURLConnection.HTTP_NO_CONTENT:
                    return "";
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String rtnString) {
        super.onPostExecute(rtnString);
        // A null listener is skipped; a null result reaches the listener unchanged.
        if (listener != null) {
            listener.onTaskCompleted(rtnString);
        }
    }
}
