/*
 * Fetches again the estimate of a quote the member got earlier (Request.fareId, e.g. from a link)
 * from the booking estimate API of GetBookingEstimate. A 200 reply becomes a BookingEstimate; a
 * 400 reply an estimate carrying only the server's Msg. The listener gets it, or null after a
 * logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class GetBookingEstimateByFareId extends AsyncTask<GetBookingEstimateByFareId.Request, Void, BookingEstimate> {
    public OnTaskCompleted<BookingEstimate> listener;

    public GetBookingEstimateByFareId(OnTaskCompleted<BookingEstimate> listener) {
        this.listener = listener;
    }

    @Override
    public BookingEstimate doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("FareId", request.fareId);
            json.put("Phone", ((TaxiApp) TaxiApp.getAppContext().getApplicationContext()).getPhone());

            http.setUrl("https://api.booking.example/api/v9.0/estimate/fareid");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                return new BookingEstimate(result);
            } else if (http.getResponseCode() == 400) {
                BookingEstimate estimate = new BookingEstimate();
                estimate.setStatus("Err");
                estimate.setMsg(result.optString("Msg"));
                return estimate;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(BookingEstimate result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public class Request {
        public String fareId;

        public Request(String fareId) {
            this.fareId = fareId;
        }
    }
}
