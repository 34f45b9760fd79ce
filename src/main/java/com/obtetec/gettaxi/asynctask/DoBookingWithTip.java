/*
 * Changes a booking (Request: order type and id) on the booking API of DoBooking: adds a tip for
 * the driver, or asks for another car type. The listener gets a BookingResult whose alert tells
 * the outcome, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class DoBookingWithTip extends AsyncTask<DoBookingWithTip.Request, Void, DoBookingWithTip.BookingResult> {
    public TaxiApp app;
    public OnTaskCompleted<DoBookingWithTip.BookingResult> listener;

    public DoBookingWithTip(TaxiApp app, OnTaskCompleted<DoBookingWithTip.BookingResult> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public DoBookingWithTip.BookingResult doInBackground(Request... params) {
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
                return new BookingResult(result.optBoolean("IsOK"), result.optInt("Id"), result.optJSONObject("alert"));
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(DoBookingWithTip.BookingResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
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

    public class BookingResult {
        public boolean isOk;
        public int id;
        public Alert alert;

        public BookingResult(boolean isOk, int id, JSONObject jsonAlert) {
            this.isOk = isOk;
            this.id = id;
            this.alert = jsonAlert != null ? new Alert(jsonAlert) : null;
        }

        public boolean isOk() {
            return isOk;
        }

        public int getId() {
            return id;
        }

        public Alert getAlert() {
            return alert;
        }
    }

    // 提示訊息
    public class Alert {
        public String title;
        public String message;
        public String buttonText;
        public String action;

        public Alert(JSONObject jsonAlert) {
            title = jsonAlert.optString("Title");
            message = jsonAlert.optString("Message");
            buttonText = jsonAlert.optString("ButtonText");
            action = jsonAlert.optString("Action");
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getAction() {
            return action;
        }
    }
}
