/*
 * The order changes on the booking API of DoBooking that answer with a BookingResult (IsOK, the
 * booking Id, the alert to show): the listener gets it, or null after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONObject;

/**
 * Subclasses write doInBackground for their own endpoint and build the result with read. This
 * class only hands that result to the listener on the main thread.
 */
public abstract class BookingOrderTask<P> extends AsyncTask<P, Void, BookingOrderTask.BookingResult> {
    public TaxiApp app;
    public OnTaskCompleted<BookingResult> listener;

    /**
     * The constructor is package-private, so only classes in this package can subclass it.
     */
    BookingOrderTask(TaxiApp app, OnTaskCompleted<BookingResult> listener) {
        this.app = app;
        this.listener = listener;
    }

    /** Reads the API's reply into a BookingResult. */
    static BookingResult read(JSONObject result) {
        // Missing fields take the opt defaults: no IsOK gives false and no Id gives 0. An alert
        // that is missing or not an object gives null.
        return new BookingResult(result.optBoolean("IsOK"), result.optInt("Id"), result.optJSONObject("alert"));
    }

    @Override
    public void onPostExecute(BookingResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public static class BookingResult {
        public boolean isOk;
        public int id;
        public Alert alert;

        public BookingResult(boolean isOk, int id, JSONObject jsonAlert) {
            this.isOk = isOk;
            this.id = id;
            // An Alert is only built when the reply carried an alert object, so callers must
            // null-check getAlert.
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
    public static class Alert {
        public String title;
        public String message;
        public String buttonText;
        public String action;

        /**
         * Each key that is missing becomes "" through optString.
         */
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
