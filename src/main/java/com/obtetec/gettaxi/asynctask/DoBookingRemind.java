/*
 * Creates a ride reminder (Request.bookingRemind: name, notify time, pickup, stops, drop-off) on
 * the booking API of DoBooking. The listener gets the serial number ("Sn") the server gave it, or
 * null when refused or after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * The result is the boxed serial number, so null can stand for both refusal and failure.
 */
public class DoBookingRemind extends AsyncTask<DoBookingRemind.Request, Void, Integer> {
    public TaxiApp app;
    public OnTaskCompleted<Integer> listener;

    public DoBookingRemind(TaxiApp app, OnTaskCompleted<Integer> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Integer doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("AppType", app.getString(R.string.appTypeNew));
            // Remind is nested as the object that BookingRemind.toJson builds, not as a string.
            json.put("Remind", request.bookingRemind.toJson());

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/bookingremind");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the code is checked, so an error reply that is not JSON
            // throws and is logged.
            JSONObject result = new JSONObject(http.getResponseData());
            // Both a 200 code and an "Sn" key are needed; a 200 reply without "Sn" gives null with
            // nothing logged.
            if (http.getResponseCode() == 200 && result.has("Sn")) {
                return result.getInt("Sn");
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * Request is an inner class, so it is built through a task, as task.new Request(remind).
     */
    public class Request {
        public BookingRemind bookingRemind;

        public Request(BookingRemind bookingRemind) {
            this.bookingRemind = bookingRemind;
        }
    }
}
