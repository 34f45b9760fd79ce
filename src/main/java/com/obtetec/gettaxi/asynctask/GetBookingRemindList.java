/*
 * Fetches the member's ride reminders (Request.appType) from the booking API of DoBooking. Each
 * entry of "Reminds" becomes a BookingRemind; the listener gets the list, or null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBookingRemindList extends AsyncTask<GetBookingRemindList.Request, Void, ArrayList<BookingRemind>> {
    public TaxiApp app;
    /**
     * Receives the reminders or null on the UI thread. It may be null.
     */
    public OnTaskCompleted<ArrayList<BookingRemind>> listener;

    public GetBookingRemindList(TaxiApp app, OnTaskCompleted<ArrayList<BookingRemind>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<BookingRemind> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only params[0] is read. With no argument, the read throws and is logged.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            // AppType comes from the Request, while Phone is read from the app.
            json.put("AppType", request.appType);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/bookingremind/list");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Parsing before the status check means a non-JSON body throws and is logged.
            JSONObject result = new JSONObject(http.getResponseData());
            // Only status 200 is read. Msg is not checked here, so a 200 reply without Reminds
            // throws in getJSONArray and gives null.
            if (http.getResponseCode() == 200) {
                ArrayList<BookingRemind> list = new ArrayList<>();
                JSONArray array = result.getJSONArray("Reminds");
                for (int i = 0; i < array.length(); i++) {
                    // One malformed entry throws, and the whole list is lost as null.
                    list.add(new BookingRemind(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<BookingRemind> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner class, created as task.new Request(appType).
     */
    public class Request {
        public String appType;

        public Request(String appType) {
            this.appType = appType;
        }
    }
}
