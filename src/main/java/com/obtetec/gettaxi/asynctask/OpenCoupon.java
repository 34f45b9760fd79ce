/*
 * Redeems a promo code by posting a JSON body with the phone, code, app id and optional
 * coordinates. Once the post returns, it clears the cached coupon data in the PickTeam preferences
 * and the app's coupon list, then passes the raw reply to the listener.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

public class OpenCoupon extends AsyncTask<String, Void, String> {

    public TaxiApp app;
    public OnTaskCompletedOld listener;

    public OpenCoupon(TaxiApp app,OnTaskCompletedOld listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... uri) {

        HttpConnection http = new HttpConnection();

        String host =  "https://promo.example/promocode/open";

        http.setUrl(host);

        try{
            // uri[0] is the code; uri[1] and uri[2] are optional latitude and longitude, so
            // execute(code) alone sends Lat and Lng as empty strings.
            String code = uri[0];

            String latitude = "";
            String longitude = "";
            if (uri.length > 1) {
                latitude = uri[1];
            }
            if (uri.length > 2) {
                longitude = uri[2];
            }

            JSONObject json = new JSONObject();
            json.put("Phone", app.getPhone());
            json.put("PromoCode",code);
            json.put("AppId", app.getString(R.string.appTypeNew));
            json.put("OsType", "android");
            // A null passed in the varargs is also sent as an empty string.
            json.put("Lat", latitude == null ? "" : latitude);
            json.put("Lng", longitude == null ? "" :longitude);

            http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);

            // Reset cached coupon state
            app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("couponTimeStamp","").apply();
            // The cache is cleared whenever the post returns without throwing, whatever the reply
            // says, so a rejected code still resets it; a failed post leaves it untouched.
            app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().remove("open_coupon").commit();
            app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().remove("open_coupon_time").commit();


            app.setCouponList(null);
            // The reply is read only after the cache reset.
            return http.getResponseData();

        }catch(Exception e){

            CrashUtil.logException(e);

        }

        // Failures are logged and give an empty string.
        return "";
    }



    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            listener.onTaskCompleted(s);
        } catch (Exception e) {
            // If the listener throws, it is called again with an empty string.
            listener.onTaskCompleted("");
        }
    }
}
