/*
 * Cancels a booking (Request: its type and booking id) on the booking API of DoBooking. The
 * listener gets "OK" when it was cancelled, the server's message when refused, or null after a
 * logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * Keeps no TaxiApp field. Instead it reads the member's phone through the application context,
 * which is cast to TaxiApp.
 */
public class BookingCancelOrder extends AsyncTask<BookingCancelOrder.Request, Void, String> {
    public OnTaskCompleted<String> listener;

    public BookingCancelOrder(OnTaskCompleted<String> listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", ((TaxiApp) TaxiApp.getAppContext().getApplicationContext()).getPhone());
            json.put("Type", request.type);
            json.put("Id", request.bookingId);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/cancelorder");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status code is checked. A reply that is not JSON
            // therefore throws and ends as null, whatever its code.
            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                // For example, {"IsOK":true} gives "OK", and {"IsOK":false,"Msg":"text"} gives
                // "text". When Msg is missing the result is "" (optString's default). A non-200
                // reply falls through to null.
                return result.optBoolean("IsOK") ? "OK" : result.optString("Msg");
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // null covers both a non-200 reply and any exception, so the listener cannot tell these
        // cases apart.
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null listener is allowed; the result is then dropped. onPostExecute runs on the main
        // thread, so the listener may touch views.
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String type;
        public int bookingId;

        public Request(String type, int bookingId) {
            this.type = type;
            this.bookingId = bookingId;
        }
    }
}
