/*
 * Fetches the first banner image address for this app type from the ad portal and passes it to an
 * OnTaskCompletedOld listener on the main thread. Any failure in the request, the parsing or the
 * listener falls back to a fixed default image address, so the listener never receives null from
 * this code. mCtx, activity and listener are public fields the caller sets before execute.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpURLConnection_POST;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:取得FACEBOOK BANNER
 */

public class GetFBBannerImg extends AsyncTask<Void, Void, String> {

    public TaxiApp mCtx;
    public FragmentActivity activity;
    public OnTaskCompletedOld listener;

    @Override
    public String doInBackground(Void... params) {
        Log.i("AsyncTask", this.getClass().getSimpleName() + " start.");
        // activity is read outside the try, so it must be set or the task throws instead of
        // falling back.
        String url = "http://ad.portal.example/fbimg?json={\"appType\":\"" + activity.getString(R.string.appType) + "\"}";
        try {
            HttpURLConnection_POST httpUrlConnection = new HttpURLConnection_POST(mCtx, url, null);
            JSONObject jsonObject = new JSONObject(httpUrlConnection.sendHttpURLConnectionPOST());
            // The banner field holds a JSON array encoded as a string, so it is parsed a second
            // time; only the first entry's img is used, and an empty array throws into the
            // fallback.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("banner"));
            return jsonArray.getJSONObject(0).getString("img");
        } catch (Exception e) {
            return "http://www.portal.example/wp-content/uploads/2016/08/NEWSERVICE-%E4%BC%81%E6%A5%AD%E6%9C%8D%E5%8B%992.jpg";
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            listener.onTaskCompleted(result);
        } catch (Exception e) {
            // If the listener throws on the real address, it is called again with the default one.
            listener.onTaskCompleted("http://www.portal.example/wp-content/uploads/2016/08/NEWSERVICE-%E4%BC%81%E6%A5%AD%E6%9C%8D%E5%8B%992.jpg");
        }
    }
}
