/*
 * Fetches the flights arriving on a date (Request.date) for airport pick-up bookings from the
 * booking service of GetBookingAirportPickupList. Each entry of "FlightList" becomes a
 * FlightNumberInfo; the listener gets the list, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the date as a JSON body and delivers the parsed flights to the listener on the main
 * thread.
 */
public class GetFlightNumberList extends AsyncTask<GetFlightNumberList.Request, Void, ArrayList<FlightNumberInfo>> {
    public OnTaskCompleted<ArrayList<FlightNumberInfo>> listener;

    public GetFlightNumberList(OnTaskCompleted<ArrayList<FlightNumberInfo>> listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<FlightNumberInfo> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only params[0] is read; an empty call throws and the listener gets null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Date", request.date);

            http.setUrl("https://booking.service.example/api/passgener/v1/GetFlightNumberList");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Parsed before the status check, so a non-JSON body fails with a logged exception
            // instead of a status test.
            JSONObject result = new JSONObject(http.getResponseData());
            // Only the HTTP code decides success; no status field in the body is checked. A
            // missing "FlightList" throws and gives null, while an empty one gives an empty list.
            if (http.getResponseCode() == 200) {
                ArrayList<FlightNumberInfo> list = new ArrayList<>();
                JSONArray array = result.getJSONArray("FlightList");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new FlightNumberInfo(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<FlightNumberInfo> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner, non-static class, created as task.new Request(date).
     */
    public class Request {
        public String date;

        public Request(String date) {
            this.date = date;
        }
    }
}
