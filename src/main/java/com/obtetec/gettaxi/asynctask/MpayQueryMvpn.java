/*
 * Sends a QR id and an encode value to the payment gateway as a URL-encoded json query parameter
 * over POST, and returns the raw response body to the listener as a string.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpURLConnection_POST;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MpayQueryMvpn extends AsyncTask<String, Void, String> {

    public TaxiApp app;

    public OnTaskCompleted listener;

    public MpayQueryMvpn(TaxiApp app, OnTaskCompleted listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... strings) {

        // strings[0] is the encode value and strings[1] the QR id; strings[0] is read outside the
        // try, so calling with no arguments throws instead of returning an empty string.
        String encode = strings[0];
        try{
            String qrId = strings[1];


            String host = "https://gateway.example/redir/get.do/redir";

            JSONObject json = new JSONObject();
            json.put("target", "pay_sgw");
            json.put("mid", app.getPhone());
            json.put("token", "sp_mem_app_get_qrid2pin12_s_mirror");
            json.put("version", app.getVersionCode());
            json.put("encode", encode);
            json.put("payload", "");
            json.put("qrid", qrId);


            // The URL is built by concatenation, so the JSON has to be URL-encoded by hand here.
            String urlName =  host+ "?json="+ URLEncoder.encode(json.toString(), "UTF-8");

            HttpURLConnection_POST httpURLConnection = new HttpURLConnection_POST(app, urlName ,null);

            httpURLConnection.setTimeout(30000);

            return httpURLConnection.sendHttpURLConnectionPOST();
        }catch(Exception e){

            // Failures only leave a log line and fall through to an empty string, so an empty
            // result covers both a failed request and an empty reply.
            FirebaseCrashlytics.getInstance().log("Phone=" + app.getPhone() +" GetEcId ErrInfo1=" + e.getMessage());

        }

        return "";
    }

    @Override
    public void onPostExecute(String v) {
        try {
            listener.onTaskCompleted(v);
        } catch (Exception e) {
            e.printStackTrace();
            // If the listener throws on the real result, it is called again with an empty string.
            listener.onTaskCompleted("");
        }
    }
}
