/*
 * Queries the fare for an akey on a background thread, posting it with the member's phone and app
 * id as a form field named json through the short-timeout post. A reply with status "OK" yields
 * its fareamt as an Integer, any other status yields 0, and an exception is logged and yields
 * null. The listener receives that value on the main thread, or 0 if it throws on the first call.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * Description:取得費用
 */

public class GetPayFare extends AsyncTask<String, Void, Integer> {

    public OnTaskCompleted<Integer> listener;
    public TaxiApp app;

    public GetPayFare(TaxiApp app, OnTaskCompleted<Integer> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public Integer doInBackground(String... params) {
        HttpConnection httpConnection = new HttpConnection();
        httpConnection.setUrl("https://payxap.backend.example/payXepApi/cgi/get.do/payGetFare");
        HashMap<String, String> postData = new HashMap<>(1);
        // Read outside the try, so execute must be given an akey or the task throws instead of
        // returning null.
        String akey = params[0];
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("akey", akey);
            jsonObject.put("os_type", "android");
            jsonObject.put("appid", app.getString(R.string.appTypeNew));
            jsonObject.put("memid", app.getPhone());
            postData.put("json", jsonObject.toString());
            httpConnection.postTimeOutShort(postData);
            JSONObject resultJson = new JSONObject(httpConnection.getResponseData());
            // fareamt must be a plain integer string; a missing value gives "" and parseInt
            // throws, so the result is null, not 0.
            if ("OK".equals(resultJson.optString("status")))
                return Integer.parseInt(resultJson.optString("fareamt"));
            else return 0;
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }


    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        try {
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            // Falls back to 0 rather than null, unlike the other tasks' listener fallbacks.
            listener.onTaskCompleted(0);
        }
    }
}
