/*
 * Marks a booking (Request: type and booking id) as read on the booking API of DoBooking once its
 * detail is shown, so its unread mark goes away. Nothing waits for the reply; a failure is only
 * logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoBookingOrderReaded extends AsyncTask<DoBookingOrderReaded.Request, Void, Boolean> {
    public TaxiApp app;

    public DoBookingOrderReaded(TaxiApp app) {
        this.app = app;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("Type", request.type);
            json.put("Id", request.bookingId);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/orderreaded");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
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
