/*
 * Resolves a free-text address to an Address, first through a primary geocoder and then through a
 * second request if that fails. The primary result is returned as is for Chinese locales.
 * Otherwise a second call with lang=en attaches the English "Full" text as the display string. If
 * any of this throws, or the English call is not 200, a fallback runs: GOOGLE_MAP queries the
 * Google Geocoding API, and other types resend the primary builder and parse a
 * Response/View/Result layout. onPostExecute hands the result, possibly null, to the listener on
 * the main thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.MapApiType;

import org.json.JSONArray;
import org.json.JSONObject;

public class Geocoding extends AsyncTask<String, Void, Address> {
    public TaxiApp app;
    public OnTaskCompleted<Address> listener;
    public MapApiType type;

    public Geocoding(TaxiApp app, OnTaskCompleted<Address> listener, MapApiType type) {
        this.app = app;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public Address doInBackground(String... strings) {
        HttpConnection connection = new HttpConnection();
        JSONArray jsonArray;
        Address mtaxiAddress;

        try {
            String addressText = strings[0];

            Uri.Builder geocoder_builder = Uri.parse("https://maps.service.example/api/geocoder/v4.0/geocode").buildUpon();
            geocoder_builder.appendQueryParameter("Address", addressText);
            try {
                connection.setUrl(geocoder_builder.toString());
                // The timeout comes from the map API settings and is set only on this first
                // connection.
                connection.setTimeOut(app.getMapApiSetting().getMtaxiMapApiTimeout());
                connection.send();
                // The primary body is parsed before the locale check, so an unparsable body sends
                // even Chinese locales to the fallback.
                mtaxiAddress = new Address(new JSONObject(connection.getResponseData()));

                if (app.getLocaleStr().contains("zh")) {
                    return mtaxiAddress;
                }

                // The English request is built on a copy of this builder, so a non-Google
                // fallback later resends the primary URL without lang=en.
                connection.setUrl(geocoder_builder.build().buildUpon().appendQueryParameter("lang", "en").toString());
                connection.send();
                if (connection.getResponseCode() == 200) {
                    mtaxiAddress.setLocaleDisplay(new JSONObject(connection.getResponseData()).optString("Full"));
                    return mtaxiAddress;
                }
            } catch (Exception e) {
                CrashUtil.logException(e);
            }

            switch (type) {
                case google:
                    Uri.Builder google_builder = Uri.parse("https://maps.googleapis.com/maps/api/geocode/json").buildUpon();
                    google_builder.appendQueryParameter("language", "zh-Hant");
                    google_builder.appendQueryParameter("key", app.getMapApiSetting().getGoogleApiKey());
                    google_builder.appendQueryParameter("address", addressText);
                    geocoder_builder = google_builder;
                    break;

                default:
                    break;
            }
            // The fallback uses a new connection, which does not carry the custom timeout set
            // above.
            connection = new HttpConnection();
            connection.setUrl(geocoder_builder.toString());
            connection.send();

            JSONObject jsonObject = new JSONObject(connection.getResponseData());

            switch (type) {
                case google:
                    jsonArray = jsonObject.getJSONArray("results");
                    mtaxiAddress = null;
                    JSONObject result = null;
                    // Returns the first result whose street number is non-empty. If none has one,
                    // the first result is returned; an empty results array makes getJSONObject(0)
                    // throw, which gives null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        result = jsonArray.getJSONObject(i);
                        mtaxiAddress = new Address(result, type);
                        if (mtaxiAddress.getNumber().length() > 0) {
                            return mtaxiAddress;
                        }
                    }
                    return new Address(jsonArray.getJSONObject(0), type);

                default:
                    // Each candidate's Location object gets the same street-number rule; with
                    // three results where only the second has a number, the second is returned.
                    jsonArray = jsonObject.getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        result = jsonArray.getJSONObject(i);
                        result = result.getJSONObject("Location");
                        mtaxiAddress = new Address(result, type);
                        if (mtaxiAddress.getNumber().length() > 0) {
                            return mtaxiAddress;
                        }
                    }
                    return new Address(jsonArray.getJSONObject(0).getJSONObject("Location"), type);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }

        return  null;
    }

    @Override
    public void onPostExecute(Address address) {
        super.onPostExecute(address);
        try {
            listener.onTaskCompleted(address);
        } catch (Exception e) {
            CrashUtil.logException(e);
            // If the listener throws, it is called again with null so it still gets a final value;
            // a second throw from that call is not caught.
            listener.onTaskCompleted(null);
        }
    }
}
