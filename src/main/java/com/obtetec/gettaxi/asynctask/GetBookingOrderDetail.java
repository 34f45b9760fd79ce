/*
 * Fetches one booking (Request.type and Request.bookingId, as listed by GetBookingOrder) with its
 * order, driver and pay data from the booking API, read into a BookingOrderDetail. The listener
 * gets it, or null when the API refuses ("Msg") or after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetBookingOrderDetail extends AsyncTask<GetBookingOrderDetail.Request, Void, BookingOrderDetail> {
    public TaxiApp app;
    /**
     * Receives the detail or null on the UI thread. It may be null, in which case nothing is told.
     */
    public OnTaskCompleted<BookingOrderDetail> listener;

    public GetBookingOrderDetail(TaxiApp app, OnTaskCompleted<BookingOrderDetail> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public BookingOrderDetail doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            // Phone and AppType come from the app. Only Type and Id vary between calls.
            json.put("Phone", app.getPhone());
            json.put("AppType", app.getString(R.string.appTypeNew));
            json.put("Type", request.type);
            // A null type or bookingId drops that key from the body, because JSONObject.put
            // removes a key whose value is null.
            json.put("Id", request.bookingId);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/orderdetail");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Parsing comes before the status check, so a non-JSON body throws and is logged.
            JSONObject result = new JSONObject(http.getResponseData());
            // Both conditions must hold. Any other status, or a body with Msg, returns null, so
            // the listener gets the same null for a refusal and for a failure.
            if (http.getResponseCode() == 200 && !result.has("Msg")) {
                // BookingOrderDetail reads the fields itself. Any exception it throws is logged
                // and gives null.
                return new BookingOrderDetail(result);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(BookingOrderDetail result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Inner class, created as task.new Request(type, bookingId).
     */
    public class Request {
        public String type;
        public String bookingId;

        public Request(String type, String bookingId) {
            this.type = type;
            this.bookingId = bookingId;
        }
    }
}
