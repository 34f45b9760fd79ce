/*
 * Asks the discount region service of RedeemDiscountBillP2 whether a pickup point (params[0])
 * lies in an area where discounts may not be used. The listener gets true when it does, false
 * when not, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetDiscountRegion extends AsyncTask<LatLng, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public GetDiscountRegion(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(LatLng... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            LatLng latLng = params[0];
            json.put("Phone", app.getPhone());
            json.put("Lat", latLng.latitude);
            json.put("Lng", latLng.longitude);

            http.setUrl("https://redeem.service.example/api/v1/region");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return new JSONObject(http.getResponseData()).optBoolean("InhibitArea");
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
