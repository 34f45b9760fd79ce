/*
 * Looks up nearby places on a background thread: the first LatLng passed to execute is sent with a
 * radius of 500 and a size of 5, and the reply's Results array is turned into NearbyResult objects
 * by NearbyResult.initByJsonArray. That list, or null after any logged failure, goes to the
 * listener on the main thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * <p>
 * Description:取得500公尺附近任意5地點
 */

public class GetNearby extends AsyncTask<LatLng, Void, ArrayList<NearbyResult>> {

    public OnTaskCompleted<ArrayList<NearbyResult>> listener;

    public TaxiApp app;

    public GetNearby(TaxiApp app, OnTaskCompleted<ArrayList<NearbyResult>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<NearbyResult> doInBackground(LatLng... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            LatLng latLng = params[0];
            String urlMiddle = "api/place/v4.0/nearby";
            Uri.Builder builder = Uri.parse("https://maps.backend.example/" + urlMiddle).buildUpon();
            // Six decimals under a fixed locale keep the decimal separator a dot; e.g. 25.033,
            // 121.5654 becomes "25.033000,121.565400".
            builder.appendQueryParameter("Location", String.format(Locale.TAIWAN, "%.6f,%.6f", latLng.latitude, latLng.longitude));
            builder.appendQueryParameter("Radius", "500");
            builder.appendQueryParameter("Size", "5");
            httpConnection.setUrl(builder.toString());
            httpConnection.send();
            // The status code is not checked; a non-JSON body or a missing Results array throws,
            // is logged and gives null.
            JSONObject resultJson = new JSONObject(httpConnection.getResponseData());
            return NearbyResult.initByJsonArray(resultJson.getJSONArray("Results"));
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<NearbyResult> result) {
        super.onPostExecute(result);
        try {
            // If the listener throws, the exception is logged and the listener is called again
            // with null.
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            CrashUtil.logException(e);
            listener.onTaskCompleted(null);
        }
    }
}
