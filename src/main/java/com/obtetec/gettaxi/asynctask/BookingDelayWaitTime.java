/*
 * Asks the booking server to extend a booking's waiting time by the given minutes. It posts
 * BookingId, BookingType and Minute as JSON and passes true or false to the listener on the main
 * thread.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// 延時等待
public class BookingDelayWaitTime extends AsyncTask<BookingDelayWaitTime.Request, Void, Boolean> {

    /**
     * Optional; if it is left null, the outcome is simply discarded.
     */
    public OnTaskCompleted<Boolean> listener;

    public class Request {
        public int bookingId;
        public String bookingType;
        public int minute;
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection conn = new HttpConnection();
        Boolean result = false;

        try {
            Request param = params[0];

            JSONObject json = new JSONObject();
            json.put("BookingId", param.bookingId);
            json.put("BookingType", param.bookingType);
            json.put("Minute", param.minute);

            String url = "https://booking-api.taxi-company.example/api/v8.0/delaywaittime";
            conn.setUrl(url);

            conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
            // Only the HTTP status decides success and the response body is never read. Any
            // exception, including a missing Request, leaves the result false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
