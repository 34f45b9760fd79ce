/*
 * Saves changes to a ride reminder (Request.bookingRemind, keyed by its sn) on the booking API of
 * DoBooking with a PUT. The listener gets true on a 200 reply, false otherwise.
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
 * Unlike the delete task it stores app, which supplies both the phone and the AppType string.
 */
public class BookingRemindPut extends AsyncTask<BookingRemindPut.Request, Void, Boolean> {
    public TaxiApp app;
    public OnTaskCompleted<Boolean> listener;

    public BookingRemindPut(TaxiApp app, OnTaskCompleted<Boolean> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("AppType", app.getString(R.string.appTypeNew));
            // The reminder's own sn picks the record to update. The whole reminder goes under
            // Remind in its toJson() form.
            json.put("Sn", request.bookingRemind.getSn());
            json.put("Remind", request.bookingRemind.toJson());

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/bookingremind");
            // The endpoint is the same as BookingRemindDelete; the PUT method is what makes this
            // an update.
            http.put(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Only the status code counts, so a 200 with any body gives true.
            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        // A non-200 reply and an exception both end as false.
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
        public BookingRemind bookingRemind;

        public Request(BookingRemind bookingRemind) {
            this.bookingRemind = bookingRemind;
        }
    }
}
