/*
 * After a booking is paid by signing, tells the signing service (ppe_exec_sp) which signing paid
 * it (Request: booking type, booking order id, signing no). Nothing waits for the reply; a
 * failure is only logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class UploadBookingPaySigning extends AsyncTask<UploadBookingPaySigning.Request, Void, Boolean> {

    public UploadBookingPaySigning() {
    }

    @Override
    public Boolean doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            json.put("exec_spid", "ppe_booking_pay");
            json.put("booking_type", request.bookingType);
            json.put("booking_id", request.bookingOrderId);
            json.put("ppe_id", request.signingNo);

            http.setUrl("https://payapi.example/ebill/ppe_exec_sp.php");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            return http.getResponseCode() == 200;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    public class Request {
        public String bookingType;
        public int bookingOrderId;
        public String signingNo;

        public Request(String bookingType, int bookingOrderId, String signingNo) {
            this.bookingType = bookingType;
            this.bookingOrderId = bookingOrderId;
            this.signingNo = signingNo;
        }
    }
}
