/*
 * Fetches an address from a URL the caller supplies and turns the JSON body into an Address. For
 * Chinese locales the first response is returned directly. Otherwise the same URL is requested
 * again with lang=en, and its "Full" field is attached as the display string. If the second
 * response is not 200, the first address is returned without it. The result is null
 * on an empty body or any exception. onPostExecute forwards the result
 * to the listener only when one is set.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetAddressFromPlaceIdUrl extends AsyncTask<String, Void, Address> {
    public TaxiApp app;
    public OnTaskCompleted<Address> listener;

    public GetAddressFromPlaceIdUrl(TaxiApp app, OnTaskCompleted<Address> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Address doInBackground(String... strings) {

        HttpConnection connection = new HttpConnection();

        try {
            String urlString = strings[0];

            connection.setUrl(urlString);
            connection.send();
            // A null or empty body skips parsing and gives null instead of throwing.
            if (connection.getResponseData() != null && !connection.getResponseData().isEmpty()) {
                JSONObject jsonObject = new JSONObject(connection.getResponseData());
                Address mtaxiAddress;

               if (app.getLocaleStr().contains("zh")) {
                   return new Address(new JSONObject(connection.getResponseData()));
               }

                mtaxiAddress = new Address(jsonObject);
                // The original URL is kept whole and lang=en is appended, so its existing query
                // parameters are sent again.
                Uri uri = Uri.parse(urlString);
                Uri.Builder englishBuilder = uri.buildUpon();
                englishBuilder.appendQueryParameter("lang", "en");
                connection.setUrl(englishBuilder.toString());
                connection.send();
                // If the English request is not 200, the already parsed address is returned
                // without an English display string.
                if (connection.getResponseCode() == 200) {
                    mtaxiAddress.setLocaleDisplay(new JSONObject(connection.getResponseData()).optString("Full"));
                    return mtaxiAddress;
                }
                return mtaxiAddress;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(Address address) {
        super.onPostExecute(address);
        if (listener != null) {
            try {
                listener.onTaskCompleted(address);
            } catch (Exception e) {
                CrashUtil.logException(e);
                listener.onTaskCompleted(null);
            }
        }
    }
}
