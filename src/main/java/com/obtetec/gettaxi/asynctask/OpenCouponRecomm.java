/*
 * Posts an open_couponV2 request, built from a version number and an optional key, to the payment
 * gateway and returns the raw reply text. No constructor sets the fields, so mCtx, activity and
 * listener must be assigned before execute. Otherwise doInBackground returns an empty string and
 * onPostExecute cannot deliver it.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpsURLConnection_POST;

import java.net.URLEncoder;

import org.json.JSONStringer;

public class OpenCouponRecomm extends AsyncTask<String, Void, String>  {
    public TaxiApp mCtx;
    public FragmentActivity activity;
    public OnTaskCompletedOld listener;

    @Override
    public String doInBackground(String... params) {
        Log.i("AsyncTask", getClass().getSimpleName() + " start.");
        JSONStringer js = new JSONStringer();

        try {
            String MIP = params[0];
            String ver_no = "";
            String key = "";

            // Input may be "version@key"
            if(MIP.indexOf("@") == -1){
                ver_no = MIP;
                key = "";
            }
            else{
                ver_no = MIP.split("@")[0];
                key = MIP.split("@")[1];
            }

            js.object()
                    .key("mid").value(mCtx.getPhone())
                    .key("target").value("pay_sgw")
                    .key("payload").value("open_couponV2|" + activity.getString(R.string.appTypeNew) + "|" + mCtx.getPhone() + "|" + ver_no + "|" + key)
                    .key("token").value("open_couponV2")
                    .endObject();
            String host = "https://payment.example/redir/get.do/redir";
            String prefix = host + "?json=";
            // The URL is concatenated, so the JSON is URL-encoded by hand.
            String url = prefix + URLEncoder.encode(js.toString(), "UTF-8");

            HttpsURLConnection_POST post = new HttpsURLConnection_POST(mCtx, url, null);
            post.setTimeout(30 * 1000);

            return post.sendHttpURLConnectionPOST();
        } catch (Exception e) {
            // Any failure returns an empty string without logging.
            return "";
        }

    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            listener.onTaskCompleted("");
        }
    }
}
