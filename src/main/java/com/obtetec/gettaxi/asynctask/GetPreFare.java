/*
 * Requests a fixed-fare quote in the background. The caller builds a Request through this task (it
 * is an inner class, so it needs a task instance) and passes it to execute. doInBackground turns
 * the Request into one JSON body, posts it and wraps the reply in a PreFare. Request.pointToJson
 * both serializes the waypoints and clears the task's shared isCompleteAddress flag, so it must
 * run before that flag is read. On success the returned fare id is also saved to shared
 * preferences, and onPostExecute hands the result (null on any failure) to the listener unless
 * onCancelled has run.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.MapApiType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provide apis to retrieve fare data by async thread.
 */
public class GetPreFare extends AsyncTask<GetPreFare.Request, Void, PreFare> {
    public TaxiApp app;
    public OnTaskCompleted<PreFare> listener;
    /**
     * Set by onCancelled and checked in onPostExecute, so a cancelled task never reaches the
     * listener.
     */
    public boolean isCanceled;
    /**
     * Starts true for each task and only pointToJson can clear it; once cleared it stays false,
     * which keeps use_waypoint_addr out of the request.
     */
    public boolean isCompleteAddress = true;  //If request contains all address.

    public GetPreFare(TaxiApp app, OnTaskCompleted<PreFare> listener) {
        this.app = app;
        this.listener = listener;
    }

    /**
     * Only params[0] is used; an empty array, a JSON error, a network failure or a non-JSON body
     * all land in the catch and give null.
     */
    @Override
    public PreFare doInBackground(Request... params) {
        HttpConnection conn = new HttpConnection();

        try {
            Request request = params[0];

            JSONObject obj = new JSONObject();
            obj.put("route_api", request.mapApiType.name());
            // Must come before the locale check below, because serializing the waypoints is what
            // decides isCompleteAddress.
            obj.put("waypoints", request.pointToJson());

            //Use waypoint addresses only for Chinese locale and when every address is complete
            if (app.getLocaleStr().contains("zh") && isCompleteAddress) {
                obj.put("use_waypoint_addr", true);
            }

            obj.put("car_class", request.carClass);
            obj.put("discount_mode", request.discountMode);
            obj.put("return_trip", request.returnTrip);
            obj.put("dynamic_flag", request.dynamicFlag);
            obj.put("dispatch_cond", request.dispatchCond);
            obj.put("fare_lock", request.fareLock);
            obj.put("fare_check", request.fareCheck);
            obj.put("coupon", request.pointToJsonCouponObject());
            obj.put("app_type", app.getString(R.string.appTypeNew));
            obj.put("phone", app.getPhone());
            obj.put("need_time", request.needTime);
            obj.put("pay_method", request.payUIIndex);
            obj.put("pay_method_v2","");
            obj.put("bill_type", request.billType);

            // fareMultiple stays 0 when the Request got a null or empty string, so the key is then
            // left out; a string such as "1.5" is sent as 1.5.
            if (request.fareMultiple > 0) {
                obj.put("fare_multiple", request.fareMultiple);
            }

            if (request.jsonBookInfo != null) {
                obj.put("book", request.jsonBookInfo);
            }

            // Picks goal and may replace the discount_mode put above, since put overwrites an
            // existing key. None-meter meter calls with booking info and a negotiated booking get
            // fix/auto, and other none-meter meter calls get meter/drv. All remaining requests get
            // book when booking info is present, else fix.
            if (request.isNoneMeter && request.isMeterCallCar) {
                if (request.jsonBookInfo != null && request.isNegoBook) {
                    obj.put("goal", "fix");
                    obj.put("discount_mode", "auto");
                } else {
                    obj.put("goal", "meter");
                    obj.put("discount_mode", "drv");
                }
            } else {
                if (request.jsonBookInfo != null) {
                    obj.put("goal", "book");
                } else {
                    obj.put("goal", "fix");
                }
            }

            JSONObject payObj = new JSONObject();
            payObj.put("tip", request.tip);
            obj.put("pay", payObj);

            conn.setUrl("https://fare.example/api/v6.0/fixfare/getfixfare");
            conn.post(obj.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // The body is parsed before the status is checked, so a non-JSON reply throws and
            // gives null whatever the code.
            JSONObject jobj = new JSONObject(conn.getResponseData());
            if (conn.getResponseCode() == 200) {
                // The waypoint list is dropped from the request copy handed to PreFare; every
                // other sent field stays with it.
                obj.remove("waypoints");
                // optString returns an empty string for a missing key, so the length test is what
                // keeps an absent fare id out of the preferences.
                if (jobj.optString("fareid") != null && jobj.optString("fareid").length() > 0) {
                    app.getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit().putString("origin_uuid", jobj.optString("fareid")).apply();
                }
                return new PreFare(jobj, request.mapApiType, obj, request.bfeetId);
            } else {
                // A failed reply still gives a PreFare when it carries alert_msg, along with
                // disable_fix_fare_flag, so the listener can show it; otherwise the listener gets
                // null.
                if (jobj.optString("alert_msg").length() > 0) {
                    return new PreFare(jobj.optString("alert_msg"), jobj.optString("disable_fix_fare_flag"), request.bfeetId);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    @Override
    public void onPostExecute(PreFare result) {
        if (!isCanceled) {
            super.onPostExecute(result);

            if (listener != null) {
                listener.onTaskCompleted(result);
            }
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        isCanceled = true;
    }

    /**
     * Inner, non-static class: it must be created through a GetPreFare instance, and its
     * pointToJson writes that instance's isCompleteAddress.
     */
    public class Request {

        public MapApiType mapApiType;
        public ArrayList<Address> point;
        public String carClass;
        public String discountMode;
        public Boolean returnTrip;
        public String dynamicFlag;
        public String dispatchCond;
        public String fareLock;
        public String fareCheck;
        public String callflag;
        public String amt;
        public String dynamicFlagFlag;
        public String payUIIndex;
        public String billType;
        public String needTime;
        public String routingMode;
        public String coupon;
        public boolean autoCond;
        public boolean isNoneMeter;
        public JSONObject jsonBookInfo;
        public String tip;
        public float fareMultiple;
        public boolean isMeterCallCar;
        public boolean isNegoBook;
        public String bfeetId;

        public Request(MapApiType mapApiType, ArrayList<Address> point, String carClass, String discountMode, Boolean returnTrip, String dynamicFlag, String dispatchCond, String fareLock, String fareCheck, String callflag, String amt, String dynamicFlagFlag, String payUIIndex, String billType, String needTime, String routingMode, String coupon, boolean autoCond, boolean isNoneMeter, String bookInfo, int tip, String fareMultiple, boolean isMeterCallCar, String bfeetId) {
            this.mapApiType = mapApiType;
            this.point = point;
            this.carClass = carClass;
            this.discountMode = discountMode;
            this.returnTrip = returnTrip;
            this.dynamicFlag = dynamicFlag;
            this.dispatchCond = dispatchCond;
            this.fareLock = fareLock;
            this.fareCheck = fareCheck;
            this.callflag = callflag;
            this.amt = amt;
            this.dynamicFlagFlag = dynamicFlagFlag;
            this.payUIIndex = payUIIndex;
            this.billType = billType;
            this.needTime = needTime;
            this.routingMode = routingMode;
            this.coupon = coupon;
            this.autoCond = autoCond;
            this.isNoneMeter = isNoneMeter;
            // Malformed booking JSON is swallowed and leaves jsonBookInfo null, so the request is
            // then priced as a non-booking trip (goal fix or meter).
            if (bookInfo != null && bookInfo.length() > 0) {
                try {
                    this.jsonBookInfo = new JSONObject(bookInfo);
                } catch (Exception e) {

                }
            }
            this.tip = String.valueOf(tip);
            // Null or empty keeps the default 0; a non-numeric string makes Float.valueOf throw
            // NumberFormatException out of the constructor.
            if (fareMultiple != null && fareMultiple.length() > 0) {
                this.fareMultiple = Float.valueOf(fareMultiple);
            }
            this.isMeterCallCar = isMeterCallCar;
            this.bfeetId = bfeetId;
        }

        public void setIsNegoBook(boolean isNegoBook) {
            this.isNegoBook = isNegoBook;
        }

        /**
         * Builds one object per address in list order; an address whose getters throw is logged
         * and left out, because arr.put runs only after every field is set.
         */
        public final JSONArray pointToJson() {
            JSONArray arr = new JSONArray();
            JSONObject obj;
            for (Address addr : point) {
                try {
                    obj = new JSONObject();
                    obj.put("lat", addr.getLocation().latitude);
                    obj.put("lng", addr.getLocation().longitude);
                    obj.put("visible", addr.isVisible());
                    obj.put("PostalCode", addr.getPostalCode());
                    obj.put("City", addr.getCountry());
                    obj.put("CityArea", addr.getDistrict());
                    obj.put("Street", addr.getStreet());
                    obj.put("Address", addr.getAddress());
                    obj.put("Full", addr.getDisplay());
                    obj.put("Precise", addr.getPrecise());

                    arr.put(obj);

                    //Check if the address contains all the necessary items
                    if (isCompleteAddress) {
                        // Clears the task-wide flag when the country or district is empty; since
                        // nothing resets it, one incomplete address turns off use_waypoint_addr
                        // for the whole request.
                        if (addr.getCountry().length() == 0 || addr.getCountry().length() == 0 || addr.getDistrict().length() == 0) {
                            isCompleteAddress = false;
                        }
                    }
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }

            return arr;
        }

        /**
         * gacha defaults to "0". With autoCond and coupon "VVIP" only gacha "1" is sent; every
         * other case, auto or not, also adds callflag, amt, dynamic_flag and dynamic_flag_flag.
         * Any exception, such as a null coupon under autoCond, is logged and gives null.
         */
        public final JSONObject pointToJsonCouponObject() {
            try {
                JSONObject couponJson = new JSONObject();
                couponJson.put("gacha", "0");

                if (autoCond) {
                    if (coupon.equals("VVIP")) {
                        couponJson.put("gacha", "1");
                        return couponJson;
                    }
                } else {
                    couponJson.put("callflag", callflag);
                    couponJson.put("amt", amt);
                    couponJson.put("dynamic_flag", dynamicFlag);
                    couponJson.put("dynamic_flag_flag", dynamicFlagFlag);
                    return couponJson;
                }

                couponJson.put("callflag", callflag);
                couponJson.put("amt", amt);
                couponJson.put("dynamic_flag", dynamicFlag);
                couponJson.put("dynamic_flag_flag", dynamicFlagFlag);
                return couponJson;
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
            return null;
        }
    }
}
