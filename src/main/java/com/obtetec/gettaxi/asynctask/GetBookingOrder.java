/*
 * Fetches the member's bookings from the booking API of DoBooking. The listener gets two lists of
 * BookingState: index 0 the bookings still to be served ("Processing"), index 1 the finished or
 * cancelled ones ("History"); or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBookingOrder extends AsyncTask<GetBookingOrder.Request, Void, ArrayList<ArrayList<BookingState>>> {
    public TaxiApp app;
    /**
     * Called on the UI thread with the two lists or null. It may be left null.
     */
    public OnTaskCompleted<ArrayList<ArrayList<BookingState>>> listener;

    public GetBookingOrder(TaxiApp app, OnTaskCompleted<ArrayList<ArrayList<BookingState>>> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public ArrayList<ArrayList<BookingState>> doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            // Only params[0] is read. With no argument, that read throws, is logged, and the
            // result is null.
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("AppType", request.appType);
            // The phone comes from the Request, not from app.getPhone().
            json.put("Phone", request.phone);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/orderlist");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status is checked. A non-JSON error body therefore
            // throws and is logged instead of returning quietly.
            JSONObject result = new JSONObject(http.getResponseData());
            // A reply that carries Msg counts as a refusal, even with status 200.
            if (http.getResponseCode() != 200 || result.has("Msg")) {
                return null;
            }
            ArrayList<ArrayList<BookingState>> lists = new ArrayList<>();
            // The fixed key order sets the indexes. Processing always lands at index 0 and History
            // at index 1, so a non-null result always holds exactly two lists.
            for (String key : new String[]{"Processing", "History"}) {
                ArrayList<BookingState> list = new ArrayList<>();
                // optJSONArray gives null for a missing key. The loop guard then skips it, and an
                // empty list is still added, so both indexes exist.
                JSONArray array = result.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    // One malformed entry throws out of both loops, so the caller gets null, not a
                    // partial result.
                    list.add(new BookingState(array.getJSONObject(i)));
                }
                lists.add(list);
            }
            return lists;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<ArrayList<BookingState>> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner class, so it is created as task.new Request(appType, phone).
     */
    public class Request {
        public String appType;
        public String phone;

        public Request(String appType, String phone) {
            this.appType = appType;
            this.phone = phone;
        }
    }
}
