/*
 * Downloads a version text file on a background thread and parses it as JSON, then calls the
 * optional listener on the main thread. doInBackground returns null on every path, so the listener
 * receives null whether or not the download and parsing succeeded.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.net.HttpConnection;

import org.json.JSONObject;

/**
 * <p>
 * Description:取得最新版本資訊
 */

public class GetLeastVersion extends AsyncTask<Void, Void, String> {

    public OnTaskCompleted<String> listener;

    public GetLeastVersion(OnTaskCompleted<String> listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            HttpConnection httpConnection = new HttpConnection();
            httpConnection.get("http://apk.downloads.example:40045/download/callCarVersion.txt");
            new JSONObject(httpConnection.getResponseData());
        } catch (
                Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        if (listener != null) {
            try {
                listener.onTaskCompleted(result);
            } catch (Exception e) {
                // If the listener throws, it is called a second time with null.
                listener.onTaskCompleted(null);
            }
        }
    }
}
