/*
 * Fetches the get-off reminder audio that plays near the end of a ride for the area of a point
 * (Request: lat, lng, as strings) from the advertisement service of GetAdvertisementData. The
 * reply is read into an OffCarAudio; the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.OffCarAudio;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetOffCarAudio extends AsyncTask<GetOffCarAudio.Request, Void, OffCarAudio> {
    public TaxiApp app;
    public OnTaskCompleted<OffCarAudio> listener;

    public GetOffCarAudio(TaxiApp app, OnTaskCompleted<OffCarAudio> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public OffCarAudio doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("phone", app.getPhone());
            json.put("app_type", app.getString(R.string.appTypeNew));
            json.put("lat", request.lat);
            json.put("lng", request.lng);

            http.setUrl("https://api.service.example/api/v2/advertisement/offcar_audio");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            if (http.getResponseCode() == 200) {
                return new OffCarAudio(new JSONObject(http.getResponseData()));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(OffCarAudio result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String lat;
        public String lng;

        public Request(String lat, String lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
