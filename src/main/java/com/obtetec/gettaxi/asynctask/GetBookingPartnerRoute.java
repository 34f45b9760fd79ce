/*
 * Fetches the fixed routes of the booking partners this member may book (for
 * BookingPartnerRouteActivity) from the booking API of DoBooking. The listener gets a Response:
 * the routes of "Routes" as BookingPartnerRoute, or none with the server's Msg when refused; null
 * after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingPartnerRoute;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBookingPartnerRoute extends AsyncTask<Void, Void, GetBookingPartnerRoute.Response> {
    /**
     * Called on the UI thread with the Response or null. It may be left null.
     */
    public OnTaskCompleted<GetBookingPartnerRoute.Response> listener;

    public GetBookingPartnerRoute(OnTaskCompleted<GetBookingPartnerRoute.Response> listener) {
        this.listener = listener;
    }

    @Override
    public GetBookingPartnerRoute.Response doInBackground(Void... params) {
        HttpConnection http = new HttpConnection();
        try {
            JSONObject json = new JSONObject();
            // The phone is read through the application context, so this task holds no TaxiApp.
            // The cast requires the application object to be a TaxiApp.
            json.put("Phone", ((TaxiApp) TaxiApp.getAppContext().getApplicationContext()).getPhone());

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/partnerroute");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            // Only the presence of Msg marks a refusal, and the HTTP status is never read. A
            // refusal gives a null result that carries the message.
            if (result.has("Msg")) {
                return new Response(null, result.optString("Msg"));
            }
            ArrayList<BookingPartnerRoute> list = new ArrayList<>();
            // If Routes is missing, getJSONArray throws. A reply with neither Msg nor Routes
            // therefore becomes null rather than an empty Response.
            JSONArray array = result.getJSONArray("Routes");
            for (int i = 0; i < array.length(); i++) {
                list.add(new BookingPartnerRoute(array.getJSONObject(i)));
            }
            // An empty msg marks success. A Routes array of zero entries gives a Response with an
            // empty list.
            return new Response(list, "");
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(GetBookingPartnerRoute.Response result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    /**
     * A caller sees three cases: a null Response on failure, a null result with msg on refusal,
     * and a list with an empty msg on success.
     */
    public class Response {
        public ArrayList<BookingPartnerRoute> result;
        public String msg;

        public Response(ArrayList<BookingPartnerRoute> result, String msg) {
            this.result = result;
            this.msg = msg;
        }

        public ArrayList<BookingPartnerRoute> getResult() {
            return result;
        }

        public String getMsg() {
            return msg;
        }
    }
}
