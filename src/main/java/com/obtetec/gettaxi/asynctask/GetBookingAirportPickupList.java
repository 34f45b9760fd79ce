/*
 * Fetches the booking airport list and turns each entry into an Address with a name and
 * coordinates. doInBackground sends the app type and language, parses the body, and on a 200
 * response returns a list, which may be empty. Other status codes or any exception give null.
 * onPostExecute passes the result to the listener when one is set.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseAsyncTask;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBookingAirportPickupList extends BaseAsyncTask<GetBookingAirportPickupList.Request, Void, ArrayList<Address>> {

    public final OnTaskCompleted<ArrayList<Address>> listener;
    public TaxiApp app;

    public GetBookingAirportPickupList(TaxiApp app, OnTaskCompleted<ArrayList<Address>> listener) {
        this.listener = listener;
        this.app = app;
    }

    /**
     * Request is a non-static inner class, so it is built from a task instance, as in task.new
     * Request(true).
     */
    public class Request {
        public boolean isTw;

        public Request(boolean isTw) {
            this.isTw = isTw;
        }
    }

    @Override
    public ArrayList<Address> doInBackground(Request... request) {

        ArrayList<Address> mList = null;
        HttpConnection serviceConnectionObj = new HttpConnection();

        try {
            Request req = request[0];
            Uri.Builder serviceRequestBuilder = Uri.parse("https://booking.service.example/api/passgener/v1/GetAirportList").buildUpon();
            serviceRequestBuilder.appendQueryParameter("appType", app.getString(R.string.appTypeNew));
            boolean isTw = req.isTw;
            serviceRequestBuilder.appendQueryParameter("language", isTw ? "tw" : "en");
            serviceConnectionObj.setUrl(serviceRequestBuilder.toString());
            serviceConnectionObj.send();

            // The body is parsed before the status check, so a non-JSON error body throws and
            // gives null without reaching the code check.
            JSONObject topLevelResponse = new JSONObject(serviceConnectionObj.getResponseData());
            if (serviceConnectionObj.getResponseCode() == 200) {
                mList = new ArrayList<>();
                String AirportListTag = "airportList";
                String ApNameTag = "apName";
                String ApGpsTag = "apgps";

                JSONArray airportList = topLevelResponse.optJSONArray(AirportListTag);
                if (airportList != null && airportList.length() > 0) {
                    for (int i = 0 ; i < airportList.length() ; i++) {
                        JSONObject airportObj = airportList.optJSONObject(i);
                        String apGps = airportObj.optString(ApGpsTag);
                        // apgps is read as "lat,lng", so "25.08,121.23" gives LatLng(25.08,
                        // 121.23). A missing comma, a non-number or a non-object entry throws, and
                        // the whole list is dropped as null.
                        String[] latLng = apGps.split(",");
                        mList.add(new Address(
                                airportObj.optString(ApNameTag),
                                new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]))));
                    }
                }
                // A 200 response without airportList returns an empty list, not null, so callers
                // can tell a successful empty list from a failure.
                return mList;
            }
        } catch (Exception e) {
            //URL/JsonData error
            e.printStackTrace();
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Address> addresses) {
        super.onPostExecute(addresses);
        if (listener != null) {
            listener.onTaskCompleted(addresses);
        }
    }
}
