/*
 * Fetches a previously quoted fare by its fare id in the background, rebuilds a PreFare from the
 * stored request and response, and passes it to the listener unless the task was cancelled.
 * execute needs three strings: the fare id, the bfeet id, and a car class that overrides the
 * stored one when non-empty.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.MapApiType;

import org.json.JSONObject;

/**
 * Provide apis to retrieve fare info by fare id.
 */
public class GetPreFareInfo extends AsyncTask<String, Void, PreFare> {

    public TaxiApp app;
    public OnTaskCompleted<PreFare> listener;
    public boolean isCanceled;

    public GetPreFareInfo(TaxiApp app, OnTaskCompleted<PreFare> listener) {
        this.app = app;
        this.listener = listener;
    }

    /**
     * A missing param, a network error or an absent required key such as request, response,
     * route_api or discount_mode throws into the catch and gives null.
     */
    @Override
    public PreFare doInBackground(String... params) {
        HttpConnection conn = new HttpConnection();

        try {
            String fareid = params[0];
            String bfeetId = params[1];
            String realCarClass = params[2];

            JSONObject obj = new JSONObject();
            obj.put("fareid",fareid);

            conn.setUrl("https://fare.example/api/v3.0/fixfare/getfareinfo");
            conn.post(obj.toString(), HttpConnection.MEDIA_TYPE_JSON);

            JSONObject jobjTotal = new JSONObject(conn.getResponseData());
            JSONObject jobjRequest = jobjTotal.getJSONObject("request");
            JSONObject jobj = jobjTotal.getJSONObject("response");

            MapApiType mappApiType;
            // Only "google" maps to MapApiType.google; any other value, including "here", falls
            // back to here.
            switch (jobjRequest.getString("route_api")) {
                case "google":
                    mappApiType = MapApiType.google;
                    break;
                case "here":
                default:
                    mappApiType = MapApiType.here;
                    break;
            }

            // Built with no request object and an empty bfeet id; the setters below then fill in
            // the stored request fields and the caller's bfeet id.
            PreFare preFare = new PreFare(jobj, mappApiType,null,"");

            JSONObject couponObj = jobjRequest.optJSONObject("coupon");

            if ( realCarClass != null && realCarClass.length() > 0) {
                preFare.setCarClass(realCarClass);
            } else {
                preFare.setCarClass(jobjRequest.getString("car_class"));
            }
            preFare.setBfeetId(bfeetId);
            preFare.setDiscountMode(jobjRequest.getString("discount_mode"));
            preFare.setReturnTrip(jobjRequest.getString("return_trip"));
            preFare.setNeedTime(jobjRequest.getString("need_time"));
            preFare.setDiscountFormula(jobjRequest.optString("discount_formula", ""));
            // The coupon block is optional; without it callflag and amt become empty strings, but
            // when it is present both keys are required.
            if ( couponObj != null) {
                preFare.setCallflag(couponObj.getString("callflag"));
                preFare.setAmt(couponObj.getString("amt"));
            } else {
                preFare.setCallflag("");
                preFare.setAmt("");
            }
            return preFare;


        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(PreFare result) {
        // Cancelled tasks never call the listener; otherwise it also receives null on failure.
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

    public class Request {

    }
}
