/*
 * Asks the map service for address suggestions while the user types: the typed text and, when
 * known, "lat,lng" to search around. The reply's Results become AutoCompleteResult items for the
 * listener on the main thread; a failed request gives null.
 */
package com.obtetec.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.AutoCompleteResult;
import com.obtetec.gettaxi.net.HttpConnection;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressAutoCompleteGet extends AsyncTask<String, Void, ArrayList<AutoCompleteResult>> {

    public OnTaskCompleted<ArrayList<AutoCompleteResult>> listener;
    public TaxiApp app;
    public MapApiType type;

    public AddressAutoCompleteGet(OnTaskCompleted<ArrayList<AutoCompleteResult>> listener, TaxiApp app, MapApiType type) {
        this.listener = listener;
        this.app = app;
        this.type = type;
    }

    @Override
    public ArrayList<AutoCompleteResult> doInBackground(String... params) {
        try {
            Uri.Builder builder = Uri.parse("https://maps.service.example/api/geocoder/v4.0/autocomplete").buildUpon();
            builder.appendQueryParameter("Input", params[0]);
            // An empty second parameter counts as no location, and the request then carries no
            // Location.
            if (params.length > 1 && params[1].length() > 0) {
                builder.appendQueryParameter("Location", params[1]);
            }
            // Any locale string without "zh" asks for English results; with "zh" no lang is sent
            // and the service's default applies.
            if (!app.getLocaleStr().contains("zh")) {
                builder.appendQueryParameter("lang", "en");
            }
            HttpConnection connection = new HttpConnection();
            connection.setUrl(builder.toString());
            connection.setTimeOut(app.getMapApiSetting().getMtaxiMapApiTimeout());
            connection.send();
            // A cancelled task or any status other than 200 gives null, the same as a failure, so
            // the listener cannot tell these cases apart.
            if (isCancelled() || connection.getResponseCode() != 200) return null;
            JSONObject json = new JSONObject(connection.getResponseData());
            // A reply without a "Results" array throws, is logged through CrashUtil and also ends
            // in null.
            return AutoCompleteResult.initByJsonArray(app, json.getJSONArray("Results"), type);
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    @Override
    public void onPostExecute(ArrayList<AutoCompleteResult> result) {
        // Runs on the main thread and passes null unchanged; after cancel, AsyncTask calls
        // onCancelled instead, so the listener is not told at all.
        listener.onTaskCompleted(result);
    }
}
