/*
 * Looks up a driver's photo URL on a background thread: the id passed to execute is sent as a JSON
 * query parameter, and the reply's picUrl goes to the optional listener on the main thread, or
 * null after any failure, which is logged.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

/**
 * <p>
 * Description:取得該司機照片
 */

public class GetDriverImg extends AsyncTask<String, Void, String> {

    public OnTaskCompleted<String> listener;

    @Override
    public String doInBackground(String... params) {
        HttpConnection httpConnection = new HttpConnection();
        try {
            String wid = params[0];
            JSONObject json = new JSONObject();
            // The first four characters of the id become AppType, so an id shorter than four
            // characters throws and yields null.
            json.put("AppType", wid.substring(0, 4));
            json.put("MobileId", wid);
            String urlMiddle = "api/v1/getdriverimage";
            Uri.Builder builder = Uri.parse("https://api.backend.example/" + urlMiddle).buildUpon();
            builder.appendQueryParameter("json", json.toString());
            httpConnection.setUrl(builder.toString());
            httpConnection.send();
            // The status code is not checked; a non-JSON body or a missing picUrl throws and is
            // logged.
            JSONObject driverImgJson = new JSONObject(httpConnection.getResponseData());
            return driverImgJson.getString("picUrl");
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(String picUrl) {
        super.onPostExecute(picUrl);
        // listener is a public field set after construction; without it the result is dropped.
        if (listener == null) return;
        try {
            listener.onTaskCompleted(picUrl);
        } catch (Exception e) {
            listener.onTaskCompleted(null);
        }
    }
}
