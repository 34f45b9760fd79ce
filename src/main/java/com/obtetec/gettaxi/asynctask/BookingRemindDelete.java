/*
 * Deletes a ride reminder (Request.sn) on the booking API of DoBooking with a DELETE. The
 * listener gets true on a 200 reply, false otherwise.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * Like BookingCancelOrder, it reads the phone from the application context cast to TaxiApp, not
 * from a stored app.
 */
public class BookingRemindDelete extends AsyncTask<BookingRemindDelete.Request, Void, Boolean> {
    public OnTaskCompleted<Boolean> listener;

    public BookingRemindDelete(OnTaskCompleted<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", ((TaxiApp) TaxiApp.getAppContext().getApplicationContext()).getPhone());
            json.put("Sn", request.sn);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/bookingremind");
            // The JSON body, phone and reminder Sn, travels with a DELETE request. The URL is the
            // same one BookingRemindPut uses with PUT.
            http.delete(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Only the status code decides the result; the reply body is never read.
            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // Exceptions, network failures included, become false. The listener therefore cannot tell
        // a failed request from a refused one.
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public int sn;

        public Request(int sn) {
            this.sn = sn;
        }
    }
}
