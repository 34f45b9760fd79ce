/*
 * Books a chartered tour (Request: tour sn, contact name and phone, date, pickup, price, car
 * type, passengers, packages, extra fees, pay method...) on the booking API of DoBooking. The
 * listener gets a BookingResult (IsOK, booking Id, the alert to show), or null after a logged
 * failure.
 */
package com.obtetec.gettaxi.asynctask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app field, the listener and read come from BookingOrderTask; this class only builds the tour
 * request and checks for a refusal message.
 */
public class DoBookingTour extends BookingOrderTask<DoBookingTour.Request> {

    public DoBookingTour(TaxiApp app, OnTaskCompleted<BookingResult> listener) {
        super(app, listener);
    }

    @Override
    public BookingResult doInBackground(Request... params) {
        HttpConnection http = new HttpConnection();
        try {
            Request request = params[0];
            JSONObject json = new JSONObject();
            // Only the fee ids are sent. A null list or null entries are skipped, so the server
            // always gets an array, possibly empty. For fees with ids 3, null and 7 it gets [3,7].
            JSONArray otherFees = new JSONArray();
            if (request.otherFeeList != null) {
                for (BookingOtherFee fee : request.otherFeeList) {
                    if (fee != null) {
                        otherFees.put(fee.getId());
                    }
                }
            }
            json.put("TourSn", request.tourSn);
            json.put("Phone", app.getPhone());
            // JSONObject.put with a null value removes the key, so a null name, phone, time, memo
            // or app type leaves that field out of the request.
            json.put("User", request.name);
            json.put("CustomerPhone", request.contactPhone);
            json.put("BookingTime", request.bookingTime);
            // Without an address, OnAddress is left out of the request rather than sent as null.
            json.put("OnAddress", request.address != null ? request.address.toJson() : null);
            json.put("OnAddressSn", request.onAddressSn);
            json.put("InTime", request.inTime);
            json.put("Price", request.price);
            json.put("Memo", request.memo);
            json.put("PassengerNum", request.passengerNum);
            json.put("PackageNum", request.packageNum);
            json.put("CarTypeId", request.carTypeId);
            json.put("OtherFeeList", otherFees);
            json.put("AppType", request.appType);
            // The pay method's code is sent only when a method is set and payMethodEnable is true;
            // otherwise 0 goes out. A method with code 2 that is not enabled sends 0.
            json.put("PayUi", request.payMethod != null && request.payMethodEnable ? request.payMethod.getPayUi() : 0);
            json.put("IsPartner", request.isPartner);

            http.setUrl("https://booking-api.taxi-company.example/api/v9.0/tourcreateorder");
            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The HTTP code is not checked; the body alone decides the outcome.
            JSONObject result = new JSONObject(http.getResponseData());
            // Any "Msg" key, even an empty one, counts as a refusal: its text is kept on the
            // member profile and the listener gets null.
            if (result.has("Msg")) {
                app.getMemberProfile().setBookingErrMsg(result.optString("Msg"));
                return null;
            }
            // read turns the reply into the BookingResult.
            return read(result);
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    /**
     * Request is an inner class, so it needs a DoBookingTour to be built, as task.new
     * Request(...).
     */
    public class Request {
        public String tourSn;
        public String name;
        public String bookingTime;
        public Address address;
        public int price;
        public String memo;
        public int passengerNum;
        public int packageNum;
        public int carTypeId;
        public ArrayList<BookingOtherFee> otherFeeList;
        public String appType;
        public int onAddressSn;
        public String inTime;
        public String contactPhone;
        public PayMethod payMethod;
        public boolean payMethodEnable;
        public boolean isPartner;

        /**
         * Neighbouring parameters often share a type (three Strings first, then runs of ints), so
         * the compiler will not catch arguments passed in the wrong order.
         */
        public Request(String tourSn, String name, String bookingTime, Address address, int price, String memo, int passengerNum, int packageNum, int carTypeId, ArrayList<BookingOtherFee> otherFeeList, String appType, int onAddressSn, String inTime, String contactPhone, PayMethod payMethod, boolean payMethodEnable, boolean isPartner) {
            this.tourSn = tourSn;
            this.name = name;
            this.bookingTime = bookingTime;
            this.address = address;
            this.price = price;
            this.memo = memo;
            this.passengerNum = passengerNum;
            this.packageNum = packageNum;
            this.carTypeId = carTypeId;
            this.otherFeeList = otherFeeList;
            this.appType = appType;
            this.onAddressSn = onAddressSn;
            this.inTime = inTime;
            this.contactPhone = contactPhone;
            this.payMethod = payMethod;
            this.payMethodEnable = payMethodEnable;
            this.isPartner = isPartner;
        }
    }
}
