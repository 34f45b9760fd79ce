/*
 * Sends a TapPay charge request. doInBackground picks a server and merchant id from the pay type,
 * serializes the payment fields to JSON, URL-encodes them into a "json" query parameter and POSTs
 * with an empty body. The raw response string, or "" on failure, goes to the listener.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpURLConnection_POST;
import com.obtetec.util.CrashUtil;

import java.net.URLEncoder;

import org.json.JSONStringer;

/**
 * There is no constructor. The public app and listener fields must be assigned before execute,
 * because both callbacks dereference them.
 */
public class TapPay extends AsyncTask<String, Void, String> {

    public TaxiApp app;
    public OnTaskCompleted listener;

    /**
     * Expects six arguments in this order: Ec_id, pay type, Purchamt, Mid, PayTokenData, Pay_id.
     * The pay type is parsed outside the try, so a non-numeric value or too few arguments throws
     * out of this method instead of returning "".
     */
    public String doInBackground(String... _arg) {

        String mApiName = "/TapPay_Pay.asp";
        String mTapPay = TaxiApp.mTapPay[0];
        String mMerid = "YOUR_TEST_MERCHANT_ID";
        String mEc_id = _arg[0];
        String mEc_type = "001";
        String mPurchamt = _arg[2];
        int mPayType = Integer.valueOf(_arg[1]);
        String mMid = _arg[3];
        String mAppId = "YOUR_TAPPAY_APP_ID";
        String mPayTokenData = _arg[4];
        String mAndroidMerid = "YOUR_ANDROID_MERCHANT_ID";
        String mPlatformType = "3";
        String mPAY_ID = _arg[5];

        // pay type selects the server and the merchant id
        if (mPayType == 1) {
            mTapPay = TaxiApp.mTapPay[0];
        } else {
            if(mPayType == 2){
                mTapPay = TaxiApp.mTapPay[1];
                mMerid = "YOUR_MERCHANT_ID";
            } else {
                if(mPayType == 3){
                    mTapPay = TaxiApp.mTapPay[1];
                } else {
                    mTapPay = TaxiApp.mTapPay[0];
                    mMerid = "YOUR_MERCHANT_ID";
                }
            }
        }

        JSONStringer js = new JSONStringer();

        try {
            js.object();
            js.key("Memid").value(app.getPhone());
            js.key("Merid").value(mMerid);
            js.key("Ec_id").value(mEc_id);
            js.key("Ec_type").value(mEc_type);
            js.key("Purchamt").value(mPurchamt);
            js.key("Mid").value(mMid);
            js.key("AppId").value(mAppId);
            js.key("PayTokenData").value(mPayTokenData);
            js.key("AndroidMerid").value(mAndroidMerid);

            js.key("PlatformType").value(mPlatformType);
            js.key("Pay_id").value(mPAY_ID);
            js.endObject();

            // The whole object is URL-encoded as UTF-8 so that it can travel in the query string.
            String mJSONStr = URLEncoder.encode(js.toString(), "UTF-8");
            String mAPI = mTapPay + mApiName + "?json=" + mJSONStr;
            HttpURLConnection_POST hup = new HttpURLConnection_POST(app, mAPI, null);
            // A 60-second timeout, given in milliseconds.
            hup.setTimeout(60 * 1000);

            return hup.sendHttpURLConnectionPOST();

        } catch (Exception e) {
            // On failure only the phone and the exception message are logged, and "" is returned
            // so the listener can tell failure from a server reply.
            FirebaseCrashlytics.getInstance().log("Phone=" + app.getPhone() + " TapPay ErrInfo1=" + e.getMessage());
            return "";
        }
    }

    @Override
    public void onPostExecute(String _result) {

        try {
            listener.onTaskCompleted(_result);
        } catch (Exception ex) {
            // Exceptions thrown by the listener, including a null listener, are logged along with
            // the result string.
            CrashUtil.logException(ex, "google pay", _result);
        }
    }
}
