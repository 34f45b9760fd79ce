/*
 * Changes a booking (Request: order type and id) on the booking API of DoBooking: adds a tip for
 * the driver, or asks for another car type. The listener gets a BookingResult whose alert tells
 * the outcome, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoBookingWithTip extends BookingOrderTask<DoBookingWithTip.Request> {

    public DoBookingWithTip(TaxiApp app, OnTaskCompleted<BookingResult> listener) {
        super(app, listener);
    }

    @Override
    public BookingResult doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("Type", request.orderType);
            json.put("Id", request.id);
            json.put("CarType", request.carType);
            json.put("Tip", request.tip);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/orderaddtip");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject result = new JSONObject(http.getResponseData());
            if (http.getResponseCode() == 200) {
                return read(result);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    public class Request {
        public String orderType;
        public String id;
        public String carType;
        public int tip;

        public Request(String orderType, String id, String carType, int tip) {
            this.orderType = orderType;
            this.id = id;
            this.carType = carType;
            this.tip = tip;
        }
    }
}
